/*
 * Draws a table cell as a combo box holding the given items in order, with the cell's value
 * selected. The same instance is returned for every cell, so each call selects the value again
 * before the table paints it.
 */
package com.zalnoto.sis.client.dialogs;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class ComboRenderer extends JComboBox implements TableCellRenderer
{
  public ComboRenderer(Object[] items)
  {
    for (int i = 0; i < items.length; i++)
    {
      addItem(items[i]);
    }
  }
  public Component getTableCellRendererComponent(JTable table,Object value,boolean selected,boolean focused,int row,int column)
  {
    setSelectedItem(value);
    return this;
  }
}

package com.zalnoto.sis.client.dialogs;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders the <code>CheckableItem</code>s of a <code>JList</code> as check boxes,
 * ticked when the item is selected.
 */
class CheckListRenderer extends JCheckBox implements ListCellRenderer
{
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
    {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
        setEnabled(list.isEnabled());
        setFont(list.getFont());
        setSelected(((CheckableItem) value).isSelected());
        setText(value.toString());
        return this;
    }
}

package com.zalnoto.util;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A <code>JTableHeader</code> whose cells can be edited: a click on a column's header puts the
 * column's header editor there, and what it ends with becomes the column's header value.
 * Its columns are <code>EditableHeaderTableColumn</code>s: the ones of the model it is made
 * with are replaced by such columns, keeping their values. Columns cannot be dragged to
 * another place.
 */
public class EditableHeader extends JTableHeader implements CellEditorListener
{
    private int mEditingColumn = -1;
    private TableCellEditor mHeaderEditor = null;
    private Component mEditorComponent = null;

    public EditableHeader(TableColumnModel pColumnModel)
    {
        super(pColumnModel);
        setReorderingAllowed(false);

        TableColumn[] columns = new TableColumn[pColumnModel.getColumnCount()];
        for (int i = 0; i < columns.length; i++)
            columns[i] = pColumnModel.getColumn(i);
        for (int i = 0; i < columns.length; i++)
        {
            EditableHeaderTableColumn column = new EditableHeaderTableColumn();
            column.copyValues(columns[i]);
            pColumnModel.removeColumn(columns[i]);
            pColumnModel.addColumn(column);
        }

        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // a press on a column's edge resizes the column instead
                if (getResizingColumn() != null)
                    return;
                int index = columnAtPoint(e.getPoint());
                if (index >= 0)
                    editColumnAt(index);
            }
        });
    }

    /**
     * Starts editing the header of the column at the index, ending any edit before.
     */
    private void editColumnAt(int pIndex)
    {
        if (mHeaderEditor != null && !mHeaderEditor.stopCellEditing())
            return;
        EditableHeaderTableColumn column = (EditableHeaderTableColumn) getColumnModel().getColumn(pIndex);
        if (!column.isHeaderEditable() || column.getHeaderEditor() == null)
            return;

        mEditingColumn = pIndex;
        mHeaderEditor = column.getHeaderEditor();
        mEditorComponent = mHeaderEditor.getTableCellEditorComponent(getTable(), column.getHeaderValue(), true, -1, pIndex);
        mEditorComponent.setBounds(getHeaderRect(pIndex));
        add(mEditorComponent);
        mEditorComponent.validate();
        mHeaderEditor.addCellEditorListener(this);
        mEditorComponent.requestFocus();
        repaint();
    }

    public void editingStopped(ChangeEvent e)
    {
        getColumnModel().getColumn(mEditingColumn).setHeaderValue(mHeaderEditor.getCellEditorValue());
        removeEditor();
    }

    public void editingCanceled(ChangeEvent e)
    {
        removeEditor();
    }

    private void removeEditor()
    {
        mHeaderEditor.removeCellEditorListener(this);
        remove(mEditorComponent);
        mHeaderEditor = null;
        mEditorComponent = null;
        mEditingColumn = -1;
        repaint();
    }
}

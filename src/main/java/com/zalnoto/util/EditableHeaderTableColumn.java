package com.zalnoto.util;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/******************************************************************************
**	EditableHeaderTableColumn is a Swing TableColumn which allows the table
**	header for the column to be edited.
**/

public class EditableHeaderTableColumn extends TableColumn
	{
	//***********************************************************************
	//	Attributes
	//***********************************************************************

	protected TableCellEditor headerEditor;
	protected boolean isHeaderEditable;

	//***********************************************************************
	//	Operations
	//***********************************************************************


	/**
	**	Construct an EditableHeaderTableColumn.	
	**/
	public EditableHeaderTableColumn()
		{
		super();
		// Calls an overridable method from the constructor, so an override runs before its own
		// subclass fields are initialized.
		setHeaderEditor(createDefaultHeaderEditor());
		// Headers start out editable, with a text-field editor.
		isHeaderEditable = true;
		}

	/**
	**	Set the header editor for this column.
	**/
	public void setHeaderEditor(TableCellEditor inHeaderEditor)
		{
		headerEditor = inHeaderEditor;
		}

	/**
	**	Get the header editor for this column.
	**/
	public TableCellEditor getHeaderEditor()
		{
		return headerEditor;
		}

	/**
	**	Set whether the header for this column is editable.
	**/
	public void setHeaderEditable(boolean inFlag)
		{
		isHeaderEditable = inFlag;
		}

	/**
	**	Is the header for this column editable?
	**/
	public boolean isHeaderEditable()
		{
		return isHeaderEditable;
		}

	/**
	**	Copy values from the original table column to this one.
	**/
	public void copyValues(TableColumn inOriginal)
		{
		// fields from TableColumn
		modelIndex = inOriginal.getModelIndex();
		identifier = inOriginal.getIdentifier();
		width = inOriginal.getWidth();
		minWidth = inOriginal.getMinWidth();
		// The setter clamps to this column's current min and max widths and fires a property
		// change; the direct field copies fire nothing.
		setPreferredWidth(inOriginal.getPreferredWidth());
		maxWidth = inOriginal.getMaxWidth();
		headerRenderer = inOriginal.getHeaderRenderer();
		headerValue = inOriginal.getHeaderValue();
		cellRenderer = inOriginal.getCellRenderer();
		cellEditor = inOriginal.getCellEditor();
		// The header editor and editable flag are not copied and keep this column's own values.
		isResizable = inOriginal.getResizable();
		}

	/**
	**	Creates the default header editor.
	**/
	protected TableCellEditor createDefaultHeaderEditor()
		{
		return new DefaultCellEditor(new JTextField());
		}

	}

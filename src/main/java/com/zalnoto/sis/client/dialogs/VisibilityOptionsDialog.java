/*
 * A modal print dialog that lists the template objects whose visibility option is set and lets the
 * user tick each one on or off while a preview shows the page. The constructor sets the page
 * printer's range to (0, 0) for the preview, and both buttons set it back to (-1, -1) before
 * disposing. A click toggles the item's check state, and a second listener copies that state into
 * the TemplateObject and marks the preview dirty so it redraws. Callers read wasCancelled() after
 * the dialog closes to decide whether to print.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.TemplatePagePrinter;
import com.zalnoto.sis.client.panels.PreviewPanel;
import com.zalnoto.sis.tb.Template;
import com.zalnoto.sis.tb.TemplateObject;
import com.zalnoto.util.dialogs.GBDialog;
import com.zalnoto.util.panels.GBPanel;

import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * This Dialog allows users to toggle the visibility of certain objects before
 * printing them. Therefore the elements listed in this dialog are allowed to
 * be printed or not and can be toggled arbitrarily.
 *
 */
public class VisibilityOptionsDialog extends GBDialog
{
	private SISClient mClient = null ;
	private PreviewPanel mPreviewPanel = null ;
	private JList mToggleList = null ;
	private JButton mOk = null ;
	private JButton mCancel = null ;
	private Template mTemplate = null ;
	private boolean mWasCancelled = false  ;
	private Image mDoubleBuffer = null ;
	/**
	 * Shared with the caller; this dialog changes its range, and the preview panel draws through
	 * it.
	 */
	private TemplatePagePrinter mPagePrinter = null ;

	public VisibilityOptionsDialog(SISClient client,
								   Template template,
								   TemplatePagePrinter pg)
	{
		super(client, "Print Template - Visibility Options", true) ;

		mClient = client ;
		mTemplate = template ;
		mPagePrinter = pg ;

		// Set before structure() so the preview draws with range (0, 0); the OK and Cancel
		// handlers reset it to (-1, -1).
		mPagePrinter.setRange(0, 0) ;

		structure() ;
	}

	protected void doInit()
	{
		mOk = new JButton("Print") ;
		mCancel = new JButton("Cancel") ;

		LinkedList objects = new LinkedList() ;
		LinkedList all = mTemplate.getObjects() ;
		for (int a = 0; a < all.size(); a++) {
			TemplateObject obj = (TemplateObject) all.get(a) ;
			// Only objects flagged with a visibility option are offered; the others are not listed
			// and cannot be toggled.
			if (obj.getVisibilityOption()) {
				objects.add(new CheckableItem(obj)) ;
			}
		}

		mToggleList = new JList(objects.toArray()) ;
		mToggleList.setCellRenderer(new CheckListRenderer()) ;
		mToggleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION) ;
		mToggleList.setBorder(new EmptyBorder(0,4,0,0));
		mToggleList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				int index = mToggleList.locationToIndex(evt.getPoint());
				// locationToIndex returns -1 when the list is empty, so there is no item to
				// toggle.
				if (index == -1)
				{
					return;
				}

				CheckableItem selected = (CheckableItem) mToggleList.getModel().getElementAt(index);
				selected.setSelected(!selected.isSelected());

				Rectangle rect = mToggleList.getCellBounds(index, index);
				// Only the clicked cell is repainted, since the check state of a single item
				// changed.
				mToggleList.repaint(rect);
			}
		});

		mToggleList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				int index = mToggleList.locationToIndex(evt.getPoint());
				if (index == -1)
				{
					return;
				}

				CheckableItem selected = (CheckableItem) mToggleList.getModel().getElementAt(index);
				TemplateObject obj = (TemplateObject) selected.getObject() ;
				// Reads isSelected() after the first listener has flipped it, so it relies on that
				// listener running before this one.
				obj.setVisible(selected.isSelected()) ;
				// this is needed because if this is not done we will see
				// the old data for the printed template object
				mPreviewPanel.setDirty(true) ;
				mPreviewPanel.repaint() ;
			}
		});


		mPreviewPanel = new PreviewPanel(mPagePrinter,
									     null ) ;
	}

	protected void makeLayout()
	{
		setFill(GridBagConstraints.BOTH) ;
		setInsets(new Insets(3,3,3,3)) ;
		setAnchor(GridBagConstraints.NORTHEAST) ;

		// Splits the width roughly 25:75 between the toggle list and the preview.
		setWeight(25,100) ;
		addNext(new JScrollPane(mToggleList)) ;

		setWeight(75,100) ;
		addLast(new JScrollPane(mPreviewPanel)) ;

		GBPanel buttons = new GBPanel() ;
		buttons.addNext(mOk) ;
		buttons.addLast(mCancel) ;

		// No fill and zero weight keep the button panel at its preferred size in a row below both
		// panes.
		setFill(GridBagConstraints.NONE);
		setWeight(0,0);
		addLast(buttons, 2, 1);
	}

	public boolean wasCancelled()
	{
		return mWasCancelled ;
	}

	protected void createListeners()
	{
		mOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Both buttons reset the printer range and dispose; they differ only in the flag
				// that wasCancelled() reports.
				mWasCancelled = false ;
				mPagePrinter.setRange(-1, -1) ;
				dispose() ;
			}
		});

		mCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				mWasCancelled = true ;
				mPagePrinter.setRange(-1, -1) ;
				dispose() ;
			}
		});
	}

	/**
	 * This function is overridden to set the size to be larger than normal
	 * before the dialog is shown.
	 */
	public void show()
	{
		// A fixed 640 by 480 size is used instead of packing, which gives the preview room.
		setSize(640, 480) ;
		setLocationRelativeTo(mClient);
		super.show() ;
	}
}

/*
 * Shows a PagePrinter's output one page at a time in a PreviewPanel, inside a scroll pane that has
 * rulers as its column and row headers. Previous, Next, the page number field and the Landscape
 * box each change the panel's page or orientation, disable navigation, and then call refresh.
 * refresh resizes the rulers to the panel and updates the page labels. The panel is given a
 * callback that calls setNavEnabled(true), so navigation stays disabled from each change until the
 * panel runs that callback.
 */
package com.zalnoto.sis.client;

import com.zalnoto.sis.client.panels.PreviewPanel;
import com.zalnoto.sis.tb.TemplateObjectProperties;
import com.zalnoto.util.NumericTextField;
import com.zalnoto.util.Ruler;
import com.zalnoto.util.dialogs.GBDialog;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 * Creates a print preview dialog that shows pages
 * using a given <code>PagePrinter</code>.
 */
public class PrintPreview extends GBDialog
{
	/** (references)*/
	private SISClient mClient = null;
	
	/** (components)*/
	private JButton mNextPage = null;
	private JButton mPreviousPage = null;
	private JButton mClose = null;
	private JLabel mPosition = null;
	private PreviewPanel mPreviewPanel = null;
	private PagePrinter mPagePrinter = null;
	private JCheckBox mLandscape = null;
	/**
	 * Both rulers use TemplateObjectProperties.getDPI() as their resolution.
	 */
	private Ruler mHorizontalRuler = new Ruler(Ruler.cHORIZONTAL, TemplateObjectProperties.getDPI());
	private Ruler mVerticalRuler = new Ruler(Ruler.cVERTICAL, TemplateObjectProperties.getDPI());
	private JScrollPane mScrollPane = null;
	/**
	 * Shows a one-based page number, while the PreviewPanel page is zero-based. refresh adds 1 and
	 * the listeners subtract 1.
	 */
	private NumericTextField mCurrPage = null;
	
	/**
	 * Basic constructor.
	 * @param pClient the parent client.
	 * @param pPagePrinter the printer to use.
	 */
	public PrintPreview(SISClient pClient, PagePrinter pPagePrinter)
	{
		super(pClient, "Print Preview");
		mClient = pClient;
		mPagePrinter = pPagePrinter;
		structure();
	}
	
	/**
	 * Uses the query as the parent window and takes the client from it.
	 */
	public PrintPreview(Query pQuery, PagePrinter pPagePrinter)
	{
		super(pQuery, "Print Preview");
		mClient = pQuery.getClient();
		mPagePrinter = pPagePrinter;
		structure();
	}
	
	/**
	 * Set up the size of this panel depending on the 
	 * size of the page and then fit to the screen.
	 */
	public void show()
	{
		//(set up the size of the dialog)
		Dimension preferred = mPreviewPanel.getPreferredSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Dimension d = new Dimension();
		// Both dimensions start from the larger of the preferred width and height, so the dialog
		// is square until the screen clips it. Example: preferred 850x1100 on a 1280x1024 screen
		// gives width min(1250, 1130) = 1130 and height min(969, 1155) = 969.
		d.width = Math.min(screenSize.width - 30, Math.max(preferred.width, preferred.height) + 30);
		d.height = Math.min(screenSize.height - 55, Math.max(preferred.width, preferred.height) + 55);
		setSize(d.width, d.height);
		// Centres the dialog on the screen, then raises it by 20 pixels.
		setLocation(screenSize.width / 2 - d.width / 2, screenSize.height / 2 - d.height / 2 - 20);
		
		refresh();
		// The panel and the checkbox both start from the printer's orientation. Later toggles
		// change only the panel, never the PagePrinter.
		mPreviewPanel.setLandscape(mPagePrinter.isLandscape());
		mLandscape.setSelected(mPagePrinter.isLandscape());
		super.show();	
	}
	
	/**
	 * Initialize the fields of this panel.
	 */
	protected void doInit()
	{
		mNextPage = new JButton("Next");
		mPreviousPage = new JButton("Previous");
		mClose = new JButton("Close");
		// Placeholder text until refresh replaces it with " of N.".
		mPosition = new JLabel(" of 1 total.");
		// This callback is the only place in this class that re-enables navigation after a change
		// disables it.
		mPreviewPanel = new PreviewPanel(mPagePrinter, new Runnable()
		{
			public void run()
			{
				setNavEnabled(true);
			}
		});
		mLandscape = new JCheckBox("Landscape");
		mCurrPage = new NumericTextField("1");
		// The "#" pattern formats the page number as a whole number.
		mCurrPage.setFormat(new DecimalFormat("#"));
	}
	
	/**
	 * Here is where we actually lay things out.
	 */
	protected void makeLayout()
	{
		setWeight(100, 100);
		setFill(GridBagConstraints.BOTH);
		setAnchor(GridBagConstraints.NORTH);
		mScrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		mScrollPane.setViewportView(mPreviewPanel);
		setWeight(100, 100);
		setFill(GridBagConstraints.BOTH);
		addLast(mScrollPane);
		// Each ruler sits in its own header viewport, so it scrolls along with the page on one
		// axis only.
		JViewport viewport = new JViewport();
		mHorizontalRuler.setPreferredWidth(mPreviewPanel.getPreferredSize().width);
		viewport.add(mHorizontalRuler);
		mScrollPane.setColumnHeader(viewport);
		viewport = new JViewport();
		mVerticalRuler.setPreferredHeight(mPreviewPanel.getPreferredSize().height);
		viewport.add(mVerticalRuler);
		mScrollPane.setRowHeader(viewport);
		GBPanel buttons = new GBPanel();
		buttons.setInsets(new Insets(0, 3, 0, 3));
		buttons.setFill(GridBagConstraints.NONE);
		buttons.setAnchor(GridBagConstraints.WEST);
		buttons.setWeight(0, 0);
		buttons.addNext(mClose);
		buttons.addNext(new JLabel("Page "));
		buttons.setFill(GridBagConstraints.HORIZONTAL);
		buttons.setWeight(0, 0);
		mCurrPage.setPreferredSize(new Dimension(50, 20));
		buttons.addNext(mCurrPage);
		// Only the position label gets horizontal weight, so it absorbs any extra width in the
		// button row.
		buttons.setWeight(50, 0);
		buttons.addNext(mPosition);
		buttons.setFill(GridBagConstraints.NONE);
		buttons.setWeight(0, 0);
		buttons.addNext(mLandscape);
		buttons.addNext(mPreviousPage);
		buttons.addNext(mNextPage);
		setWeight(100, 0);
		setFill(GridBagConstraints.HORIZONTAL);
		addLast(buttons);
	}
	
	/**
	 * Creates the listeners for the navigation controls.
	 */
	protected void createListeners()
	{
		mPreviousPage.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Moves back only above page 0. With 3 pages, Previous stops at page 0 and Next
				// stops at page 2.
				if (mPreviewPanel.getPage() > 0)
				{
					mPreviewPanel.setPage(mPreviewPanel.getPage()-1);
					setNavEnabled(false);
					refresh();
				}
			}
		});
		mNextPage.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (mPreviewPanel.getPage() < mPagePrinter.getNumberPages()-1)
				{
					mPreviewPanel.setPage(mPreviewPanel.getPage()+1);
					setNavEnabled(false);
					refresh();
				}
			}
		});
		mClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		// Changes only the panel's orientation, not the PagePrinter's.
		mLandscape.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				mPreviewPanel.setLandscape(mLandscape.isSelected());
				setNavEnabled(false);
				refresh();
			}
		});
		mCurrPage.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				if (ke.getKeyCode() == KeyEvent.VK_ENTER)
				{
					// Converts the typed one-based number to zero-based, so typing 3 selects page
					// 2.
					int page = Integer.parseInt(mCurrPage.getText()) - 1;
					// If the entered page is already showing, nothing happens and navigation stays
					// as it was.
					if (page != mPreviewPanel.getPage())
					{
						setNavEnabled(false);
						mPreviewPanel.setPage(page);
						refresh();
					}
				}
			}
		});
		// Losing focus commits the typed page in the same way as pressing Enter.
		mCurrPage.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				int page = Integer.parseInt(mCurrPage.getText()) - 1;
				if (page != mPreviewPanel.getPage())
				{
					setNavEnabled(false);
					mPreviewPanel.setPage(page);
					refresh();
				}
			}
		});
	}
		
	/**
	 * Refresh the new sizes and contents to be displayed.
	 */
	private void refresh()
	{
		mHorizontalRuler.setPreferredWidth(mPreviewPanel.getPreferredSize().width);
		mHorizontalRuler.invalidate();
		mVerticalRuler.setPreferredHeight(mPreviewPanel.getPreferredSize().height);
		mVerticalRuler.invalidate();
		mScrollPane.setViewportView(mPreviewPanel);
		mScrollPane.invalidate();
		// Sets the field's maximum to the current page count.
		mCurrPage.setMax(mPagePrinter.getNumberPages());
		mCurrPage.setText(Integer.toString(mPreviewPanel.getPage() + 1));
		mPosition.setText(" of " + mPagePrinter.getNumberPages() + ".");
		mPreviewPanel.repaint();
	}
	
	/**
	 * Enables or disables the navigational buttons for the paging functionality.
	 * @param pEnable Whether or not we should enable the fields.
	 */
	public void setNavEnabled(boolean pEnable)
	{
		// Even when pEnable is true, Previous stays off on the first page and Next stays off on
		// the last one. For a one-page document, both stay off. The Landscape box follows pEnable
		// alone.
		mPreviousPage.setEnabled(pEnable && mPreviewPanel.getPage() > 0);
		mNextPage.setEnabled(pEnable && mPreviewPanel.getPage() < mPagePrinter.getNumberPages()-1);
		mLandscape.setEnabled(pEnable);
	}
}

package com.zalnoto.sis.tb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;

/**
 * Little popup menu that lists the template
 * sizes available (ID card, full page, custom).
 * Choosing one resizes the working template.
 */
public class SizesPopup extends JPopupMenu {

	/**The parent frame*/
	private TemplateBuilder mParentFrame = null;
	
	/**Radio buttonGroup*/
	private ButtonGroup mButtonGroup = null;
	
	/**Radio buttons*/
	private JRadioButton mIDCard = null;
	private JRadioButton mFullPage = null;
	private JRadioButton mCustom = null;
	
	/**Standard template sizes in inches*/ 
	private static float cSIZE_IDCARD_WIDTH = (float)2.125;
	/**
	 * These values are exact in binary floating point, so the == tests in setVisible match sizes
	 * that were set from them.
	 */
	private static float cSIZE_IDCARD_HEIGHT = (float)3.375;
	private static float cSIZE_FULLPAGE_WIDTH = (float)8.5;
	private static float cSIZE_FULLPAGE_HEIGHT = (float)11;
	
	
	public SizesPopup(TemplateBuilder parent) {
		
		super();
		
		mParentFrame = parent;
		
		//Create a buttonGroup
		mButtonGroup = new ButtonGroup();
		
		//Create radio buttons
		mIDCard = new JRadioButton("ID Card");
		mButtonGroup.add(mIDCard);
		add(mIDCard);
		
		mFullPage = new JRadioButton("Full Page");
		mButtonGroup.add(mFullPage);
		add(mFullPage);
		
				
		mCustom = new JRadioButton("Custom...");
		mButtonGroup.add(mCustom);
		add(mCustom);
		
		//Create listeners for the buttons
		createListeners();
		
		revalidate();
		pack();
		
	}

	/**Override setVisible so that the current size gets highlighted*/
	public void setVisible(boolean visible) {
		
		if (visible) {

			float width = mParentFrame.getWorkingTemplate().getInchesWidth();
			float height = mParentFrame.getWorkingTemplate().getInchesHeight();
			
			//Swap height and width if we're in landscape mode
			if (mParentFrame.getWorkingTemplate().getLandscapeOrientation()) {
				// Stored dimensions are swapped in landscape, so compare in portrait terms: a
				// landscape full page stored as 11 x 8.5 is checked as 8.5 x 11.
				width = mParentFrame.getWorkingTemplate().getInchesHeight();
				height = mParentFrame.getWorkingTemplate().getInchesWidth();
			}
			
			//First select the custom size...
			mCustom.setSelected(true);
			//...and if the custom size happens to be a known size, select that size:
			mFullPage.setSelected(width == cSIZE_FULLPAGE_WIDTH && height == cSIZE_FULLPAGE_HEIGHT);
			// Inside a ButtonGroup, setSelected(false) does not clear a selection, so Custom,
			// chosen first, stays selected unless one of these matches.
			mIDCard.setSelected(width == cSIZE_IDCARD_WIDTH && height == cSIZE_IDCARD_HEIGHT);
		}
		
		super.setVisible(visible);

	}
	
	public void createListeners() {

		//Size was chosen
		mIDCard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				
				float width = cSIZE_IDCARD_WIDTH;
				float height = cSIZE_IDCARD_HEIGHT;
				
				// In landscape the standard size is applied with width and height exchanged,
				// matching how OrientationPopup stores it.
				if (mParentFrame.getWorkingTemplate().getLandscapeOrientation()) {
					width = cSIZE_IDCARD_HEIGHT;
					height = cSIZE_IDCARD_WIDTH;
				}
				
				
				mParentFrame.getWorkingTemplate().setInchesWidth(width);
				mParentFrame.getWorkingTemplate().setInchesHeight(height);
				mParentFrame.getWorkAreaPanel().repaintCompletely(true);
				
			}
		});
		mFullPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);

				float width = cSIZE_FULLPAGE_WIDTH;
				float height = cSIZE_FULLPAGE_HEIGHT;
				
				if (mParentFrame.getWorkingTemplate().getLandscapeOrientation()) {
					width = cSIZE_FULLPAGE_HEIGHT;
					height = cSIZE_FULLPAGE_WIDTH;
				}
				
				
				mParentFrame.getWorkingTemplate().setInchesWidth(width);
				mParentFrame.getWorkingTemplate().setInchesHeight(height);
				mParentFrame.getWorkAreaPanel().repaintCompletely(true);
				
			}
		});				
		mCustom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);

				String inputWidth = JOptionPane.showInputDialog(mParentFrame, "Enter the template width in inches:");
				// Cancel gives null; returning before any setter runs leaves the template
				// unchanged, even when only the height prompt is cancelled.
				if(inputWidth == null) return;
				// Text that is not a number makes the Float constructor throw
				// NumberFormatException before the template is touched.
				float width = (new Float(inputWidth)).floatValue();
				
				String inputHeight = JOptionPane.showInputDialog(mParentFrame, "Enter the template height in inches:");
				if(inputHeight == null) return;
				float height = (new Float(inputHeight)).floatValue();
				
				
				// Entered values are applied as given, without the landscape exchange the fixed
				// sizes get.
				mParentFrame.getWorkingTemplate().setInchesWidth(width);
				mParentFrame.getWorkingTemplate().setInchesHeight(height);
				mParentFrame.getWorkAreaPanel().repaintCompletely(true);
				
			}
		});				
	}
	
}

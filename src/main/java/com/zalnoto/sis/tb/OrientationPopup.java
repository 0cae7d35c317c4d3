package com.zalnoto.sis.tb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;

/**
 * Little popup menu that lists the template
 * orientations (landscape, portrait). Choosing
 * one changes the working template's orientation.
 */
public class OrientationPopup extends JPopupMenu {

	/**The parent frame*/
	private TemplateBuilder mParentFrame = null;
	
	/**Radio buttonGroup*/
	private ButtonGroup mButtonGroup = null;
	/**Radio buttons*/
	private JRadioButton mLandscape = null;
	private JRadioButton mPortrait = null;
	
	public OrientationPopup(TemplateBuilder parent) {
		
		super();
		
		mParentFrame = parent;
		
		//Create a buttonGroup
		mButtonGroup = new ButtonGroup();
		
		//Create radio buttons
		mLandscape = new JRadioButton("Landscape");
		mButtonGroup.add(mLandscape);
		add(mLandscape);
		
		mPortrait = new JRadioButton("Portrait");
		mButtonGroup.add(mPortrait);
		add(mPortrait);
	
		//Create listeners for the buttons
		createListeners();
		
		revalidate();
		pack();
		
	}

	/**Override setVisible so that the current orientation gets highlighted*/
	public void setVisible(boolean visible) {
		
		// Re-sync the radio buttons on every opening so the checked one shows the template's
		// current orientation, not the last click.
		if (visible) {
			boolean landscape = mParentFrame.getWorkingTemplate().getLandscapeOrientation();
			
			mLandscape.setSelected(landscape);
			mPortrait.setSelected(!landscape);
		}
		
		super.setVisible(visible);

	}

	public void createListeners() {

		//An orientation has been selected
		mLandscape.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				
				// Read the old orientation before setting the new one; it decides whether the
				// stored dimensions must be swapped.
				boolean currentOrientationIsLandscape = mParentFrame.getWorkingTemplate().getLandscapeOrientation();
				mParentFrame.getWorkingTemplate().setLandscapeOrientation(true);
				
				//We may have to swap height and width depending on if
				//we were previously not in landscape mode
				if (!currentOrientationIsLandscape) {
					// Swapping only on a real change keeps a second click on Landscape from
					// flipping the size back. Example: portrait 8.5 x 11 becomes 11 x 8.5.
					Template workingTemplate = mParentFrame.getWorkingTemplate();
					float width = workingTemplate.getInchesWidth();
					float height = workingTemplate.getInchesHeight();
					workingTemplate.setInchesHeight(width);
					workingTemplate.setInchesWidth(height);
					
					// Repaint only when the dimensions changed; choosing the current orientation
					// leaves the work area as it is.
					mParentFrame.getWorkAreaPanel().repaintCompletely(true);
				}
			}
		});
		
		mPortrait.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				
				// As in the landscape listener, the old value must be read before it is
				// overwritten.
				boolean currentOrientationIsLandscape = mParentFrame.getWorkingTemplate().getLandscapeOrientation();
				mParentFrame.getWorkingTemplate().setLandscapeOrientation(false);
				
				//We may have to swap height and width depending on if
				//we were previously in landscape mode.
				if (currentOrientationIsLandscape) {
					Template workingTemplate = mParentFrame.getWorkingTemplate();
					float width = workingTemplate.getInchesWidth();
					float height = workingTemplate.getInchesHeight();
					workingTemplate.setInchesHeight(width);
					workingTemplate.setInchesWidth(height);

					mParentFrame.getWorkAreaPanel().repaintCompletely(true);
				}
				
			}
		});				
	}
	
}

/*
 * Shows a template's objects in a Swing panel, drawn through an off-screen image, and lets the
 * user select, move and resize them with the mouse or sample a color from the canvas. A press
 * picks the topmost object or focus-rectangle handle under the pointer. A drag redraws only focus
 * rectangles. A release writes the new bounds back to the objects and schedules a full repaint.
 * The three handlers share the press location, drag location and grabbed-handle index. doInit must
 * run before makeLayout's listeners and paint, because it sets the parent frame and work-area size
 * they read. State and selection events are passed on to one optional listener.
 */
package com.zalnoto.sis.tb.panels;

import com.zalnoto.sis.Field;
import com.zalnoto.sis.tb.ColorPickHandler;
import com.zalnoto.sis.tb.TemplateBuilder;
import com.zalnoto.sis.tb.TemplateObject;
import com.zalnoto.sis.tb.TemplateObjectStateEvent;
import com.zalnoto.sis.tb.TemplateObjectStateListener;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.Ruler;
import com.zalnoto.util.panels.StructuredPanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

public class WorkAreaPanel extends StructuredPanel implements TemplateObjectStateListener {
	/**
	 * When true, a press only records its location and leaves the selection as it is, so the
	 * following release moves whatever is already selected.
	 */
	private boolean mSelectionLocked = false;

	/**
	 * @return the mSelectionLocked
	 */
	public boolean getSelectionLocked() {
		return mSelectionLocked;
	}

	/**
	 * @param pSelectionLocked
	 *            the mSelectionLocked to set
	 */
	public void setSelectionLocked(boolean pSelectionLocked) {
		mSelectionLocked = pSelectionLocked;
	}

	/**
	 * Origin for drag previews and release translation; cleared at the start of every press, and
	 * drag and release do nothing with objects while it is null.
	 */
	private Point mLastMousePressLocation = null;
	private Point mLastMouseDragLocation = null;
	/**
	 * Index of the focus-rectangle handle grabbed at press time, or -1 when the press was on an
	 * object body, so drag and release treat the gesture as a resize rather than a move.
	 */
	private int mFocusedCPNdx = -1;
	private Dimension mWorkAreaSize = null;
	/**
	 * When true the next paint rebuilds the back buffer; otherwise paint only copies the cached
	 * image, so object changes stay invisible until repaintCompletely is called.
	 */
	private boolean mRefreshRequired = true;

	private Image mBackBufferImage = null;

	private JPopupMenu mPopupMenu = new JPopupMenu();

	private ColorPickHandler mColorPickHandler = null;

	public void setColorPickHandler(ColorPickHandler pColorPickHandler) {
		mColorPickHandler = pColorPickHandler;
	}

	public ColorPickHandler getColorPickHandler() {
		return mColorPickHandler;
	}

	private TemplateObjectStateListener mTemplateObjectStateListener = null;

	public void setTemplateObjectStateListener(TemplateObjectStateListener pTemplateObjectStateListener) {
		mTemplateObjectStateListener = pTemplateObjectStateListener;
	}

	private TemplateBuilder mParentFrame = null;

	/**
	 * Looks up the owning template builder and the size of its work area.
	 */
	protected void doInit() {
		// The root pane's parent must be a TemplateBuilder, otherwise this cast throws.
		mParentFrame = (TemplateBuilder) getRootPane().getParent();
		mWorkAreaSize = mParentFrame.getWorkingTemplate().getWorkAreaSize();
	}

	/**
	 * Create, configure, and layout the user interface.
	 */
	protected void makeLayout() {
		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		// The Locked item must stay at index 0 because refresh reads the popup's first component.
		JCheckBoxMenuItem lockedItem = new JCheckBoxMenuItem("Locked");
		lockedItem.setState(false);
		lockedItem.setMnemonic('L');

		mPopupMenu.add(lockedItem);

		JMenuItem renameItem = new JMenuItem("Rename");
		mPopupMenu.add(renameItem);
		JMenuItem deleteItem = new JMenuItem("Delete");
		deleteItem.setMnemonic('D');
		mPopupMenu.add(deleteItem);
		JMenuItem toFrontItem = new JMenuItem("To Front");
		toFrontItem.setMnemonic('T');
		mPopupMenu.add(toFrontItem);
		JMenuItem forwardItem = new JMenuItem("Forward");
		forwardItem.setMnemonic('B');
		mPopupMenu.add(forwardItem);
		JMenuItem backwardItem = new JMenuItem("Backward");
		backwardItem.setMnemonic('W');
		mPopupMenu.add(backwardItem);
		JMenuItem toBackItem = new JMenuItem("To Back");
		toBackItem.setMnemonic('F');
		mPopupMenu.add(toBackItem);
		JMenuItem duplicateItem = new JMenuItem("Duplicate");
		duplicateItem.setMnemonic('P');
		mPopupMenu.add(duplicateItem);
	}

	/**
	 * Wires the popup menu items to the parent frame's listeners and adds the mouse handling for selecting, moving and
	 * resizing template objects.
	 */
	protected void createListeners() {
		HashMap listenersMap = mParentFrame.getListenersMap();
		JMenuItem jmi = null;
		// Each item's action command, which for a menu item defaults to its text such as "Delete",
		// is the key into the parent frame's listener map.
		for (int i = 0; i < mPopupMenu.getComponentCount(); i++) {
			jmi = (JMenuItem) mPopupMenu.getComponentAtIndex(i);
			jmi.addActionListener((ActionListener) listenersMap.get(jmi.getActionCommand()));
		}

		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				mLastMousePressLocation = null;
				// Color-pick mode takes priority: the pixel comes from the back buffer at the
				// click point, and when the handler returns true the mode ends and the cursor is
				// restored; any press in this mode skips selection.
				if (mColorPickHandler != null && (evt.getModifiers() & mColorPickHandler.getButtonMask()) != 0) {
					Color selectedColor = PLUtilities.getPixelAt(mBackBufferImage, evt.getX(), evt.getY());
					if (mColorPickHandler.onColorPick(evt, selectedColor)) {
						mColorPickHandler = null;
						setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}
					return;
				}

				if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
					return;

				LinkedList templateObjects = mParentFrame.getWorkingTemplate().getObjects();

				if (templateObjects.size() == 0)
					return;

				if (mSelectionLocked) {
					mLastMousePressLocation = evt.getPoint();
					return;
				}
				TemplateObject to = null;

				// Paint draws the list in order, so walking it backwards finds the object drawn on
				// top first; the search stops at the first object whose body or focus handle
				// contains the point.
				for (int i = templateObjects.size() - 1; i >= 0; i--) {
					TemplateObject t = (TemplateObject) templateObjects.get(i);
					if (t.contains(evt.getPoint())) {
						to = t;
					}
					// Overwritten for every object visited, so after the loop it holds the result
					// for the object where the search stopped, and -1 when nothing was hit.
					mFocusedCPNdx = t.getFocusRectangle().contains(evt.getPoint());
					if (mFocusedCPNdx >= 0) {
						to = t;
					}
					if (to != null)
						break;
				}

				if (to == null) {
					// A plain click on empty space clears every selection; a shift-click there
					// keeps it.
					if (!evt.isShiftDown()) {
						for (int i = templateObjects.size() - 1; i >= 0; i--) {
							TemplateObject t = (TemplateObject) templateObjects.get(i);
							if (t.isSelected()) {
								t.drawFocusRectangle(getGraphics(), null);
								t.setSelected(false);
								templateObjectStateChanged(new TemplateObjectStateEvent(evt, t, TemplateObjectStateEvent.cMETHOD_CLEAR));
							}

						}
						templateObjectSelectionChanged();
					}
					return;
				}

				// A grabbed handle starts a resize and leaves the selection unchanged.
				if (mFocusedCPNdx != -1) {
					mLastMousePressLocation = evt.getPoint();
				}
				else if (to.isSelected()) {
					// Shift-click toggles a selected object off; a plain click keeps the whole
					// selection so it can be dragged as a group.
					if (evt.isShiftDown()) {
						to.drawFocusRectangle(getGraphics(), null);
						to.setSelected(false);
						templateObjectStateChanged(new TemplateObjectStateEvent(evt, to, TemplateObjectStateEvent.cMETHOD_CLICKED));
					}
					else {
						mLastMousePressLocation = evt.getPoint();
						return;
					}
					templateObjectSelectionChanged();
				}
				else {
					// A plain click on an unselected object replaces the selection, while shift
					// adds it to the selection.
					if (!evt.isShiftDown()) {
						for (int i = templateObjects.size() - 1; i >= 0; i--) {
							TemplateObject t = (TemplateObject) templateObjects.get(i);
							if (t.isSelected()) {
								t.drawFocusRectangle(getGraphics(), null);
								t.setSelected(false);
								templateObjectStateChanged(new TemplateObjectStateEvent(evt, t, TemplateObjectStateEvent.cMETHOD_CLEAR));
							}

						}
					}
					mLastMousePressLocation = evt.getPoint();
					to.drawFocusRectangle(getGraphics(), null);
					to.setSelected(true);
					templateObjectStateChanged(new TemplateObjectStateEvent(evt, to, TemplateObjectStateEvent.cMETHOD_CLICKED));
					templateObjectSelectionChanged();
				}

			}

			public void mouseReleased(MouseEvent evt) {
				// The popup opens only outside color-pick mode and only when the release itself is
				// the platform's popup trigger.
				if (mColorPickHandler == null && evt.isPopupTrigger()) {
					mPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
					return;
				}

				LinkedList templateObjects = mParentFrame.getWorkingTemplate().getObjects();
				if (templateObjects.size() == 0)
					return;

				TemplateObject t = null;

				mLastMouseDragLocation = null;
				// A resize copies the focus rectangle into the first selected object and stops
				// there; a move shifts every selected object by release minus press, e.g. press
				// (100,50), release (130,40) moves an object at (10,10) to (40,0).
				if (mLastMousePressLocation != null)
					for (int i = templateObjects.size() - 1; i >= 0; i--) {
						t = (TemplateObject) templateObjects.get(i);
						if (t.isSelected()) {
							mParentFrame.setDirty();
							if (mFocusedCPNdx != -1) {
								t.setBounds(t.getFocusRectangle().getBounds());
								t.invalidate(false);
								resetMouseData();
								break;
							}
							Point loc = t.getBounds().getLocation();
							loc.translate(evt.getX() - mLastMousePressLocation.x, evt.getY() - mLastMousePressLocation.y);
							t.getBounds().setLocation(loc);
							t.getFocusRectangle().setBounds(t.getBounds());

						}
					}

				// Runs even when there was no press to commit, so every release rebuilds the
				// canvas.
				repaintCompletely(true);

			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {

			public void mouseDragged(MouseEvent evt) {
				// The rulers are refreshed on every drag before any early return, so they follow
				// the pointer even when nothing is being moved.
				Ruler verticalRuler = mParentFrame.getVerticalRuler();
				verticalRuler.setMouseLocation(evt.getPoint());
				verticalRuler.revalidate();
				verticalRuler.repaint();

				Ruler horizontalRuler = mParentFrame.getHorizontalRuler();
				horizontalRuler.revalidate();
				horizontalRuler.repaint();

				LinkedList templateObjects = mParentFrame.getWorkingTemplate().getObjects();
				if (templateObjects.size() == 0)
					return;

				if (mLastMousePressLocation == null)
					return;

				Point p = evt.getPoint();

				if (mFocusedCPNdx != -1) {
					for (int i = templateObjects.size() - 1; i >= 0; i--) {
						TemplateObject t = (TemplateObject) templateObjects.get(i);
						if (t.isSelected()) {
							// The rectangle is drawn once with its old bounds before handle
							// mFocusedCPNdx moves to the pointer and once after; only the first
							// selected object is resized.
							t.drawFocusRectangle(getGraphics(), t.getFocusRectangle().getBounds());
							t.getFocusRectangle().move(mFocusedCPNdx, p);
							t.drawFocusRectangle(getGraphics(), null);
							break;
						}
					}

				}
				else
					for (int i = templateObjects.size() - 1; i >= 0; i--) {
						TemplateObject t = (TemplateObject) templateObjects.get(i);
						if (t.isSelected()) {
							t.drawFocusRectangle(getGraphics(), null);
							// Keeps the pointer's offset inside each object: press (100,50) on an
							// object at (80,40), pointer now at (120,70), gives a preview at
							// (100,60); the object's own bounds change only on release.
							Rectangle bounds = new Rectangle(p.x - (mLastMousePressLocation.x - t.getBounds().getLocation().x), p.y
									- (mLastMousePressLocation.y - t.getBounds().getLocation().y), t.getBounds().width, t.getBounds().height);
							t.getFocusRectangle().setBounds(bounds);
							t.drawFocusRectangle(getGraphics(), null);
						}
					}

				mLastMouseDragLocation = p;

			}

			public void mouseMoved(MouseEvent evt) {
				Ruler verticalRuler = mParentFrame.getVerticalRuler();
				verticalRuler.setMouseLocation(evt.getPoint());
				verticalRuler.revalidate();
				verticalRuler.repaint();

				Ruler horizontalRuler = mParentFrame.getHorizontalRuler();
				horizontalRuler.revalidate();
				horizontalRuler.repaint();
			}
		});
	}

	/**
	 * Gets the preferred size of this <code>Component</code>.
	 * 
	 * @return a <code>Dimension</code> object indicating this <code>Component</code>'s preferred size.
	 * @see java.awt.LayoutManager
	 */
	public Dimension getPreferredSize() {
		// Returns the template's work-area size, which is null until doInit has run.
		return mWorkAreaSize;
	}

	public void paint(Graphics g) {
		// The flag is turned off for the duration of painting; because exceptions are caught
		// below, the closing call restores it unless an Error escapes.
		Field.setCorrectTbIndex(false);
		try {

			if (mBackBufferImage == null) {
				// The buffer is created once at the work-area size and is not recreated if that
				// size changes later.
				mBackBufferImage = createImage(mWorkAreaSize.width, mWorkAreaSize.height);
			}
			else
				mBackBufferImage.flush();
			if (mRefreshRequired) {
				Graphics backG = mBackBufferImage.getGraphics();
				backG.setColor(Color.white);
				backG.fillRect(0, 0, mWorkAreaSize.width, mWorkAreaSize.height);

				LinkedList templateObjects = mParentFrame.getWorkingTemplate().getObjects();
				if (templateObjects.size() > 0) {
					TemplateObject to = null;
					for (int i = 0; i < templateObjects.size(); i++) {
						to = (TemplateObject) templateObjects.get(i);
						to.drawTo(backG, 0, 0);
					}
				}
				// Draw the template's bottom and right border lines
				backG.setColor(Color.black);
				Dimension templateDim = mParentFrame.getWorkingTemplate().getSize();
				// Border strips are 4 pixels thick just past the template size; the right strip is
				// 4 pixels taller so the bottom-right corner is filled.
				backG.fillRect(0, templateDim.height, templateDim.width, 4);
				backG.fillRect(templateDim.width, 0, 4, templateDim.height + 4);

				// draw focus rectangle for selected objects
				if (templateObjects.size() > 0) {
					TemplateObject to = null;
					for (int i = 0; i < templateObjects.size(); i++) {
						to = (TemplateObject) templateObjects.get(i);
						if (to.isSelected())
							to.drawFocusRectangle(backG, null);
					}
				}
				mRefreshRequired = false;
			}
			g.drawImage(mBackBufferImage, 0, 0, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Field.setCorrectTbIndex(true);
	}

	public void repaintCompletely(boolean now) {
		mRefreshRequired = true;
		// With now false this only marks the buffer stale, so whichever paint comes next rebuilds
		// it; with now true a repaint is queued on the event thread.
		if (now)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					revalidate();
					repaint();
				}
			});
	}

	/**
	 * Copies the lock flag into the Locked check box, which must be the popup's first item.
	 */
	public void refresh() {

		((JCheckBoxMenuItem) mPopupMenu.getComponent(0)).setState(mSelectionLocked);

	}

	/**
	 * Clears the gesture state so later drags and releases ignore the finished press until the
	 * next one.
	 */
	public void resetMouseData() {
		mFocusedCPNdx = -1;
		mLastMouseDragLocation = null;
		mLastMousePressLocation = null;
	}

	/**
	 * Makes t the only selected object; the event fires before each flag change, uses
	 * cMETHOD_SELECT for both selecting and deselecting, and if t is not in the list every object
	 * ends up deselected.
	 */
	public void select(TemplateObject t) {
		LinkedList templateObjects = mParentFrame.getWorkingTemplate().getObjects();
		TemplateObject to = null;
		for (int i = 0; i < templateObjects.size(); i++) {
			to = (TemplateObject) templateObjects.get(i);
			if (to == t) {
				if (!to.isSelected()) {
					templateObjectStateChanged(new TemplateObjectStateEvent(this, to, TemplateObjectStateEvent.cMETHOD_SELECT));
					to.setSelected(true);
				}
			}
			else if (to.isSelected()) {
				templateObjectStateChanged(new TemplateObjectStateEvent(this, to, TemplateObjectStateEvent.cMETHOD_SELECT));
				to.setSelected(false);
			}

		}

		repaintCompletely(true);
		templateObjectSelectionChanged();
	}

	@Override
	public void templateObjectStateChanged(TemplateObjectStateEvent pEvent) {
		if (mTemplateObjectStateListener != null)
			mTemplateObjectStateListener.templateObjectStateChanged(pEvent);
	}

	@Override
	public void templateObjectSelectionChanged() {
		if (mTemplateObjectStateListener != null)
			mTemplateObjectStateListener.templateObjectSelectionChanged();
	}

}

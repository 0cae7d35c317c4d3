/*
 * Shows a full-size image in a scrolling work area and lets the user pick a crop rectangle on it,
 * producing the cropped image that getImage returns after OK. The image either comes from the
 * caller or, when the caller passes null, from a TWAIN source through the Acquire button. Mouse
 * drags and keys update the shared mSelection rectangle and its drag state (mSelStart/mSelEnd
 * while drawing, mMoveStart while moving). Each change goes through updateSelection, which keeps
 * the rectangle close to the preview panel's aspect ratio, XOR-draws its outline and repaints the
 * scaled preview. doInit, makeLayout and createListeners each check whether mCapture is null when
 * they run: with an image already given, no Acquire or Select Source buttons are built or wired.
 */
package com.zalnoto.sis.client.dialogs;

import SK.gnome.twain.Twain;
import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainImage;

import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.dialogs.GBDialog;
import com.zalnoto.util.panels.GBPanel;
import com.sun.jimi.core.filters.Flip;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class TwainDialog extends GBDialog
{
  /**
   * @return Image
   */
  public Image getImage()
  {
    return this.mImage;
  }

  /**
   * @param theClient SISClient
   */
  public TwainDialog(SISClient theClient, Image theImage)
  {
    super(theClient, "Digital Camera Capture", true);
    this.mClient = theClient;
    mCentered = false;
    mCapture = theImage;
    if (null != mCapture)
      setTitle("Image Import Crop");
    // The dialog is sized to nearly the whole screen: a 1280x1024 screen gives a 1282x1004 dialog
    // at (-2,-4).
    Toolkit tk = Toolkit.getDefaultToolkit();
    Dimension size = tk.getScreenSize();
    structure();
    setBounds( -2, -4, size.width + 2, size.height - 20);
    // With a null image this only disables OK and Rotate and makes Acquire the default button.
    setCapture(mCapture);
  }

  public void doInit()
  {
    mWorkArea = new JPanel()
    {
      public void paintComponent(Graphics g)
      {
        super.paintComponent(g);
        if (null != mCapture)
        {
          g.drawImage(mCapture, 0, 0, Color.white, null);
          // repaint selection
          mOldSelection = null;
          // mOldSelection is cleared first because redrawing the image has already wiped the
          // earlier XOR outline, and XOR-drawing it again would put it back.
          repaintSelection(g);
          // fill in area outside of image
          g.setColor(Color.white);
          int width = mCapture.getWidth(this);
          int height = mCapture.getHeight(this);
          // Paints white beyond the image: for an 800x600 panel and a 640x480 image, a 160x480
          // strip at x=640 and an 800x120 strip at y=480.
          g.fillRect(width, 0, mWorkArea.getSize().width - width, height);
          g.fillRect(0, height, mWorkArea.getSize().width,
                     mWorkArea.getSize().height - height);
        }
        else
        {
          g.setPaintMode();
          g.setColor(Color.white);
          g.fillRect(0, 0, mWorkArea.getSize().width,
                     mWorkArea.getSize().height);
        }
      }
    };
    // make the preview
    mPreview = new JPanel()
    {
      public void paintComponent(Graphics g)
      {
        super.paintComponent(g);
        // Scales the selected region into the fixed 152x205 preview; since updateSelection holds
        // the selection within about 1% of that ratio, the preview is barely distorted.
        if (null != mCapture)
          g.drawImage(mCapture, 0, 0, cPreviewWidth, cPreviewHeight,
                      mSelection.x, mSelection.y,
                      mSelection.x + mSelection.width,
                      mSelection.y + mSelection.height, getBackground(),
                      mPreview);
      }

      public Dimension getPreferredSize()
      {
        return new Dimension(cPreviewWidth, cPreviewHeight);
      }
    };
    // The initial selection sits at the image origin with the preview's own size, 152x205.
    mSelection = new Rectangle(cPreviewWidth, cPreviewHeight);
    mImage = null;
    if (null == mCapture)
    {
      // build the buttons
      mAcquire = new JButton("Acquire");
      mSelectSource = new JButton("Select Source");
    }
    mOk = new JButton("OK");
    mCancel = new JButton("Cancel");
    mRotate = new JButton("Rotate");
    mOk.setEnabled(false);
    mRotate.setEnabled(false);
    // Pressing Enter acquires until an image loads, after which setCapture makes OK the default.
    getRootPane().setDefaultButton(mAcquire);
  }

  public void makeLayout()
  {
    // work area
    setFill(GridBagConstraints.BOTH);
    setInsets(new Insets(3, 3, 3, 3));
    setAnchor(GridBagConstraints.NORTHEAST);
    setWeight(100, 100);
    JScrollPane sp = new JScrollPane(mWorkArea);
    // The 1x1 preferred size stops the scroll pane from asking for the whole image's size; the 100
    // weights let it grow to fill the dialog instead.
    sp.setPreferredSize(new Dimension(1, 1));
    sp.setBackground(Color.white);
    JPanel corner = new JPanel();
    corner.setBackground(this.getBackground());
    corner.setPreferredSize(new Dimension(10, 10));
    sp.setCorner(JScrollPane.LOWER_RIGHT_CORNER, corner);
    mScroll = sp;
    addNext(sp, 1, 6);
    setFill(GridBagConstraints.NONE);
    setWeight(0, 100);
    mPreview.setSize(new Dimension(cPreviewWidth + 2, cPreviewHeight + 2));
    // add preview
    GBPanel framer = new GBPanel();
    framer.setBorder(BorderFactory.createEtchedBorder());
    framer.setWeight(0, 0);
    framer.setFill(GridBagConstraints.NONE);
    framer.setAnchor(GridBagConstraints.NORTH);
    framer.addLast(mPreview);
    addLast(framer);
    // add the buttons
    setAnchor(GridBagConstraints.SOUTHEAST);
    setFill(GridBagConstraints.HORIZONTAL);
    setWeight(0, 100);
    right();
    if (null == mCapture)
    {
      addLast(mSelectSource);
      setWeight(0, 0);
      right();
      addLast(mAcquire);
      right();
    }
    setWeight(0, 0);
    addLast(mRotate);
    right();
    addLast(mOk);
    right();
    addLast(mCancel);
  }

  public void createListeners()
  {
    // work area listener
    mWorkArea.addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent theEvent)
      {
        // A press inside the selection starts a move; a press outside starts a new rectangle with
        // both corners at the press point.
        if (null != mCapture)
        {
          if (mSelection.contains(theEvent.getX(), theEvent.getY()))
          {
            mMoveStart = new Point(theEvent.getX(), theEvent.getY());
          }
          else
          {
            mSelStart = new Point(theEvent.getX(), theEvent.getY());
            mSelEnd = new Point(theEvent.getX(), theEvent.getY());
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // Focus is requested so arrow keys and the space bar reach the key listener below.
            mWorkArea.requestFocus();
            updateSelection();
          }
        }
      }

      public void mouseReleased(MouseEvent theEvent)
      {
        // Release clears whichever drag state is active and leaves mSelection where it was.
        if (null != mSelStart)
        {
          setCursor(Cursor.getDefaultCursor());
          mSelStart = null;
          mSelEnd = null;
        }
        else if (null != mMoveStart)
        {
          mMoveStart = null;
        }
      }

      public void mouseExited(MouseEvent theEvent)
      {
        setCursor(Cursor.getDefaultCursor());
      }

      public void mouseEntered(MouseEvent theEvent)
      {
        if (null != mSelStart)
        { // we were moving the mouse with the button pressed
          setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        else if (null != mMoveStart)
        {
          setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
      }
    });
    mWorkArea.addMouseMotionListener(new MouseMotionListener()
    {
      // Previous drag position, used only to tell autoScroll the drag direction; it starts at 0,
      // so the first delta is measured from the origin.
      private int lastX = 0;
      private int lastY = 0;

      public void mouseDragged(MouseEvent theEvent)
      {
        if (null != mCapture)
        {
          if (null != mSelStart)
          { // we were moving the mouse with the button pressed
            // update the selection window
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // The drag end is clamped to the image: on a 640-wide image, dragging to x=900 gives
            // 640 and to x=-30 gives 0.
            mSelEnd.x = Math.max(Math.min(theEvent.getX(),
                                          mCapture.getWidth(mWorkArea)), 0);
            mSelEnd.y = Math.max(Math.min(theEvent.getY(),
                                          mCapture.getHeight(mWorkArea)), 0);
          }
          else if (null != mMoveStart)
          { // move the rectangle
            // Moves by the change since the last event, then clamps x to [0, imageWidth - width]:
            // with a 640-wide image, width 152, x=480 and tx=20, x becomes min(500, 488) = 488.
            int tx = theEvent.getX() - mMoveStart.x;
            int ty = theEvent.getY() - mMoveStart.y;
            mSelection.x = Math.min(Math.max(mSelection.x + tx, 0),
                                    mCapture.getWidth(mWorkArea) -
                                    mSelection.width);
            mSelection.y = Math.min(Math.max(mSelection.y + ty, 0),
                                    mCapture.getHeight(mWorkArea) -
                                    mSelection.height);
            // Resetting the start point makes every delta incremental rather than measured from
            // the original press.
            mMoveStart.x = theEvent.getX();
            mMoveStart.y = theEvent.getY();
          }
          updateSelection();
          autoScroll(theEvent.getX() - lastX, theEvent.getY() - lastY);
          lastX = theEvent.getX();
          lastY = theEvent.getY();
        }
      }

      public void mouseMoved(MouseEvent theEvent)
      {
        if (null != mCapture && null == mSelStart)
        { // mouse must be up
          // if its on the selected rect, set to move cursor
          if (mSelection.contains(theEvent.getX(), theEvent.getY()))
          {
            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
          }
          else
            setCursor(Cursor.getDefaultCursor());
        }
      }
    });
    // work area keyboard listener
    mWorkArea.addKeyListener(new KeyAdapter()
    {
      // Holding space while drawing turns the draw into a move of the drawn rectangle; releasing
      // it resumes drawing. mSelStartDiff keeps the anchor's offset from the selection origin so
      // the anchor can be rebuilt after the move.
      private boolean mSpaceMove = false;
      private Point mOldSelStart = null;
      private Point mSelStartDiff = null;

      public void keyPressed(KeyEvent theEvent)
      {
        mWorkArea.requestFocus();
        Dimension disp = new Dimension(0, 0);
        switch (theEvent.getKeyCode())
        {
          case KeyEvent.VK_SPACE:
            // mSpaceMove keeps repeated keyPressed events from a held space bar from redoing the
            // switch.
            if (!mSpaceMove && null != mSelStart)
            { // move relative to selection drawn
              mSpaceMove = true;
              mOldSelStart = mSelStart;
              mSelStartDiff = new Point(mSelStart);
              mSelStartDiff.x -= mSelection.x;
              mSelStartDiff.y -= mSelection.y;
              mSelStart = null;
              // The move starts from the current drag end, so later drags shift the rectangle by
              // mouse deltas.
              mMoveStart = new Point(mSelEnd);
              setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }
            return;
          case KeyEvent.VK_LEFT:
            disp.width = -1;
            break;
          case KeyEvent.VK_UP:
            disp.height = -1;
            break;
          case KeyEvent.VK_RIGHT:
            disp.width = 1;
            break;
          case KeyEvent.VK_DOWN:
            disp.height = 1;
            break;
          default:
            return;
        }
        // Shift multiplies the one-pixel step by 5, so Shift+Left moves the selection 5 pixels
        // left.
        if ( (theEvent.getModifiers() & InputEvent.SHIFT_MASK) ==
            InputEvent.SHIFT_MASK)
        {
          disp.height *= 5;
          disp.width *= 5;
        }
        // The same clamp as a mouse move keeps the nudged rectangle inside the image.
        mSelection.x = Math.min(Math.max(mSelection.x + disp.width, 0),
                                mCapture.getWidth(mWorkArea) - mSelection.width);
        mSelection.y = Math.min(Math.max(mSelection.y + disp.height, 0),
                                mCapture.getHeight(mWorkArea) -
                                mSelection.height);
        updateSelection();
      }

      public void keyReleased(KeyEvent theEvent)
      {
        switch (theEvent.getKeyCode())
        {
          case KeyEvent.VK_SPACE:
            if (mSpaceMove && null != mMoveStart)
            {
              mSelStart = mOldSelStart;
              // The anchor is rebuilt from the moved origin: after drawing from (300,200) to
              // (150,100), the diff is (150,100); moving the selection to (170,100) puts the
              // anchor at (320,200).
              mSelStart.x = mSelection.x + mSelStartDiff.x;
              mSelStart.y = mSelection.y + mSelStartDiff.y;
              mSelEnd = mMoveStart;
              mMoveStart = null;
              setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            break;
        }
        // Any key release clears the flag, so the next space press can start a new move.
        mSpaceMove = false;
      }
    });
    if (null == mCapture)
    {
      // acquire button
      mAcquire.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent theEvent)
        {
          Rectangle r = getBounds();
          // The dialog is moved off-screen by its own size while TWAIN runs, and the capture is
          // queued with invokeLater to run after the current event finishes.
          setBounds( -r.width, -r.height, r.width, r.height);
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              Image img = getTwainImage();
              if (null != img)
                setCapture(img);
              else
                JOptionPane.showMessageDialog(TwainDialog.this,
                                              "TWAIN capture failed",
                                              "TWAIN falied",
                                              JOptionPane.ERROR_MESSAGE);
              // Original bounds are restored whether or not the capture succeeded.
              setBounds(r);
            }
          });
        }
      });
      // select button listener
      mSelectSource.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent theEvent)
        {
          // create twain and allow user to select source
          Rectangle r = getBounds();
          setBounds( -r.width, -r.height, r.width, r.height);
          // The same off-screen move wraps the TWAIN source selection.
          Twain t = new Twain();
          t.selectSource();
          setBounds(r);
        }
      });
    }
    // rotate behavior
    mRotate.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent theEvent)
      {
        // rotate the capture image
        Flip f = new Flip(mCapture.getSource(), 4);
        FilteredImageSource fis = new FilteredImageSource(mCapture.getSource(),
            f);
        Image capture = Toolkit.getDefaultToolkit().createImage(fis);
        setCapture(capture);
      }
    });
    // ok behavior
    mOk.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent theEvent)
      {
        if (null != mCapture)
        { // create the cropped image
          // Crops the capture to the current selection; the dialog is only hidden, and the caller
          // reads the result through getImage.
          CropImageFilter filter = new CropImageFilter(mSelection.x,
              mSelection.y, mSelection.width, mSelection.height);
          FilteredImageSource fis = new FilteredImageSource(mCapture.getSource(),
              filter);
          mImage = createImage(fis);
        }
        setVisible(false);
      }
    });
    // cancel behavior
    mCancel.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent theEvent)
      {
        setVisible(false);
      }
    });
  }

  public Image getTwainImage()
  {
    Image rtnValue = null;
    // pull the image from the twain object
    Twain t = new Twain();
    TwainImage ti = new TwainImage(t);
    // TwainImage serves as the image producer, so pixels arrive only when setCapture waits on the
    // MediaTracker; a failed capture is caught there by its size, and the last TWAIN exception is
    // only printed here.
    rtnValue = Toolkit.getDefaultToolkit().createImage(ti);
    TwainException te = Twain.getLastException();
    if (null != te)
      System.err.println(te);
    return rtnValue;
  }

  public void dispose()
  {
    super.dispose();
    // Both images are flushed to release their pixel data, so getImage returns null after
    // disposal.
    if (null != mCapture)
    {
      mCapture.flush();
      mCapture = null;
    }
    if (null != mImage)
    {
      mImage.flush();
      mImage = null;
    }
  }

  public void setCapture(Image theImage)
  {
    if (null != theImage)
    { // have an image try to capture it
      if (null != mCapture)
        mCapture.flush();
      // Blocks until the image has fully loaded, so its width and height are known below.
      MediaTracker mt = new MediaTracker(this);
      mt.addImage(theImage, 0);
      try
      {
        // An interrupt is ignored and the method goes on with whatever loaded.
        mt.waitForAll();
      }
      catch (InterruptedException theException)
      { // ignored
      }
      mt.removeImage(theImage);
      // An image whose size never became known reports -1 for each side, sum -2, and is flushed
      // and rejected.
      if (theImage.getWidth(null) + theImage.getHeight(null) > 0)
      {
        mCapture = theImage;
        mWorkArea.setSize(new Dimension(mCapture.getWidth(null),
                                        mCapture.getHeight(null)));
        // The preferred size is what the scroll pane uses to size its scrollbars to the image.
        mWorkArea.setPreferredSize(mWorkArea.getSize());
        mScroll.revalidate();
        // Re-fits the existing selection to the bounds of the new image.
        updateSelection();
        mOk.setEnabled(true);
        mRotate.setEnabled(true);
        getRootPane().setDefaultButton(mOk);
        mPreview.repaint();
        mWorkArea.repaint();
      }
      else
        theImage.flush(); // release all allocated resources
    }
    // With still no image, the dialog returns to its acquire state.
    if (null == mCapture)
    {
      getRootPane().setDefaultButton(mAcquire);
      mOk.setEnabled(false);
      mRotate.setEnabled(false);
    }
  }

  // update can come from user moving rect or programatic update
  public void updateSelection()
  {
    // Turns the two drag corners into a rectangle with non-negative width and height, whichever
    // way the drag went.
    if (null != mSelStart)
    { // update selection
      mSelection.width = Math.abs(mSelEnd.x - mSelStart.x);
      mSelection.height = Math.abs(mSelEnd.y - mSelStart.y);
      mSelection.x = Math.min(mSelEnd.x, mSelStart.x);
      mSelection.y = Math.min(mSelEnd.y, mSelStart.y);
    }
    // need to constrain to the preview aspect ratio
    int width = Math.min(mSelection.width + mSelection.x, mCapture.getWidth(mWorkArea)) -
                mSelection.x;
    int height = Math.min(mSelection.height + mSelection.y, mCapture.getHeight(mWorkArea)) -
                 mSelection.y;
    // width and height are the selection clipped to the image's right and bottom edges. With
    // cRatio about 0.741, a 300x200 selection gives d about 1.02, too wide, so it becomes 148x200;
    // a 100x300 one gives d about -0.55, so it becomes 100x134. Within 1% it is left alone.
    if (width > 0 && height > 0)
    {
      // correct size rect
      float f = (float) width / (float) height;
      float d = (f - cRatio) / cRatio;
      if (d > .01)
      { // too wide
        mSelection.width = (int) (cRatio * height);
        mSelection.height = height;
      }
      else if (d < -.01)
      { // too narrow
        mSelection.width = width;
        mSelection.height = (int) (width / cRatio);
      }
    }
    else if (width > 0 && height > 0)
    { // limited size rect
      mSelection.width = width;
      mSelection.height = height;
    }
    else
    { // minimum size rect
      // A zero or negative size, as after a click without dragging, becomes a 1x1 rectangle.
      mSelection.width = 1;
      mSelection.height = 1;
    }
    // adjust selection
    if (null != mSelStart)
    {
      // When the drag went left or up, the shrunk rectangle is moved so its far edge stays on the
      // anchor: anchor x=300, end x=100, width cut from 200 to 148 gives x=152.
      if (mSelection.x != mSelStart.x)
        mSelection.x = mSelStart.x - mSelection.width;
      if (mSelection.y != mSelStart.y)
        mSelection.y = mSelStart.y - mSelection.height;
    }
    // repaint
    Graphics g = mWorkArea.getGraphics();
    repaintSelection(g);
    g.dispose();
    mPreview.repaint();
  }

  /**
   * XOR against white means drawing the same rectangle twice restores the pixels, so redrawing
   * mOldSelection erases the previous outline before the new one is drawn and remembered.
   */
  private void repaintSelection(Graphics g)
  {
    g.setXORMode(Color.white);
    if (null != mOldSelection)
      g.drawRect(mOldSelection.x, mOldSelection.y, mOldSelection.width,
                 mOldSelection.height);
    g.drawRect(mSelection.x, mSelection.y, mSelection.width, mSelection.height);
    mOldSelection = new Rectangle(mSelection);
    g.setPaintMode();
  }

  /**
   * Scrolls only in the drag's direction, and only when the selection edge leaves the viewport:
   * with the view spanning x 0..500 and the selection ending at 520 while moving right, the
   * horizontal value becomes 520-500+0 = 20.
   */
  private void autoScroll(int theDeltaX, int theDeltaY)
  {
    JScrollBar vsb = mScroll.getVerticalScrollBar();
    JScrollBar hsb = mScroll.getHorizontalScrollBar();
    int starty = vsb.getValue();
    int endy = starty + vsb.getVisibleAmount();
    int startx = hsb.getValue();
    int endx = startx + hsb.getVisibleAmount();
    int selend = mSelection.x + mSelection.width;
    int selbot = mSelection.y + mSelection.height;
    if (theDeltaX < 0 && mSelection.x < startx)
      hsb.setValue(mSelection.x);
    else if (theDeltaX > 0 && selend > endx)
      hsb.setValue(selend - endx + startx);
    if (theDeltaY < 0 && mSelection.y < starty)
      vsb.setValue(mSelection.y);
    else if (theDeltaY > 0 && selbot > endy)
      vsb.setValue(selbot - endy + starty);
  }

  // constants.
  private static final int cPreviewWidth = 152;
  private static final int cPreviewHeight = 205;
  /**
   * Width over height of the preview, about 0.741; updateSelection holds crops to this shape.
   */
  private static final float cRatio = (float) cPreviewWidth /
                                      (float) cPreviewHeight;
  private static final int cHandleDim = 8;
  // variables.
  private Image mCapture;
  private Image mImage;
  private JPanel mWorkArea;
  private JScrollPane mScroll;
  private JPanel mPreview;
  /**
   * Selection in image pixel coordinates, since the image is drawn at the work area's origin.
   */
  private Rectangle mSelection;
  private Rectangle mOldSelection;
  /**
   * Non-null only while drawing a new rectangle; mMoveStart is non-null only while moving one.
   */
  private Point mSelStart;
  private Point mSelEnd;
  private Point mMoveStart;
  private java.util.List mMMListeners; // mouse move listeners list
  private JButton mAcquire;
  private JButton mOk;
  private JButton mCancel;
  private JButton mRotate;
  private JButton mSelectSource;
  private SISClient mClient;
}

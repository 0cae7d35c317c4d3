/*
 * Shows a modal About window with a scaled logo, a version label, database details read from the
 * session's general manager, and a Close button. The constructor stores the client and then calls
 * structure(); doInit creates the components that makeLayout and createListeners use, so it must
 * run before them. A shift-click inside one region of the logo hides the info panel and shows a
 * scrolling EasterEggLabel driven by a ScrollThread. Any other click closes the window, and both
 * dispose and finalize interrupt that thread.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.ResourceManager;
import com.zalnoto.util.dialogs.GBDialog;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.rmi.RemoteException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * This class describes an AboutDialog object.
 */
public class AboutDialog extends GBDialog {

  // Private Instance Fields
  private SISClient mClient = null;

  private GBPanel mDBInfo = null;
  private JLabel mSISVersion = null;
  private JLabel mLogo = null;
  /**
   * Target size for the scaled logo, also used by the resize listener to hold the window at 480 by
   * 451 pixels (450 + 30, 251 + 200).
   */
  public static int cImageWidth = 450;
  public static int cImageHeight = 251;

  private JButton mClose = null;
  /**
   * Label kept hidden until the shift-click on the logo swaps it in for mContainerPanel.
   */
  private EasterEggLabel mEEL = null;
  private GBPanel mContainerPanel = null;
  private JScrollPane mScrollEE = null;


  /**
   * Constructs an AboutDialog object (Window).
   * @param owner Represents the owner (parent window) of the AboutDialog.
   */
  public AboutDialog(SISClient owner) {
    // mClient must be set before structure() runs, because makeLayout reaches the session through
    // it.
    super(owner, "About School Image Software", true);
    mClient = owner;
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    structure();
  }


  /**
   * Initializes the components of the AboutDialog.
   */
  protected void doInit() {
    getContentPane().setBackground(this.getBackground());

    // The logo comes from the default resource manager and is scaled once, smoothly, to
    // cImageWidth by cImageHeight.
    URL url = ResourceManager.getDefaultRM().getResourceURL("images/sis/SISmain.jpg");
    Image img = Toolkit.getDefaultToolkit().getImage(url);
    mLogo = new JLabel(new ImageIcon(img.getScaledInstance(cImageWidth, cImageHeight, Image.SCALE_SMOOTH)));
    mSISVersion = new JLabel("SIS v6.2 RC1");

    mClose = new JButton("Close");
    mClose.setBackground(super.getBackground());


    mEEL = new EasterEggLabel();
    // Both scroll bars are switched off, so the label's view can only be moved by code, not by the
    // user.
    mScrollEE = new JScrollPane(mEEL, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  }


  /**
   * Lays out the components of the AboutDialog.
   */
  protected void makeLayout() {
    String[] info = {"", "", ""};
    try {
      info = this.mClient.getSession().getGeneralManager().getDBInfo();
    }
    catch (RemoteException re) {
      re.printStackTrace();
      JOptionPane.showMessageDialog(mClient, "Unable to read the database information.", "About School Image Software", JOptionPane.ERROR_MESSAGE);
    }
    JLabel jlProvidedBy = new JLabel("Provided by:");
    JLabel jlProvidedTo = new JLabel("Provided to:");
    JTextField tfProvidedBy = new JTextField(info[0]); tfProvidedBy.setEditable(false); tfProvidedBy.setBorder(null);
    JTextField tfProvidedTo = new JTextField(info[1]); tfProvidedTo.setEditable(false); tfProvidedTo.setBorder(null);
    JTextField tfCopyright  = new JTextField("Copyright " + info[2]);  tfCopyright.setEditable(false); tfCopyright.setBorder(null);

    GBPanel gb = new GBPanel();
    gb.setAnchor(GridBagConstraints.NORTHWEST);
    gb.setFill(GridBagConstraints.HORIZONTAL);
    gb.setInsets(new Insets(0, 0, 0, 0));
    gb.setWeight(100, 0);
    gb.addLast(jlProvidedBy, 2, 1);
    gb.setWeight(0, 0);
    gb.setFill(GridBagConstraints.NONE);
    gb.setAnchor(GridBagConstraints.NORTHEAST);
    gb.setInsets(new Insets(3, 3, 3, 3));
    gb.setAnchor(GridBagConstraints.NORTHWEST);
    gb.setFill(GridBagConstraints.HORIZONTAL);
    gb.setInsets(new Insets(0, 0, 0, 0));
    gb.setWeight(100, 0);
    gb.setWeight(0, 100);
    gb.addLast(tfProvidedBy, 2, 1);

    gb.setWeight(0, 0);
    gb.addLast(jlProvidedTo, 2, 1);
    gb.addLast(tfProvidedTo, 2, 1);

    gb.setAnchor(GridBagConstraints.SOUTHWEST);
    gb.setWeight(100, 100);
    gb.addLast(tfCopyright, 2, 1);

    mDBInfo = gb;


    // Dialog level: the logo, the info container and the hidden scroll pane each take a full row
    // and stretch both ways.
    setFill(GridBagConstraints.BOTH);
    setAnchor(GridBagConstraints.NORTH);
    setWeight(100, 100);
    setInsets(new Insets(3, 3, 3, 3));

    addLast(mLogo);

    // The first row holds the database panel with the version label to its right, and the contact
    // note spans two columns below. This panel's size is later copied to the scroll pane, so
    // swapping the two keeps the layout steady.
    mContainerPanel = new GBPanel();
    mContainerPanel.setFill(GridBagConstraints.HORIZONTAL);
    mContainerPanel.setAnchor(GridBagConstraints.WEST);
    mContainerPanel.setWeight(100, 0);
    mContainerPanel.setInsets(new Insets(5, 3, 3, 3));
    mContainerPanel.addNext(mDBInfo);
    mContainerPanel.setAnchor(GridBagConstraints.NORTHEAST);
    mContainerPanel.setWeight(0, 0);
    mContainerPanel.addLast(mSISVersion);
    JTextArea wrappingText = new JTextArea("Note: If any of the above " +
                                           "information is not correct or if the " +
                                           "text is illegible, please e-mail " +
                                           "Example Imaging Inc. at info@imaging.example.");
    wrappingText.setLineWrap(true);
    wrappingText.setBackground(super.getBackground());
    wrappingText.setEditable(false);
    wrappingText.setWrapStyleWord(true);
    wrappingText.setFont(new Font("Arial", Font.BOLD, 12));
    mContainerPanel.addNext(wrappingText, 2, 1);
    addLast(mContainerPanel);
    // The scroll pane is added hidden in the same column, so the shift-click handler only has to
    // toggle visibility between it and mContainerPanel.
    mScrollEE.setVisible(false);
    addLast(mScrollEE);

    // Close sits alone at the right edge without stretching, and Enter triggers it as the default
    // button.
    setWeight(0, 0);
    setFill(GridBagConstraints.NONE);
    setAnchor(GridBagConstraints.EAST);
    addLast(mClose);
    getRootPane().setDefaultButton(mClose);
  }


  /**
   * Holds the running scroll thread, if any, so a repeated shift-click and dispose can interrupt
   * it.
   */
  private ScrollThread mScrollThread = null;

  /**
   * Defines the behavior of the components of the AboutDialog.
   */
  protected void createListeners() {
    addComponentListener(
        new ComponentAdapter() {
          // Every resize is answered by setting the size back to 480 by 451, which keeps the
          // dialog at a fixed size.
          public void componentResized(ComponentEvent ce) {
            setSize(cImageWidth + 30, cImageHeight + 200);
          }
        }
    );
    // A mouse release on the root pane itself closes the dialog.
    getRootPane().addMouseListener(
        new MouseAdapter() {
          public void mouseReleased(MouseEvent me) {
            dispose();
          }
        }
    );
    mClose.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            dispose();
          }
        }
    );
    // Hot Key
    mLogo.addMouseListener(
        new MouseAdapter() {
          public void mouseReleased(MouseEvent me) {
            // The region covers x from 161 up to 212 and y from 20 up to 139 of the logo. A
            // release there with Shift held starts the scroller; every other release on the logo
            // closes the dialog.
            if (new Rectangle(161, 20, 52, 120).contains(me.getPoint())) {
              if (me.isShiftDown()) {
                // Show Easter Egg
                mScrollEE.setPreferredSize(mContainerPanel.getSize());
                mScrollEE.setMinimumSize(mContainerPanel.getSize());
                mContainerPanel.setVisible(false);
                mScrollEE.setVisible(true);
                // An earlier thread is interrupted before it is replaced by a new one built with
                // the pane and the value 75.
                if (mScrollThread != null) {
                  mScrollThread.interrupt();
                }
                mScrollThread = new ScrollThread(mScrollEE, 75);
                mScrollThread.start();
              }
              else if (me.isControlDown()) {
                dispose();
              }
              else {
                dispose();
              }
            }
            else {
              dispose();
            }
          }
        }
    );
  }


  /**
   * Disposes the window.
   */
  public void dispose() {
    // The scroll thread is signalled to stop once the window is released.
    super.dispose();
    if (this.mScrollThread != null) {
      this.mScrollThread.interrupt();
    }
  }


  /**
   * Finalizes the window...
   */
  public void finalize() {
    // Sends the same interrupt as dispose, for a dialog that is garbage collected without being
    // disposed.
    if (this.mScrollThread != null) {
      this.mScrollThread.interrupt();
    }
  }
}

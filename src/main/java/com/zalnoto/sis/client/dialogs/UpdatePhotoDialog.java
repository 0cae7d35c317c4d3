/*
 * A dialog for choosing a student's photo from two server-supplied file listings, previewing the
 * choice and applying it to the current student. refreshLists fetches the listing as a two-row
 * array (row 0 preferred, row 1 alternate), fills both lists and selects the entry equal to
 * mPhoto. Selecting a row sets mPhoto and starts a LoadImageThread that paints the preview into
 * mPreview. Import, Digital Camera and Paste each get an image, ask for a file name, save it into
 * the preferred directory, then set mPhoto and refresh. While shown, a polling thread keeps the
 * Paste button in step with the clipboard, and a "Photo" property listener follows photo changes
 * made elsewhere.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.AlreadyCheckedOutException;
import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.LoadImageThread;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.ResourceManager;
import com.zalnoto.util.dialogs.GBDialog;
import com.zalnoto.util.panels.GBPanel;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class UpdatePhotoDialog extends GBDialog implements PropertyChangeListener {

	/**
	  * The width of the image preview's <code>LoadImageThread</code>.
	  */
	private static final int cPreviewWidth     = 152;
	/** The height of the image preview's <code>LoadImageThread</code>. */
	private static final int cPreviewHeight    = 205;

	/** The image displayed when the current photo is in neither listing. */
	private static Image sNotFoundImage=Jimi.getImage(ResourceManager.getDefaultRM().getResourceURL("images/sis/notfound.jpg"));

	/** The <code>SISClient</code> that is this panel's main application. */
	private SISClient mClient;

	/** The <code>JList</code> showing the preferred photo file selection. */
	private JList       mFileListing          =null;
	/** The <code>JList</code> showing the alternate photo file selection. */
	private JList       mAlternateFileListing =null;
	/** The <code>JButton</code> to accept the current settings. */
	private JButton     mOk                   =null;
	/** The <code>JButton</code> to cancel this dialog. */
	private JButton     mCancel               =null;
	/** The <code>JButton</code> to initiate the TWAIN capture. */
	private JButton     mTwain                =null;
	/** The <code>JLabel</code> to show the selected photo. */
	private JLabel      mPreview              =null;
	/** The photo list, shared by refreshLists(). */
	private String[][]  mPhotoListing         =null;
	/** The <code>LoadImageThread</code> object that creates the preview. */
	private LoadImageThread mPreviewThread    =null;

	/** The result code that tells whether this dialog was canceled, or the 
	  * action was accepted.
	  */
	private boolean mCanceled=false;
	/**
	 * True only after Close was pressed; Apply resets it to false.
	 */
	public boolean wasCanceled() { return mCanceled; }

	/** The current photo that the dialog should be showing. */
	private String mPhoto="";
	public String getPhoto () { return mPhoto; }
	/**
	 * Besides storing the name, reloads both listings from the server and reselects the matching
	 * row, or shows the not-found image.
	 */
	public void setPhoto (String photo) { mPhoto=photo; refreshLists(); }

	/**
	 * Row index within whichever list mPreferredSelected names; -1 when mPhoto is in neither
	 * listing.
	 */
	private int mPreSelectedIndex=0;

	/** The <code>JButton</code> to import photos. */
	private JButton mImportPhoto=null;

	/** Flag that tells whether the preferred list is selected. */
	private boolean mPreferredSelected;

	/** The <code>JButton</code> to paste an image from the clipboard. */
	private JButton mPaste=null;
	/**
	 * Clipboard polling thread; startPasteCheck replaces it on each showing and dispose interrupts
	 * it.
	 */
	private Thread  mPasteCheckThread;

	/** A flag that specifies whether this object is a property change listener
	  * on the student info's picture, to listen for photo changes.
	  */
	private boolean mIsListener=false;

	/**
	  * The constructor for UpdatePhotoDialog. Creates a dialog to update
	  * the current student's photo.
	  */
	public UpdatePhotoDialog (SISClient client, String filename) {
		super(client, "Update Photo", false);
		mClient=client;
		structure();
		// With a null filename mPhoto stays empty and the lists stay unfilled until setPhoto or
		// another refresh runs.
		if ( filename!=null ) {
			mPhoto=filename;
			refreshLists();
		}
		setResizable(false);
		pack();
	}

	protected void doInit () {
		mFileListing         =new JList ();
		mAlternateFileListing=new JList ();
		mOk                  =new JButton("Apply");
		mCancel              =new JButton("Close");
		mTwain               =new JButton("Digital Camera");
		mImportPhoto         =new JButton("Import");
		mPaste               =new JButton("Paste");
		mPreview             =new JLabel();

		// The file name is drawn below the icon with no gap here; each completed() callback later
		// widens the gap so the text stays at a fixed height.
		mPreview.setVerticalAlignment(SwingConstants.TOP);
		mPreview.setVerticalTextPosition(SwingConstants.BOTTOM);
		mPreview.setHorizontalTextPosition(SwingConstants.CENTER);
		mPreview.setFont(new Font ("Arial", Font.PLAIN, 11));
		mPreview.setIconTextGap(0);

		mFileListing.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mAlternateFileListing.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Pressing Enter triggers Apply.
		getRootPane().setDefaultButton(mOk);
	}

	protected void makeLayout () {
		setFill(GridBagConstraints.NONE);
		setInsets(new Insets(3, 3, 3, 3));
		setAnchor(GridBagConstraints.NORTH);
		setWeight(0, 0);

		// The extra 22 pixels of height leave room for the file-name text beneath the icon.
		mPreview.setPreferredSize(new Dimension(cPreviewWidth+2, cPreviewHeight+22));

		GBPanel previewBorderPanel=new GBPanel();
		previewBorderPanel.setBorder(BorderFactory.createEtchedBorder());
		previewBorderPanel.setWeight(0, 0);
		previewBorderPanel.setFill(GridBagConstraints.NONE);
		previewBorderPanel.setAnchor(GridBagConstraints.NORTH);
		previewBorderPanel.addLast(mPreview);

		GBPanel photoPanel=new GBPanel();
		photoPanel.setWeight(0, 100);
		photoPanel.setAnchor(GridBagConstraints.NORTH);
		photoPanel.setFill(GridBagConstraints.NONE);
		photoPanel.addLast(previewBorderPanel);

		// Everything added below the preview is anchored to the bottom of the panel and stretched
		// to full width.
		photoPanel.setAnchor(GridBagConstraints.SOUTH);
		photoPanel.setFill(GridBagConstraints.HORIZONTAL);
		photoPanel.setWeight(100, 0);
		photoPanel.addLast(mImportPhoto);
		photoPanel.addLast(mTwain);
		photoPanel.addLast(mPaste);
		photoPanel.addLast(mOk);

		photoPanel.setWeight(100, 0);
		photoPanel.addLast(mCancel);

		setAnchor(GridBagConstraints.NORTHWEST);
		setInsets(new Insets(0, 3, 0, 3));
		addNext(new JLabel("Preferred:", SwingConstants.LEFT));
		setWeight(0, 100);
		setFill(GridBagConstraints.VERTICAL);

		addLast(photoPanel, 1, 6);
		// If either directory lookup fails, the directory fields and both list panes are left out
		// of the layout entirely, since they are added inside this block.
		try {
			// A borderless, read-only text field shows the directory path.
			JTextField label=new JTextField(mClient.getSession().getGeneralManager().getPreferredDirectory());
			label.setEditable(false);
			label.setBorder(null);
	
			addLast(label);
			JScrollPane preferredPane=new JScrollPane(mFileListing);
			preferredPane.setPreferredSize(new Dimension (220, 153));
			setInsets(new Insets(0, 3, 3, 3));
			addLast(preferredPane);

			setInsets(new Insets(3, 3, 0, 3));
			addLast(new JLabel("Alternate:", SwingConstants.LEFT));
			label=new JTextField(mClient.getSession().getGeneralManager().getSecondaryDirectory());
			label.setEditable(false);
			label.setBorder(null);
			setInsets(new Insets(0, 3, 0, 3));
			addLast(label);
			JScrollPane alternatePane=new JScrollPane(mAlternateFileListing);
			alternatePane.setPreferredSize(new Dimension (220, 153));
			setInsets(new Insets(0, 3, 3, 3));
			addLast(alternatePane);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Interrupts any earlier poller first, so only one thread checks the clipboard after repeated
	 * showings.
	 */
	private void startPasteCheck () {
		if ( mPasteCheckThread!=null )
			mPasteCheckThread.interrupt();
		mPasteCheckThread=new Thread() {
			// Both fields are shared between the poller and the event-thread runnable: state is
			// the last enabled value applied, and pending blocks a second update from being queued
			// before the first has run.
			public boolean state=mPaste.isEnabled();
			public boolean pending;

			public void run() {
				try {
					while ( true ) {
						if (!pending) {
							final boolean avail=PLUtilities.isImageAvailableOnClipboard();
							// Only a change in availability is pushed to the button, and the
							// change is applied on the event thread.
							if ( state!=avail ) {
								pending=true;
								SwingUtilities.invokeLater(new Runnable () {
									public void run() {
										mPaste.setEnabled(avail);
										state=avail;
										pending=false;
									}
								});
							}
						}
						// Polls every 200 ms; an interrupt during the sleep ends the loop and the
						// thread.
						sleep(200);
					}
				}
				catch (InterruptedException e) { }
			}
		};
		mPasteCheckThread.start();
	}

	protected void createListeners () {
		// Selecting a preferred row clears the alternate selection; the resulting alternate event
		// is ignored because that list's selection is then empty.
		mFileListing.addListSelectionListener(new ListSelectionListener () {
			public void valueChanged (ListSelectionEvent event) {
				if ( !mFileListing.isSelectionEmpty() ) {
					mAlternateFileListing.clearSelection();
					int selectedIndex=mFileListing.getSelectedIndex();
					try {
						// Returns without touching mPhoto when the preferred listing is null or
						// empty.
						if ( mPhotoListing[0]== null || mPhotoListing[0].length==0 )
							return;
						// The row index maps straight into the array given to setListData, so it
						// names the selected file.
						mPhoto=mPhotoListing[0][selectedIndex];
						URL photoURL=mClient.getSession().getGeneralManager().getPhotoURL(mPhoto);
						// Interrupts a preview load that is still running before a load for the
						// new selection starts.
						if ( mPreviewThread!=null && mPreviewThread.isAlive() )
							mPreviewThread.interrupt();
						mPreviewThread=new LoadImageThread(photoURL, mPreview, new Dimension (cPreviewWidth, cPreviewHeight), true) {
							public void completed() {
								// Set the preview label's text and icon
								mPreview.setText(mPhoto);
								ImageIcon icon=new ImageIcon(getImage());
								mPreview.setIcon(icon);
								// Icon plus gap always equals cPreviewHeight, so the caption stays
								// at one height; for example, a 180-pixel-high icon gets a gap of
								// 25.
								mPreview.setIconTextGap(cPreviewHeight-icon.getIconHeight());
							}
						};
						mPreviewThread.start();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Mirrors the preferred-list handler but reads row 1 of the listing and clears the
		// preferred selection.
		mAlternateFileListing.addListSelectionListener(new ListSelectionListener () {
			public void valueChanged (ListSelectionEvent event) {
				if ( !mAlternateFileListing.isSelectionEmpty() ) {
					mFileListing.clearSelection();
					int selectedIndex=mAlternateFileListing.getSelectedIndex();
					try {
						if ( mPhotoListing[1]==null || mPhotoListing[1].length==0 )
							return;
						mPhoto=mPhotoListing[1][selectedIndex];
						URL photoURL=mClient.getSession().getGeneralManager().getPhotoURL(mPhoto);
						if ( mPreviewThread!=null && mPreviewThread.isAlive() )
							mPreviewThread.interrupt();
						mPreviewThread=new LoadImageThread(photoURL, mPreview, new Dimension (cPreviewWidth, cPreviewHeight), true) {
							public void completed() {
								// Set the preview label's text and icon
								mPreview.setText(mPhoto);
								ImageIcon icon=new ImageIcon(getImage());
								mPreview.setIcon(icon);
								mPreview.setIconTextGap(cPreviewHeight-icon.getIconHeight());
							}
						};
						mPreviewThread.start();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Apply leaves the dialog open; every failure here is only printed to the console.
		mOk.addActionListener(new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				mCanceled=false;
				Object current=mClient.getStudentIterator().current();
				Session session=mClient.getSession();
				Object identity=session.getIdentity();
				// Records whether this click did the checkout, so that only in that case is the
				// student checked back in afterwards.
				boolean wasntCheckedOut=false;
				try {
					Student student=null;
					if ( !mClient.getCurrentStudent().isCheckedOut() )
					{
						wasntCheckedOut=true;
						// Checks out the iterator's current object under this session's identity
						// before the screen copy is changed.
						session.getStudentManager().checkout(current, identity);
						student=mClient.getScreenStudent();
						student.setCheckedOut(true);
					}
					else
					{
						student=mClient.getScreenStudent();
						student.setCheckedOut(true);
					}
					// The photo set here is whatever mPhoto holds, which may be a name that is in
					// neither listing.
					student.setPhoto(getPhoto());
					if ( wasntCheckedOut ) { // If the student was originally not checked out, check it back in here
                        session.getStudentManager().checkin(student, identity);
                        // After check-in the client reloads the student; when it was already
                        // checked out, the edited screen copy becomes the current student instead.
                        mClient.refreshCurrentStudent();
					} else
						mClient.setCurrentStudent(student);
				} catch (AlreadyCheckedOutException e) {
					e.printStackTrace();
				} catch (NotCheckedOutException e) {
					e.printStackTrace();
				} catch (DoesNotExistException e) {
					e.printStackTrace();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

		mCancel.addActionListener(new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				mCanceled=true;
				// Only hides the dialog; it is not disposed, so it can be shown again.
				setVisible(false);
			}
		});

		// Runs on the event thread: pick a file, edit it in TwainDialog, then save it under a new
		// name in the preferred directory.
		mImportPhoto.addActionListener(new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				FileDialog dialog=new FileDialog(mClient);
				dialog.setMode(FileDialog.LOAD);
				dialog.show();
				String name=dialog.getFile();
				// getFile returns null when the file dialog is cancelled.
				if ( name==null )
					return;
				String dir=dialog.getDirectory();
				File file=new File(dir, name);
				if ( !file.exists() )
					return;

				Image image=Jimi.getImage(file.toString());

				// The main window is hidden while TwainDialog is shown and restored after show()
				// returns.
				mClient.setVisible(false);
				TwainDialog tDialog=new TwainDialog(mClient, image);
				tDialog.show();
				mClient.setVisible(true);
				
				Image i=tDialog.getImage();
				// A null image from TwainDialog ends the import without saving.
				if ( i==null )
					return;

				name="";
				// Prompts again while the answer is empty; Cancel returns null and ends the
				// import. The suggested name is the current student's id plus ".jpg", e.g.
				// "1042.jpg".
				while ( name.equals("") ) {
					name=(String)JOptionPane.showInputDialog(mClient, "Enter the name of the image file:", 
						"Save Digital Camera Image", JOptionPane.PLAIN_MESSAGE, null, null, 
						mClient.getCurrentStudent().getId()+".jpg");
					if ( name==null )
						return;
				}
				name=PLUtilities.ensureDefaultExtension(name, ".jpg");

				try {
					file=new File(mClient.getSession().getGeneralManager().getPreferredDirectory(), name);
					// Gives up unless the user confirms overwriting an existing file of the same
					// name.
					if ( file.exists() && (JOptionPane.showConfirmDialog(mClient, "Warning! This will overwrite the existing file! Are you sure you want to do this?", 
																		 "File Exists", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) )
						return;
					Jimi.putImage(i, file.toString());
				}
				catch (JimiException e) {
					e.printStackTrace();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// The saved name becomes the current photo, and the refresh selects it in the
				// preferred list, which loads its preview.
				mPhoto=name;
				refreshLists();
			}
		});

		mTwain.addActionListener(new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				// The capture, naming and saving run on a new thread rather than the event thread.
				new Thread () {
					public void run() {
						mClient.setVisible(false);
						TwainDialog tDialog=new TwainDialog(mClient, null);
						tDialog.show();
						mClient.setVisible(true);
						Image i=tDialog.getImage();
						// The capture dialog is disposed once its image has been read.
						tDialog.dispose();
						if ( i==null )
							return;
						String name="";
						while ( name.equals("") ) {
							name=(String)JOptionPane.showInputDialog(mClient, "Enter the name of the image file:", 
								"Save Digital Camera Image", JOptionPane.PLAIN_MESSAGE, null, null, 
								mClient.getCurrentStudent().getId()+".jpg");
							if ( name==null )
								return;
						}
						name=PLUtilities.ensureDefaultExtension(name, ".jpg");
						try {
							File file=new File(mClient.getSession().getGeneralManager().getPreferredDirectory(), name);
							if ( file.exists() && (JOptionPane.showConfirmDialog(mClient, "Warning! This will overwrite the existing file! Are you sure you want to do this?", 
																				"File Exists", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) )
								return;
							Jimi.putImage(i, file.toString());
						}
						catch (JimiException e) {
							e.printStackTrace();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						mPhoto=name;
						refreshLists();
					}
				}.start();
			}
		});

		mPaste.addActionListener(new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				// Does nothing when the clipboard holds no image at this moment.
				if (!PLUtilities.isImageAvailableOnClipboard())
					return;
				new Thread() {
					public void run() {
						String name="";
						while ( name.equals("") ) {
							name=(String)JOptionPane.showInputDialog(mClient, "Enter the name of the image file:", 
								"Paste Image", JOptionPane.PLAIN_MESSAGE, null, null, 
								mClient.getCurrentStudent().getId()+".jpg");
							if ( name==null )
								return;
						}
						name=PLUtilities.ensureDefaultExtension(name, ".jpg");

						// The clipboard is read again after the name prompt; if it no longer holds
						// an image, nothing is saved.
						Image image=PLUtilities.getImageFromClipboard();
						if ( image==null )
							return;

						try {
							File file=new File(mClient.getSession().getGeneralManager().getPreferredDirectory(), name);
							if ( file.exists() && (JOptionPane.showConfirmDialog(mClient, "Warning! This will overwrite the existing file! Are you sure you want to do this?", 
																				 "File Exists", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) )
								return;
							Jimi.putImage(image, file.toString());
						}
						catch (JimiException e) {
							e.printStackTrace();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						mPhoto=name;
						refreshLists();
					}
				}.start();
			}
		});
	}

	/** Refreshes the lists. This should be called after photos have been
	  * added or removed in order for the listings to be up to date.
	  */
	protected void refreshLists () {
		try {
			// Row 0 lists the preferred directory and row 1 the alternate one.
			mPhotoListing=mClient.getSession().getGeneralManager().getPhotosListing();
			mPreSelectedIndex=-1;
			mPreferredSelected=false;
			// The search has no break, so when a name appears twice in one listing the last match
			// wins.
			if ( mPhotoListing[0]!=null ) {
				// Select the photo automatically
				for (int i=0; i<mPhotoListing[0].length; i++)
				{
					if ( (mPhoto!=null) && mPhoto.equals(mPhotoListing[0][i]) ) {
						mPreSelectedIndex=i;
						mPreferredSelected=true;
					}
				}
				mFileListing.setListData(mPhotoListing[0]);
			}
			if ( mPhotoListing[1] != null ) {
				// The alternate listing is searched only when the preferred one had no match, so a
				// name found in both selects the preferred row.
				if ( !mPreferredSelected ) {
					// If the photo hasn't been selected yet, try the alternates
					for (int i=0; i<mPhotoListing[1].length; i++)
					{
						if ( ((mPhoto!=null) && mPhoto.equals(mPhotoListing[1][i])) ) {
							mPreSelectedIndex=i;
							mPreferredSelected=false;
						}
					}
				}
				mAlternateFileListing.setListData(mPhotoListing[1]);
			}
			// Selection happens only after both setListData calls, since replacing a list's data
			// resets its selection; setting the index fires the list listener, which loads the
			// preview.
			if ( mPreSelectedIndex!=-1 ) {
				if ( mPreferredSelected ) {
					mFileListing.setSelectedIndex(mPreSelectedIndex);
					mFileListing.ensureIndexIsVisible(mPreSelectedIndex);
				} else {
					mAlternateFileListing.setSelectedIndex(mPreSelectedIndex);
					mAlternateFileListing.ensureIndexIsVisible(mPreSelectedIndex);
				}
			} else {
				// When mPhoto is in neither listing, the not-found image is previewed with mPhoto
				// as its caption.
				if ( mPreviewThread!=null && mPreviewThread.isAlive() )
					mPreviewThread.interrupt();
				mPreviewThread=new LoadImageThread(sNotFoundImage,
												   mPreview, new Dimension (cPreviewWidth, cPreviewHeight), true) {
					public void completed() {
						// Set the preview label's text and icon
						mPreview.setText(mPhoto);
						ImageIcon icon=new ImageIcon(getImage());
						mPreview.setIcon(icon);
						mPreview.setIconTextGap(cPreviewHeight-icon.getIconHeight());
					}
				};
				mPreviewThread.start();
			}
		} catch (RemoteException e) {e.printStackTrace();}
	}

	/**
	 * Stops the clipboard poller before releasing the dialog.
	 */
	public void dispose() {
		if (mPasteCheckThread!=null)
			mPasteCheckThread.interrupt();
		super.dispose();
	}

	/**
	 * Each showing restarts the poller; hiding the dialog does not stop it or remove the listener.
	 */
	public void setVisible (boolean visible) {
		if (visible) {
			startPasteCheck();
			// mIsListener keeps repeated showings from registering this dialog more than once on
			// the picture's "Photo" property.
			if ( !mIsListener ) {
				mIsListener=true;
				mClient.getStudentInfo().getPic().addPropertyChangeListener("Photo", this);
			}
		}
		super.setVisible(visible);
	}

	public void propertyChange (PropertyChangeEvent event) {
		// Photo changes are ignored while the dialog is hidden; the new value is cast to String
		// and reloaded through setPhoto.
		if (isVisible() && "Photo".equals(event.getPropertyName())) {
			setPhoto((String)event.getNewValue());
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
	}
}

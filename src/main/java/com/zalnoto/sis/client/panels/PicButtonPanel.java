/*
 * Shows two buttons under the student photo: Images opens a shared UpdatePhotoDialog loaded with
 * the current student's photo, and Copy fetches that photo from the URL given by the server's
 * general manager and puts it on the system clipboard. The client passed to the constructor
 * supplies the current student, the session and the user's permissions. refreshButtons has to be
 * called to apply the photo-update permission to the Images button.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.Permissions;
import com.zalnoto.sis.client.ClientThread;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.dialogs.UpdatePhotoDialog;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.ResourceManager;
import com.zalnoto.util.panels.GBPanel;

import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Button Panel that appears below the picture except for in Query mode. It contains a Update Photo button (disabled for unauthorized users)
 * , and a copy picture to clipboard button.
 */
public class PicButtonPanel extends GBPanel 
{
	private JButton mUpdateButton = null;
	private JButton mCopyButton = null;
	/**
	 * Created once in doInit and reused on every Images click; setPhoto reloads it with the
	 * current student's photo each time.
	 */
	private UpdatePhotoDialog mUpdatePhotoDlg = null;

	/** Gets the UpdatePhotoDialog
	* @return UpdatePhotoDialog dialog
	*/
	public UpdatePhotoDialog getUpdatePhotoDialog()
	{
		return mUpdatePhotoDlg;
	}
    private SISClient mClient = null;

	/** Constructor
	* @param parent Client
	*/
	public PicButtonPanel(SISClient parent)
	{
		mClient = parent;
		structure();
	}
    protected void doInit()
    {
		mUpdateButton = new JButton("Images");
		mCopyButton = new JButton("Copy");

		// One zero Insets object is shared by both buttons, so neither button has margin padding
		// around its label.
		Insets i = new Insets(0,0,0,0);
		mUpdateButton.setMargin(i);
		mCopyButton.setMargin(i);
		mUpdatePhotoDlg = new UpdatePhotoDialog(mClient, null);
    }
    protected void makeLayout()
    {
        setFill(GridBagConstraints.BOTH);
        setWeight(100,100);

        addNext(mUpdateButton);
        addLast(mCopyButton);
    }
    protected void createListeners()
    {
        mUpdateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
				// Reads the photo of the student current at click time, so the dialog follows
				// record navigation.
				mUpdatePhotoDlg.setPhoto(mClient.getCurrentStudent().getPhoto());
				mUpdatePhotoDlg.setVisible(true);
            }
        });
		mCopyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					String photo = mClient.getCurrentStudent().getPhoto();
					// The remote URL lookup runs in the listener itself, and only the image
					// loading and clipboard work are deferred with invokeLater. A RemoteException
					// here skips both.
					final java.net.URL u = mClient.getSession().getGeneralManager().getPhotoURL(photo);

					SwingUtilities.invokeLater(new Runnable()
					{
						java.net.URL url = u;
						public void run()
						{
							// A null URL ends the copy with no message shown.
							if (url == null)
								return;

							try
							{
								System.out.println(url);
								Image img = null;
								// URLConnection reports -1 when the length is unknown. In that
								// case, as for any negative length, the bundled notfound image is
								// copied instead of the stream.
								if (url.openConnection().getContentLength() >= 0)
								{
									java.io.InputStream is = url.openStream();
									img = com.sun.jimi.core.Jimi.getImage(is, 2);
									is.close();
								}
								else
								{
									img = com.sun.jimi.core.Jimi.getImage(ResourceManager.getDefaultRM().getResourceURL("images/sis/notfound.jpg"));
								}

								// Waits for the image to finish loading before it goes to the
								// clipboard.
								com.sun.jimi.core.util.GraphicsUtils.waitForImage(img);
								PLUtilities.copyImageToClipboard(img);
								JOptionPane.showMessageDialog(mClient, "Image Copied to Clipboard", "Image Copied to Clipboard", JOptionPane.INFORMATION_MESSAGE);
							}
							catch (IOException ex)
							{
								// Stream errors are only printed, and the confirmation dialog is
								// not shown.
								ex.printStackTrace();
							}
						}
					});
				}
				catch (RemoteException ex)
				{
					ex.printStackTrace();
				}
			}
		});
    }
	/** Refreshes Buttons permissions */
	public void refreshButtons()
	{
		Permissions p = mClient.getSession().getUser().getPermissions();
		// Only the Images button depends on permissions; Copy is left enabled for every user.
		mUpdateButton.setEnabled(p.canUpdatePhotos());		
	}
	private class UpdatePhotoThread extends ClientThread
	{
		public UpdatePhotoThread (SISClient parent)
		{
			super(parent);
		}

		public void runUI()
		{
			mUpdatePhotoDlg.setPhoto(getClient().getCurrentStudent().getPhoto());
			mUpdatePhotoDlg.setVisible(true);
		}
	}
}

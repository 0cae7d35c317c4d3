/*
 * Shows the login window, sends the typed username and password to a SessionManager, and on
 * success hides itself while an SISClient window runs with the returned Session. In client mode
 * the manager is found by an RMI registry lookup on the address in the Server field, which is read
 * from and saved back to client.ini. In stand-alone mode the manager comes straight from a local
 * SISServer and the Server row is not shown. Login runs on a worker thread and hands every Swing
 * change back to the event thread. Closing the client logs the session out and brings this window
 * back with reset fields.
 */
package com.zalnoto.sis.client;

import com.zalnoto.io.INIFile;
import com.zalnoto.sis.ECImage;
import com.zalnoto.sis.InvalidLoginException;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.UserNotLoggedInException;
import com.zalnoto.sis.server.SISServer;
import com.zalnoto.util.DeluxeProgressMonitor;
import com.zalnoto.util.GBFrame;
import com.zalnoto.util.ResourceManager;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SISLogin extends GBFrame
{
	//files
	public final static String cIniFilename = "client.ini";
	/**
	 * Loaded through ResourceManager in makeLayout as the 600 by 335 banner at the top of the
	 * window.
	 */
	public final static String cLoginGraphicFilename = "images/sis/SISmain.jpg"; 
	/**
	 * Size given to the lab logo label when support/lablogo.eci yields an image.
	 */
	public static final int cLogoWidth = 415;
    public static final int cLogoHeight = 100;
	
	//gui
	private JTextField		mUsername;
	private JPasswordField	mPassword;
	
	private JTextField    	mServer;
	private JButton			mContinue;
	private JButton			mExit;
	
	//stuff
	private Session			mSession;
	private String			mLab;
    private String			mSchool;
    private String			mPl;
    
    /**
     * Set from the local server in stand-alone mode. In client mode it starts null, is filled by
     * the first successful registry lookup, and is then reused for later logins.
     */
    private SessionManager	mSessionManager;
    private INIFile			mIniFile;
    
    /**
     * Chooses between the local-server path and the RMI path in doInit, makeLayout and the
     * Continue handler.
     */
    private boolean		 	mStandAlone;
    
    /**
     * Starts as an empty label so the layout has a component even when no logo image is available;
     * doInit replaces it when the logo validates.
     */
    private JLabel mLabLogo = new JLabel();
    /**
     * Created on the event thread after a successful login and handed to the SISClient
     * constructor.
     */
    private DeluxeProgressMonitor progress;
    
	public SISLogin()
	{
		super("School Image Software Login");
		setIconImage(new ImageIcon("icon.gif").getImage());
        mStandAlone = false;
		structure();
	}
	
	public SISLogin(SISServer server, String[] schoolInfo)
	{
		super("School Image Software Login");
		setIconImage(new ImageIcon("icon.gif").getImage());
		mStandAlone = true;
		// The manager comes from the in-process server, so no registry lookup or security manager
		// is needed.
		mSessionManager = server.getSessionManager();
		
		mLab = schoolInfo[ 0 ];
        mSchool = schoolInfo[ 1 ];
        mPl = schoolInfo[ 2 ];
        
        // These fields are assigned before structure() because doInit and makeLayout read them.
        structure();
	}
	
	protected void doInit()
	{
        
		getContentPane().setBackground(getBackground());
        
		//Init INI files
		mIniFile = new INIFile();
		// A missing client.ini is created with ServerAddress set to sis so later runs find the
		// section; other read errors are only printed and the defaults below apply.
		try
		{
			mIniFile.open(cIniFilename);
		}
		catch (FileNotFoundException fnfe)
		{
			//write some defaults
			mIniFile.getSection("Login").setKey("ServerAddress", "sis");
			try
			{
				mIniFile.save(cIniFilename);
			}
			catch (IOException ioe1)
			{
				ioe1.printStackTrace();
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		
		mUsername = new JTextField(10);
		mPassword = new JPasswordField(10);
        // When a file named sis.dev exists in the working directory, both fields are prefilled
        // with sis.
        if(new File("sis.dev").exists())
        {
            mUsername.setText("sis");
            mPassword.setText("sis");
        }
		// Falls back to localhost only when the key is absent; on a first run the key was just set
		// to sis above, so the field shows sis.
		mServer = new JTextField(mIniFile.getSection("Login").getKeyValue("ServerAddress", "localhost"));
		mContinue = new JButton("Continue");
		mExit = new JButton("Exit");
		mContinue.setBackground(getBackground());
		mExit.setBackground(getBackground());
		mSession = null;
		// Gives Exit the same size as Continue so the two buttons match.
		mExit.setPreferredSize(mContinue.getPreferredSize());
		
		if(!mStandAlone)
		{
			// Client mode installs an RMI security manager before any Naming.lookup; its
			// checkConnect just defers to the standard check.
			System.setSecurityManager(new RMISecurityManager(){
				public synchronized void checkConnect(String host, int port) {
					super.checkConnect(host, port);
				}
			});
			// Null here forces the first Continue press to look the manager up.
			mSessionManager = null;
		}
		
		try
		{
            // A null image or any exception leaves mLabLogo as the empty label.
            Image img = ECImage.validate(new File("support/lablogo.eci"));
            if(img != null)
            {
                mLabLogo = new JLabel(new ImageIcon(img));
                mLabLogo.setSize(new Dimension(cLogoWidth, cLogoHeight));
            }
		}
		catch(Exception e)
		{
		    //they probably dont have a logo
		}
	}
	
	protected void makeLayout()
	{
        // Rows span six grid columns. The banner takes all six, the login row holds two
        // label-field pairs plus the two buttons, and the info panel below again takes all six.
        setAnchor(GridBagConstraints.NORTH);
        setFill(GridBagConstraints.HORIZONTAL);
        setWeight(0, 0);
        setInsets(new Insets(3, 3, 3, 3));
        
		URL errorURL = ResourceManager.getDefaultRM().getResourceURL(cLoginGraphicFilename);
        JLabel background = new JLabel(new ImageIcon(errorURL));
        background.setSize(new Dimension(600, 335));
        background.setPreferredSize(new Dimension(600, 335));
        addLast(background, 6, 1);
        
        setFill(GridBagConstraints.HORIZONTAL);
        setAnchor(GridBagConstraints.NORTHWEST);
        setWeight(0, 0);
        addNext(new JLabel("Username: ", SwingConstants.RIGHT));
        
        setWeight(100, 0);
        addNext(mUsername);
        
        setWeight(0, 0);
        addNext(new JLabel("Password: ", SwingConstants.RIGHT));
        
        setWeight(100, 0);
        addNext(mPassword);
        
        // Continue gets the horizontal weight and a NORTHEAST anchor, so the two buttons sit
        // together at the right end of the row.
        setFill(GridBagConstraints.NONE);
        setWeight(100, 0);
        setAnchor(GridBagConstraints.NORTHEAST);
        addNext(mContinue);
        
        setWeight(0, 0);
        addLast(mExit);
        
        JLabel label1 = new JLabel("Provided by:");
        JLabel label2 = new JLabel("Provided to:");
        JTextField field1 = new JTextField(mLab);
        field1.setEditable(false);
        field1.setBorder(null);
        field1.setBackground(getBackground());
        JTextField field2 = new JTextField(mSchool);
        field2.setEditable(false);
        field2.setBorder(null);
        field2.setBackground(getBackground());
        JTextField field3 = new JTextField("Copyright " + mPl);
        field3.setEditable(false);
        field3.setBorder(null);
        field3.setBackground(getBackground());
        
        // In this nested panel the lab and school text occupy two columns on the left, while the
        // logo spans four columns and five rows on the right.
        GBPanel giantRedundantPanel = new GBPanel();
        giantRedundantPanel.setAnchor(GridBagConstraints.NORTHWEST);
        giantRedundantPanel.setFill(GridBagConstraints.HORIZONTAL);
        giantRedundantPanel.setInsets(new Insets(0, 3, 0, 0));
        //labels
        giantRedundantPanel.setWeight(100, 0);
        giantRedundantPanel.addNext(label1, 2, 1);
        //logo
        giantRedundantPanel.setWeight(0, 0);
        giantRedundantPanel.setFill(GridBagConstraints.NONE);
        giantRedundantPanel.setAnchor(GridBagConstraints.NORTHEAST);
        giantRedundantPanel.setInsets(new Insets(3, 3, 3, 3));
        giantRedundantPanel.addLast(mLabLogo, 4, 5);
        
        //other text
        giantRedundantPanel.setAnchor(GridBagConstraints.NORTHWEST);
        giantRedundantPanel.setFill(GridBagConstraints.HORIZONTAL);
        giantRedundantPanel.setInsets(new Insets(0, 3, 0, 0));
        giantRedundantPanel.setWeight(100, 0);
        giantRedundantPanel.setWeight(0, 100);
        giantRedundantPanel.addLast(field1, 2, 1);
        giantRedundantPanel.setWeight(0, 0);
        giantRedundantPanel.addLast(label2, 2, 1);
        giantRedundantPanel.addLast(field2, 2, 1);
        
        giantRedundantPanel.setAnchor(GridBagConstraints.SOUTHWEST);
        giantRedundantPanel.setWeight(100, 100);
        giantRedundantPanel.addLast(field3, 2, 1);
        giantRedundantPanel.setBackground(getBackground());
        
        setInsets(new Insets(0, 0, 0, 0));
        setAnchor(GridBagConstraints.NORTHWEST);
        setWeight(100, 100);
        setFill(GridBagConstraints.BOTH);
        
        // BOTH fill with full weight lets this panel absorb any extra window height.
        addLast(giantRedundantPanel, 6, 1);
        
        //server
        if(!mStandAlone)
        {
        	// Added only in client mode, since stand-alone mode never contacts a registry.
        	addNext(new JLabel("Server: ", SwingConstants.RIGHT));
        	addLast(mServer, 2, 1);
        }
		
		//finalize
		getRootPane().setDefaultButton(mContinue);
	}
	
	public void pack()
	{
		super.pack();
	}
	
	protected void createListeners()
	{
        addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                // Any resize snaps the window back to 616 by 505, keeping it at a fixed size.
                setSize(616, 505);
            }
        });
        
		mContinue.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
			    // Disabled until this attempt finishes, so repeated clicks cannot start parallel
			    // logins; each failure path below re-enables it.
			    mContinue.setEnabled(false);
				// The RMI lookup and login call run off the event thread so the window stays
				// responsive while waiting on the network.
				new Thread()
				{
					public void run()
					{
						// the Swing changes go back to the event thread
						Runnable enable = new Runnable()
						{
							public void run()
							{
								mContinue.setEnabled(true);
							}
						};
					    try
						{
							if(mSessionManager == null && !mStandAlone)
							{
							    try
		    					{
									mSessionManager = (SessionManager) Naming.lookup("rmi://" + mServer.getText() + "/session_manager");
		    					}
		    					catch(UnknownHostException uhe)
		    					{
		    					    SwingUtilities.invokeLater(enable);
		    					    System.out.println("Server not found");
		    					}
		    					catch(ConnectException ce)
		    					{
									SwingUtilities.invokeLater(enable);
		    					    System.out.println("The registry server cannot be found");
		    					    ce.printStackTrace();
		    					}
		    					catch(NotBoundException nbe)
		    					{
		    					    SwingUtilities.invokeLater(enable);
		    					    System.out.println("The server did not bind the SM");
		    					}
		    					catch(MalformedURLException mue)
		    					{
		    					    SwingUtilities.invokeLater(enable);
		    					    System.out.println("The server name is not valid");
		    					}
		    					catch(RemoteException re)
		    					{
		    					    re.printStackTrace();
		    					}
							}
							
							//no session manager could be found
							if(mSessionManager == null)
							{
							    SwingUtilities.invokeLater(enable);
							    return;
							}
							
							//Login
							mSession = mSessionManager.login(mUsername.getText(), mPassword.getText());
							// Login succeeded, so the progress monitor (range 0 to 10) and the
							// client frame are built on the event thread.
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									progress = new DeluxeProgressMonitor(SISLogin.this, "Launching SIS", "Launching", 0, 10);
									progress.show();
									//Launch SIS
									launchSIS();
								}
							});
						}
						catch(final InvalidLoginException ile)
						{
							// Wrong credentials restore the button and show the server's message.
							// Only the password is cleared, so the username can be corrected.
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
								    mContinue.setEnabled(true);
								    JOptionPane.showMessageDialog(SISLogin.this, ile.getMessage());
									
									mUsername.requestFocus();
									mPassword.setText("");
								}
							});
						}
						catch(RemoteException re)
						{
						    // Other remote failures during login only re-enable the button and
						    // print the trace.
						    SwingUtilities.invokeLater(enable);
							re.printStackTrace();
						}
					}
				}.start();
			}
		});
		
		mExit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Disposing the frame fires windowClosed, which stand-alone start uses to shut
				// down the local server.
				dispose();
			}
		});
		
		// Each field selects its contents on focus so typing replaces the old value.
		mUsername.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent fe)
			{
				mUsername.selectAll();
			}
		});
		
		mPassword.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent fe)
			{
				mPassword.selectAll();
			}
		});
		
		mServer.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent fe)
			{
				mServer.selectAll();
			}
		});
		
		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent we)
			{
				System.out.println("HELLO");
				// Puts the cursor in Username as soon as the window first appears.
				mUsername.requestFocus();
			}
			
			public void windowClosing(WindowEvent we)
			{
			}
		});
		
		// Removing the Enter binding from the three fields' keymaps keeps them from handling Enter
		// themselves, leaving it to the default button set in makeLayout.
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		mUsername.getKeymap().removeKeyStrokeBinding(enter);
		mPassword.getKeymap().removeKeyStrokeBinding(enter);
		mServer.getKeymap().removeKeyStrokeBinding(enter);
	}
	
	/**
	 * Runs on the event thread after a successful login. Continue stays disabled while the client
	 * window is open and is re-enabled only when it closes.
	 */
	private void launchSIS()
	{
		final JFrame client = new SISClient(mSession, progress);
		
		// When the client closes, the session is logged out, the fields are reset (prefilled again
		// if sis.dev exists) and this window reappears. Logout failures are printed and do not
		// stop the reset.
		client.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
			    try
				{
					mSessionManager.logout(mSession);
				}
				catch(RemoteException re)
				{
					re.printStackTrace();				    
				}
				catch(UserNotLoggedInException re)
				{
					re.printStackTrace();				    					
				}
				mSession = null;
				if(new File("sis.dev").exists())
		        {
		            mPassword.setText("sis");
					mUsername.setText("sis");
		        }
		        else
		        {
		            mPassword.setText("");
					mUsername.setText("");
		        }
				setVisible(true);
				mContinue.setEnabled(true);
			}
		});
		
		// Saved only after a successful login, so client.ini keeps the last server address that
		// worked.
		mIniFile.getSection("Login").setKey("ServerAddress", mServer.getText());
		try
		{
			mIniFile.save(cIniFilename);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		client.pack();
		// The login window is hidden, not disposed, so it can be shown again when the client
		// closes.
		setVisible(false);
		client.setVisible(true);
	}
	
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}
}

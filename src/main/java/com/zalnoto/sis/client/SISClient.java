/*
 * Main window of the student information client: it shows one student at a time from a sorted list
 * of student identities that the session's student manager returns. The constructor builds the
 * panels through structure() and restores the tagged identities from tagged.lst. It then loads the
 * list and the student under its iterator, and starts a thread that checks reminders every minute.
 * refreshStudentList and refreshCurrentStudent keep the iterator, the cache, the scroll buttons
 * and the info panel in step. dispose writes the tags back and stops the reminder thread.
 */
package com.zalnoto.sis.client;

import com.zalnoto.io.INIFile;
import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.Field;
import com.zalnoto.sis.IdentityList;
import com.zalnoto.sis.IdentityListIterator;
import com.zalnoto.sis.ManageableCache;
import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.User;
import com.zalnoto.sis.client.dialogs.BackupReminderDialog;
import com.zalnoto.sis.client.dialogs.UpgradeReminderDialog;
import com.zalnoto.sis.client.panels.AddButtonPanel;
import com.zalnoto.sis.client.panels.EditButtonPanel;
import com.zalnoto.sis.client.panels.MainButtonPanel;
import com.zalnoto.sis.client.panels.QueryButtonPanel;
import com.zalnoto.sis.client.panels.StudentInfoPanel;
import com.zalnoto.util.DeluxeProgressMonitor;
import com.zalnoto.util.GBFrame;
import com.zalnoto.util.GlobalProperties;

import java.awt.GridBagConstraints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class SISClient extends GBFrame
{
  /**
   * Opened by doInit from the working directory; if it is missing, an empty one is saved under
   * this name.
   */
  public static final String cIniFilename = "config.ini";

  private static final int width = 640;
  private static final int height = 433;

  private INIFile mIniFile;
  /**
   * Set when hiding the frame also hid the update-photo dialog, so that showing the frame again
   * reopens it.
   */
  private boolean mShowUPD = false;
  /**
   * Runs handleReminders in a loop with a one-minute sleep, and ends when dispose interrupts it.
   */
  private Thread mBackupReminderThread;

// Subcomponents
  private MainButtonPanel mMainBar;
  private StudentInfoPanel mStudentInfo;
  private QueryButtonPanel mQueryBar;
  private EditButtonPanel mEditBar;
  private AddButtonPanel mAddBar;

  public MainButtonPanel getMainBar() {return mMainBar;}

  public StudentInfoPanel getStudentInfo() {return mStudentInfo;}

  public QueryButtonPanel getQueryBar() {return mQueryBar;}

  public EditButtonPanel getEditBar() {return mEditBar;}

  public AddButtonPanel getAddBar() {return mAddBar;}

  public Session getSession() {return mSession;}

  public IdentityList getStudentList() {return mStudentList;}

  public IdentityListIterator getStudentIterator() {return mStudentIterator;}
  
  /**
   * Holds student identities, not Student objects. add does not check for duplicates, so tagging
   * twice stores the identity twice, and a single remove drops only the first copy.
   */
  protected LinkedList mTaggedStudents = new LinkedList();
  public LinkedList getTaggedStudents() {return mTaggedStudents;}
  /**
   * Each of the three tag methods does nothing (or returns false) when no student is loaded.
   */
  public void addCurrentStudentTagged()
  {
  	if(mCurrentStudent != null) mTaggedStudents.add(mCurrentStudent.getIdentity());
  }
  public void removeCurrentStudentTagged()
  {
  	if(mCurrentStudent != null) mTaggedStudents.remove(mCurrentStudent.getIdentity());
  }
  public boolean isCurrentStudentTagged()
  {
  	if(mCurrentStudent != null) return mTaggedStudents.contains(mCurrentStudent.getIdentity());
  	else return false;
  }
  /** The tagged students themselves, fetched by the identities the main window tags. */
  public LinkedList getTaggedStudentRecords()
  {
  	// A fetch that fails is printed and skipped, so the result can be shorter than the tag list.
  	LinkedList students = new LinkedList();
  	for (int i = 0; i < mTaggedStudents.size(); i++)
  	{
  		try { students.add(mSession.getStudentManager().get(mTaggedStudents.get(i), mSession.getIdentity())); }
  		catch (Exception e) { e.printStackTrace(); }
  	}
  	return students;
  }

// Listings
  private Session mSession;

  private IdentityList mStudentList;
  private IdentityListIterator mStudentIterator;
  private Integer mSortIndex; // Student.STUDENTNUMBER, STAMP, etc.
  private boolean mAscending;
  private Student mCurrentStudent;

  /**
   * Largest number of entries the student cache keeps.
   */
  private static final int cMaxSize = 5;


  private ManageableCache mStudentCache;
  private DeluxeProgressMonitor mProgressMonitor;

  public Integer getSortIndex()
  {
  	return mSortIndex;
  }

  /**
   * The value is also stored on the session's User, which doInit reads the starting sort settings
   * from.
   */
  public void setSortIndex(Integer index)
  {
  	mSortIndex = index;
  	mSession.getUser().setSortIndex(index);
  }

  public boolean isAscending()
  {
  	return mAscending;
  }

  public void setAscending(boolean asc)
  {
  	mAscending = asc;
  	mSession.getUser().setSortAscending(asc);
  }

  public synchronized Student getCurrentStudent()
  {
    return mCurrentStudent;
  }

  /**
   * Besides storing the student, this fills the info panel and updates the scroll buttons, so it
   * needs the panels already built.
   */
  public synchronized void setCurrentStudent(Student student)
  {
    mCurrentStudent = student;
    mStudentInfo.populateThis(mCurrentStudent);
    mMainBar.updateScrollButtons();
  }

  /**
   * Builds a new Student from what is on screen, keeping the loaded student's stamp and version.
   * If NotCheckedOutException is thrown, the partly filled student is still returned.
   */
  public synchronized Student getScreenStudent()
  {
    Student stud = new Student();
    try
    {
      stud.setStamp(mCurrentStudent.getStamp());
      stud.setVersion(mCurrentStudent.getVersion());
      mStudentInfo.populateStudent(stud);
    }
    catch (NotCheckedOutException e)
    {
      e.printStackTrace();
    }
    return stud;
  }

  public ManageableCache getStudentCache()
  {
    return mStudentCache;
  }


  /**
   * Constructor for SISClient
   */
  public SISClient(Session session, DeluxeProgressMonitor progressMonitor)
  {
    try
    {
      // Element 1 of the database info array becomes the window title.
      setTitle(session.getGeneralManager().getDBInfo()[1]);
      // printed templates find their data fields among the server's field names, as the builder's do
      Field.setSISFields(session.getGeneralManager().getFieldNames());
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    // The icon file is looked up relative to the working directory.
    this.setIconImage(new ImageIcon("icon.gif").getImage());
    mSession = session;
    mProgressMonitor = progressMonitor;
    mProgressMonitor.stepProgress();
    mProgressMonitor.setNote("Building main screen...");
    structure();
    // This relies on structure() having created the panels and read the sort settings, because
    // this call and the list refresh below use them.
    mStudentInfo.setEditable(false);
    
    //Read tagged students in
		try
		{
			// Each line must hold one integer identity, as written by dispose. A missing or
			// unreadable file just leaves the tag list empty.
			BufferedReader reader = new BufferedReader(new FileReader((new File("tagged.lst")).toString()));
			while(reader.ready())
			{
				String line = reader.readLine().trim();
				mTaggedStudents.add(new Integer(line));
			}
			reader.close();
		} 
		catch (FileNotFoundException e1){}
		catch (IOException e1){}
    
    mProgressMonitor.stepProgress();
    mProgressMonitor.setNote("Refreshing student list...");
    refreshStudentList();
    mProgressMonitor.stepProgress();
    mProgressMonitor.setNote("Refreshing current student...");
    refreshCurrentStudent();
    // Closing is handled by the window listener from createListeners, which asks before logging
    // out or leaves the current mode instead.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    GlobalProperties.getDefaultGlobalProperties().setMainFrame(this);
    System.gc();
    
    //Check for backup and upgrades once a minute
		mBackupReminderThread = new Thread()
		{
			public void run()
			{
				try
				{
					while(true)
					{
						handleReminders();
						sleep(60000); //60 secs
					}
				}catch(InterruptedException e){}
			}
		};
		mBackupReminderThread.start();

    getMainBar().setEnabled(true);
    getStudentInfo().getPicButtons().refreshButtons();
    getStudentInfo().getTabs().refreshTabs();
    refreshStudentList();
    refreshCurrentStudent();
  }

  /* (non-Javadoc)
   * @see com.zalnoto.util.GBFrame#doInit()
   */
  protected void doInit()
  {
  	// A missing config file is created by saving the empty INIFile.
  	mIniFile = new INIFile();
  	try
		{
			mIniFile.open(cIniFilename);
		}
		catch (FileNotFoundException e)
		{
	  	try
			{
				mIniFile.save(cIniFilename);
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
    mProgressMonitor.stepProgress();
    mProgressMonitor.setNote("Building student cache...");
    
    
    // Fetches through the same student manager and identity that the list uses, keeping at most
    // cMaxSize entries.
    mStudentCache = new ManageableCache(mSession.getStudentManager(), cMaxSize, mSession.getIdentity());
// The top panel: display buttons
    mProgressMonitor.stepProgress();
    mProgressMonitor.setNote("Building main buttons...");
    mMainBar = new MainButtonPanel(this);
// The left panel: display information

    mProgressMonitor.stepProgress();
    mProgressMonitor.setNote("Building student info...");
    mStudentInfo = new StudentInfoPanel(this);
    mProgressMonitor.stepProgress();
    mProgressMonitor.setNote("Building query buttons...");
    mQueryBar = new QueryButtonPanel(this);
    // Only the main bar starts visible; the query, edit and add bars are shown by their modes.
    mQueryBar.setVisible(false);
    mProgressMonitor.stepProgress();
    mProgressMonitor.setNote("Building edit buttons...");
    mEditBar = new EditButtonPanel(this);
    mEditBar.setVisible(false);
    mProgressMonitor.stepProgress();
    mProgressMonitor.setNote("Building add buttons...");
    mAddBar = new AddButtonPanel(this);
    mAddBar.setVisible(false);

    User user = mSession.getUser();
    // Sort order comes from the logged-in user, so refreshStudentList must not run before this
    // point.
    mSortIndex = new Integer(user.getSortIndex());
    mAscending = user.isSortAscending();
  }

  /* (non-Javadoc)
   * @see com.zalnoto.util.GBFrame#makeLayout()
   */
  protected void makeLayout()
  {
    mProgressMonitor.stepProgress();
    mProgressMonitor.setNote("Building layout...");
    // Each addLast starts a new row, stacking top to bottom: query bar, main bar, student info,
    // edit bar, add bar. The first two get no vertical weight, so extra height goes to the later
    // rows.
    this.setFill(GridBagConstraints.HORIZONTAL);
    this.setAnchor(GridBagConstraints.NORTH);
    this.setWeight(100, 0);
    this.addLast(mQueryBar);
    this.addLast(mMainBar);


    this.setFill(GridBagConstraints.HORIZONTAL);
    this.setWeight(100, 100);
    this.addLast(mStudentInfo);
    this.setFill(GridBagConstraints.HORIZONTAL);
    this.setWeight(100, 100);
    this.addLast(mEditBar);
    this.addLast(mAddBar);
  }

  /* (non-Javadoc)
   * @see com.zalnoto.util.GBFrame#createListeners()
   */
  protected void createListeners()
  {
		this.addWindowListener
    (
      new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
        	// A visible main bar means no add, query or edit mode is active, so closing means
        	// logging out. Otherwise the active mode is cancelled and the stored student reloaded,
        	// dropping unsaved screen edits.
        	if(getMainBar().isVisible())
        	{
           close();
        	}
        	else
        	{
        		if(mAddBar.isVisible())
        		{
        			mAddBar.setAddMode(false);
        		}
        		else if(mQueryBar.isVisible())
        		{
        			mQueryBar.setQueryMode(false);
        		}
        		else if(mEditBar.isVisible())
        		{
        			mEditBar.cancelEdit();
        		}
        		refreshCurrentStudent();
        	}
        }
      }
    );
  }

  /**
   *  Retrieves the StudentList again and reestablishes the
   *   StudentIterator near the old Iterator
   */
  public void refreshStudentList()
  {
    try
    {
      // The whole identity list is fetched again in the current sort order.
      mStudentList = mSession.getStudentManager().getIdentities(mSortIndex, mAscending, mSession.getIdentity());
      IdentityListIterator oldIterator = mStudentIterator;
      mStudentIterator = mStudentList.getIterator();
      if (oldIterator != null)
      {
        // If the old current student is gone, this walks forward through the old list and stops at
        // the first later student the new list still has. Example: old list A,B,C,D on B; B
        // deleted; seek(B) fails, next() gives C, seek(C) succeeds. If no later student survives,
        // the new iterator goes to the first entry.
        if (!mStudentIterator.seek(oldIterator.current()))
        {
          while (true)
          {
            if (!oldIterator.hasNext())
            {
              mStudentIterator.first();
              break;
            }
            // A following student was found; leave without refreshing
            if (mStudentIterator.seek(oldIterator.next()))
              return;
          }
        }
      }
      else
      {
        // On the first call there is no old position, so the list starts at its first student.
        mStudentIterator.first();
      }
      
      // The null checks let this run before the panels exist. Clearing the cache drops entries
      // that were fetched for the old list.
      if(mMainBar != null)
      {
	      mStudentCache.clear();
	      mMainBar.refreshCache();
	      mMainBar.updateScrollButtons();
      }
      
      if(mStudentInfo != null) mStudentInfo.getRecordNumber().refresh();
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }

  /**
   *  Retrieves the StudentNumber based on the StudentIterator's current index,
   *   and then populate the StudentInfoPanel with it's contents.
   */
  public void refreshCurrentStudent()
  {
  	boolean refreshed = false;
  	// Each pass fetches the student under the iterator. A RemoteException or any other exception
  	// is printed and ends the loop, leaving the previous student on screen.
  	while(!refreshed)
  	{
  		refreshed = true; //Only a single attempt is made, unless the student no longer exists
	    try
	    {
	      System.out.println("Refreshing, on index: " + mStudentIterator.getIndex());
	      Student stud = (Student) mSession.getStudentManager().get(mStudentIterator.current(), mSession.getIdentity());
	      System.out.println("Refreshing, on index: " + mStudentIterator.getIndex());
	      setCurrentStudent(stud);
	      System.out.println("Refreshing, on index: " + mStudentIterator.getIndex());
	      if(mMainBar != null)
	      {
	      	mStudentCache.clear();
	      	mMainBar.updateScrollButtons();
		      mMainBar.refreshCache();
		      System.out.println("Refreshing, on index: " + mStudentIterator.getIndex());
	      }
	      
	      if(mStudentInfo != null)
	      {
		      mStudentInfo.getRecordNumber().refresh();
		      System.out.println("Refreshing, on index: " + mStudentIterator.getIndex());
	      }
	      
	      System.out.println("Done in function refreshCurrentStudent");
	      return;
	    }
	    catch (RemoteException e) { e.printStackTrace(); }
			catch (DoesNotExistException e) 
			{ 
				// Moving forward first makes refreshStudentList seek the following student. When
				// the missing student was last, the seek fails and the list falls back to its
				// first entry.
				if (mStudentIterator.hasNext())
					mStudentIterator.next(); //refreshStudentList() will seek for what is here
				refreshStudentList();
				System.out.println("Does not exist exception");
				refreshed = false; //load the student the list now stands on
			}
			catch(Exception e)
	    {
				e.printStackTrace();
	    }
	    System.out.println("Exception in function refreshCurrentStudent");
  	}
  }

  public void close()
  {
    // Logout happens only on Yes; No or closing the dialog keeps the window open.
    int answer =
      JOptionPane.showConfirmDialog
      (
        this,
        "Are you sure you want to logout?",
        "Logout of SIS?",
        JOptionPane.YES_NO_OPTION
      );
    if (answer == JOptionPane.YES_OPTION)
      dispose();
  }

  public void dispose()
  {
  	try
		{
			// Overwrites tagged.lst with one identity per line, in tag order, for the constructor
			// to read back.
			BufferedWriter writer = new BufferedWriter(new FileWriter("tagged.lst"));
			for(int i = 0; i < mTaggedStudents.size(); ++i)
			{
				String line = mTaggedStudents.get(i).toString();
				writer.write(line, 0, line.length());
				writer.newLine();
			}
			writer.close();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		
		// Interrupting makes the thread's sleep throw InterruptedException, which ends its loop.
		mBackupReminderThread.interrupt();
    super.dispose();
  }

  /* (non-Javadoc)
   * @see java.awt.Window#setVisible(boolean)
   */
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    // Registers this frame as the main frame again on every show or hide.
    GlobalProperties.getDefaultGlobalProperties().setMainFrame(this);
    if(!visible) 
    {
    	// The update-photo dialog is hidden along with the frame and, through mShowUPD, reopened
    	// when the frame is shown.
    	JDialog d = getStudentInfo().getPicButtons().getUpdatePhotoDialog();
    	if(d.isVisible())
    	{
    		d.setVisible(false);
    		mShowUPD = true; //Show again on return
    	}
    }
    else
    {
    	if(mShowUPD)
    	{
    		mShowUPD = false;
    		getStudentInfo().getPicButtons().getUpdatePhotoDialog().setVisible(true);
    	}
    }
  }

  public void handleReminders()
	{
		// The interval is one of "month", "week", "day" or "hour"; any other string never triggers
		// a reminder.
		String backupBy = mSession.getGeneralManager().getBackupInterval();
		String upgradeBy = mSession.getGeneralManager().getUpgradeInterval();
		long backupLast = mSession.getGeneralManager().getLastBackupReminder();
		long upgradeLast = mSession.getGeneralManager().getLastUpgradeReminder();
		long now = System.currentTimeMillis();
		
		//A month is taken as 30 days
		long hour = 3600000;
		long day = 24 * hour;
		long week = 7 * day;
		long month = 30 * day;
		
		// A reminder is due once more than one interval has passed since the last one. Example:
		// "hour", last reminder 90 minutes ago gives 5,400,000 ms, which is more than 3,600,000
		// ms, so the prompt appears.
		if( (backupBy.equals("month") && now - backupLast > month) ||
				(backupBy.equals("week") && now - backupLast > week) ||
				(backupBy.equals("day") && now - backupLast > day) ||
				(backupBy.equals("hour") && now - backupLast > hour) )
		{
			//Try to do a backup now, or remind to do it later
			if(JOptionPane.showConfirmDialog(this, 
					"A backup is scheduled for now.  Would you like to backup? (Recommended)", 
					"SIS Auto-Backup",
					JOptionPane.YES_NO_OPTION)
					 == JOptionPane.YES_OPTION)
			{
				// The confirm dialog is modal, so the reminder thread waits here until the user
				// answers.
				mMainBar.getTools().getToolPanel().doBackup();
			}
			else new BackupReminderDialog(this).show();
		}
	
		
		// Because this flag is false, the upgrade prompt never appears, although both upgrade
		// values are still fetched above.
		boolean upgradeEnabled = false; //Auto upgrade check is disabled
		
		//If upgradeEnabled == false, this below check doesn't even get a chance to run
		System.out.println("*********************Check for upgrade enabled: " + upgradeEnabled);
		if(upgradeEnabled && 
				((upgradeBy.equals("month") && now - upgradeLast > month) ||
				(upgradeBy.equals("week") && now - upgradeLast > week) ||
				(upgradeBy.equals("day") && now - upgradeLast > day) ||
				(upgradeBy.equals("hour") && now - upgradeLast > hour)) )
		{
			//Try to do an upgrade now, or remind to do it later
			if(JOptionPane.showConfirmDialog(this, 
					"A check for upgrades is scheduled for now.  Would you like to check for upgrades? (Recommended)", 
					"SIS Auto-Upgrade",
					JOptionPane.YES_NO_OPTION)
					 == JOptionPane.YES_OPTION)
			{
				mMainBar.getTools().getToolPanel().doUpgrade();
			}
			else new UpgradeReminderDialog(this).show();
		}
	}
}

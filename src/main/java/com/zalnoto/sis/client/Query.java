/*
 * Runs a student query on a background thread, shows the results in a text or an image results
 * panel beside east and south panels, and keeps a list of tagged students that batch delete and
 * field replace act on. `runQuery` starts a `PerformQueryThread`. That thread fetches the matching
 * identities and then their records, re-tags records by identity, and on the Swing thread shows
 * the frame and refreshes the active panel. Delete and replace run their remote call on a worker
 * thread and then rerun the query without tag-all. The worker threads and the Swing thread share
 * `mStudents`, `mTaggedStudents` and `mQueryResultsPanel`. Closing the frame hands the main-frame
 * role back to the client and moves the client's iterator to the last viewed student.
 */
package com.zalnoto.sis.client;

import com.zalnoto.sis.Field;
import com.zalnoto.sis.IdentityList;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.panels.QueryEastPanel;
import com.zalnoto.sis.client.panels.QueryResultsImagesPanel;
import com.zalnoto.sis.client.panels.QueryResultsPanel;
import com.zalnoto.sis.client.panels.QueryResultsTextPanel;
import com.zalnoto.sis.client.panels.QuerySouthPanel;
import com.zalnoto.util.DeluxeProgressMonitor;
import com.zalnoto.util.GBFrame;
import com.zalnoto.util.GlobalProperties;
import com.zalnoto.util.dialogs.PasswordConfirmationDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Allows users to query, view, sort, tag, untag students, and
 * perform other actions on search-results. 
 */
public class Query
  extends GBFrame
{
  private static final Dimension mFrameSize = new Dimension(640, 433);

  private SISClient mClient = null;
  public SISClient getClient(){ return mClient; }
  
  private Student mQueryInfo = null;

  /**
   * The constructor always overwrites this default; the value is passed to `getIdentities` as the
   * sort key together with `mSortAscending`.
   */
  private int mSortIndex = 3;
  public int getSortIndex(){ return mSortIndex; }

  private boolean mSortAscending = true;

  private QueryEastPanel mQueryEastPanel = null;
  public QueryEastPanel getQueryEastPanel(){ return mQueryEastPanel; }

  private QuerySouthPanel mQuerySouthPanel = null;
  public QuerySouthPanel getQuerySouthPanel(){ return mQuerySouthPanel; }

  /**
   * Always refers to one of the two panels below. `doInit` starts it on the text panel, and the
   * two `setDisplayFormat` methods swap it, so tag and refresh calls reach only the visible panel.
   */
  private QueryResultsPanel mQueryResultsPanel = null;

  private QueryResultsPanel mQueryResultsTextPanel = null;
  private QueryResultsPanel mQueryResultsImagesPanel = null;

  public QueryResultsPanel getQueryResultsPanel(){ return mQueryResultsPanel; }

  /**
   * the current number of field-objects being viewed 
   */
  private int mViewQuantity = 0;
  public int getViewQuantity(){ return mViewQuantity; }
  public void setViewQuantity(int arg){ mViewQuantity = arg; }

  /**
   * Manages students that have been tagged for batch-edit, etc.
   */
  protected LinkedList mTaggedStudents = new LinkedList();
  /**
   * Returns the live list rather than a copy, so the panels and the general manager calls see and
   * change the same tags.
   */
  public LinkedList getTaggedStudents(){ return mTaggedStudents; }

  private Student mLastStudentViewed = null;
  public Student getLastStudentViewed(){ return mLastStudentViewed; }
  public void setLastStudentViewed(Student aStudent){ mLastStudentViewed = aStudent; }
  
  /**
   * records returned by the most recent query
   */
  private Student[] mStudents = null;
  public Student[] getStudents(){ return mStudents; }

  /**
   * The frame is not made visible here; the query thread shows it on the Swing thread once results
   * have arrived.
   */
  public Query(SISClient client, Student queryInfo, int sortIndex, boolean sortAscending)
  {
    super("SIS - Query");
    
    setIconImage(new ImageIcon("icon.gif").getImage());
    
    mClient = client;
    mQueryInfo = queryInfo;
    mSortIndex = sortIndex;
    mSortAscending = sortAscending;

    setSize(mFrameSize);
    
    structure();
    pack();
  }
  
  /**
   * Creates the panels and registers this frame as the main frame.
   */
  protected void doInit()
  {
    mQueryResultsTextPanel = new QueryResultsTextPanel(this);
    mQueryResultsImagesPanel = new QueryResultsImagesPanel(this);
    mQueryResultsPanel = mQueryResultsTextPanel;

    mQueryEastPanel = new QueryEastPanel(this);
    mQuerySouthPanel = new QuerySouthPanel(this);

    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    // `windowClosed` hands the main-frame role back to the client, so the two calls pair up over
    // the frame's life.
    GlobalProperties.getDefaultGlobalProperties().setMainFrame(this);
  }
  
  /**
   * Sets up the interface.
   */
  protected void makeLayout()
  {
    //QueryResultsPanel
    setFill(GridBagConstraints.BOTH);
    setAnchor(GridBagConstraints.NORTH);
    setWeight(100, 100);
    addNext(mQueryResultsImagesPanel);
    addNext(mQueryResultsTextPanel);
    // Only the text panel starts visible, which matches `doInit` pointing `mQueryResultsPanel` at
    // the text panel.
    mQueryResultsImagesPanel.setVisible(false);
    mQueryResultsTextPanel.setVisible(true);

    setFill(GridBagConstraints.VERTICAL);
    setWeight(0, 100);
    addLast(mQueryEastPanel);

    setFill(GridBagConstraints.HORIZONTAL);
    setWeight(100, 0);
    addLast(mQuerySouthPanel, 3, 1);
  }

  /**
   * Attaches actions to interface elements.
   */
  protected void createListeners()
  {
    this.addWindowListener
    (
      new WindowAdapter()
      {
        // Runs after `dispose`, whether the user closes the window or the query thread disposes
        // it. Seeking to the last viewed student makes the client show that record. For example, a
        // query matching one record disposes the frame at once, and the client then shows that
        // record.
        public void windowClosed(WindowEvent p1)
        {
          //hand the main frame back to the client
          GlobalProperties.getDefaultGlobalProperties().setMainFrame(Query.this.mClient);
          
          Student lastViewedStudent = Query.this.getLastStudentViewed();
          Query.this.mClient.setVisible(true);
          if(lastViewedStudent != null)
            Query.this.mClient.getStudentIterator().seek(lastViewedStudent.getIdentity());
            
          Query.this.mClient.refreshCurrentStudent();
        }
      }
    );
  }

  /**
   * Performs the query based on mQueryInfo in a separate thread,
   * tagging all returned records.
   */
  public void runQuery()
  {
    // Passing `true` tags every returned record; reloads after delete or replace pass `false` so
    // that only earlier tags come back.
    new PerformQueryThread(true).start();
  }
  
  public void setDisplayFormatText()
  {
    // The outgoing panel gets `onHide` before the swap; `onQueryDataRefresh` then fills the newly
    // active panel and updates the count.
    mQueryResultsPanel.onHide();
    mQueryResultsPanel = mQueryResultsTextPanel;
    mQueryResultsImagesPanel.setVisible(false);
    mQueryResultsTextPanel.setVisible(true);
    mQuerySouthPanel.setEnabledState(false);
    
    onQueryDataRefresh();
  }
  
  public void setDisplayFormatImages()
  {
    mQueryResultsPanel.onHide();
    mQueryResultsPanel = mQueryResultsImagesPanel;
    mQueryResultsImagesPanel.setVisible(true);
    mQueryResultsTextPanel.setVisible(false);
    mQuerySouthPanel.setEnabledState(false);
    
    onQueryDataRefresh();
  }
  
  public void addTagged(Student aStudent)
  {
    // `isTagged` uses `indexOf`, which compares with `equals` in a linear scan. Duplicates are
    // therefore ignored, and tagging n results costs on the order of n squared comparisons.
    if( !isTagged(aStudent) )
      mTaggedStudents.addLast(aStudent);
  }
  
  public void removeTagged(Student aStudent)
  {
    if(isTagged(aStudent))
      mTaggedStudents.remove(aStudent);
  }
  
  public boolean isTagged(Student aStudent)
  {
    return mTaggedStudents.indexOf(aStudent) != -1;
  }
  
  /** 
   * Convenience Method
   * Returns the number of currently tagged records.
   */
  public int getNumberTaggedStudents()
  {
    return mTaggedStudents.size();
  }
  
  public void populateScreenStudent(Student aStudent)
  {
    mQueryResultsPanel.populateThis(aStudent);
    mQueryEastPanel.populateThis(aStudent);
  }
  
  public void tagAll()
  {
    // Requires a finished query: `mStudents` is read without a null check.
    for(int i = 0; i < mStudents.length; i++)
    {
      addTagged(mStudents[i]);
    }
    
    mQueryResultsPanel.tagAll();

    mQuerySouthPanel.refreshTaggedCount();
  }
  
  public void untagAll()
  {
    for(int i = 0; i < mStudents.length; i++)
    {
      removeTagged(mStudents[i]);
    }
    
    mQueryResultsPanel.untagAll();

    mQuerySouthPanel.refreshTaggedCount();
  }
  
  /**
   * The constructor runs on the caller's thread, so the east panel is disabled before the query
   * starts. It is re-enabled only through the `invokeLater` at the end of `run`.
   */
  class PerformQueryThread
    extends Thread
  {
    private boolean mTagAll = false;
    
    public PerformQueryThread(boolean tagAll)
    {
      //disable query panel so users can't request new queries
      mQueryEastPanel.setEnabledState(false);
      
      mTagAll = tagAll;
    }

    public void run()
    {
      // Each manager call carries the session identity.
      Object ident = getClient().getSession().getIdentity();
      Manager smgr = getClient().getSession().getStudentManager();
      
      //store tagged-students
      LinkedList oldTaggedStudents = null;
      // Tags are kept by identity rather than by object, because the reload fetches new `Student`
      // objects. For example, if B and C of A, B, C were tagged, their identities are saved and
      // their tags removed. After the fetch, the new B and C records match those identities and
      // are tagged again.
      if(mStudents != null)
      {
        oldTaggedStudents = new LinkedList();
        for(int i = 0; i < mStudents.length; i++)
        {
          if( isTagged(mStudents[i]) )
          {
            oldTaggedStudents.add(mStudents[i].getIdentity());
            removeTagged(mStudents[i]);
					}
        }
      }

      try
      {
        IdentityList ids = smgr.getIdentities(mQueryInfo, new Integer(mSortIndex), mSortAscending, ident);
        // An empty result shows the message and disposes the frame, so `windowClosed` returns
        // control to the client.
        if(ids == null || ids.size() == 0)
        {
          JOptionPane.showMessageDialog(Query.this, "Query returned no records", "Query", 
           JOptionPane.ERROR_MESSAGE);
          Query.this.dispose();
          
          return;
        }
        
        mStudents = (Student[])smgr.getMultiple( ids, ident );
        // The first record counts as viewed, so closing the frame moves the client to it even if
        // the user opened no record.
        setLastStudentViewed(mStudents[0]);
        
        // A single match needs no list: disposing lets `windowClosed` show that record in the
        // client.
        if(ids.size() == 1)
        {
          Query.this.dispose();
          return;
        }
      }
      catch(final Exception e)
      {
        e.printStackTrace();
        // `mStudents` is assigned only after `getMultiple` succeeds, so after a failure it still
        // holds the previous results, if any. Those are shown again with their tags restored; with
        // no earlier results the frame is closed instead.
        final boolean noResults = (mStudents == null);
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            JOptionPane.showMessageDialog(Query.this, "The query failed: " + e.getMessage(), "Query", 
             JOptionPane.ERROR_MESSAGE);
            if(noResults)
              Query.this.dispose();
          }
        });
        //without earlier results there is nothing to show
        if(noResults)
          return;
      }
      
      //restore tagged-status
      for(int i = 0; i < mStudents.length; i++)
      {
        //if tag-all, dont need to check old-list, else 
        //if there were no previous results, again no need to check old-list
        if(mTagAll)
        {
          addTagged(mStudents[i]);
        }
        else if(oldTaggedStudents != null)
        {
          if( oldTaggedStudents.contains(mStudents[i].getIdentity()) )
            addTagged(mStudents[i]);
        }
      }
      
        // Every UI update after the fetch runs here on the Swing thread: the frame is shown,
        // queries are enabled again, and the active panel and tag count refresh.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            Query.this.setVisible(true);
            
            //re-enable user
            mQueryEastPanel.setEnabledState(true);
            
            onQueryDataRefresh();
          }
        });

      System.gc();
    }
  }
  
  public void deleteTagged()
  {
    // Two guards come before any prompt: an empty tag list, and a tag count at least as large as
    // the full identity list from `getIdentities(ident)`. If that call throws `RemoteException`,
    // the second check is skipped and deletion goes on.
    if( getTaggedStudents().size() == 0 )
    {
      JOptionPane.showMessageDialog(Query.this, "Please select record(s) first.", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    Object ident = Query.this.getClient().getSession().getIdentity();
		
		try 
		{
	    if( getTaggedStudents().size() >= 
	      mClient.getSession().getStudentManager().getIdentities(ident).size() )
	    {
	      JOptionPane.showMessageDialog(Query.this, "You may not delete all of the records", "Error", JOptionPane.ERROR_MESSAGE);
	      return;
	    }
    }
    catch (RemoteException e) { e.printStackTrace(); }        
    
    if(JOptionPane.showConfirmDialog(Query.this, "Ok to delete " + Integer.toString( getTaggedStudents().size() ) + " students?", "Delete", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
      return;
    
    //confirm password again, just to be certain
    PasswordConfirmationDialog dlg = new PasswordConfirmationDialog( mClient, "Password Confirmation" );
    dlg.show();
    // A null password means the dialog was cancelled. Any other value must equal the session
    // user's stored password.
    if (dlg.getPassword() == null) return;

    String password = mClient.getSession().getUser().getPassword();
    if ( !dlg.getPassword().equals (password) ) 
    {
      JOptionPane.showMessageDialog (mClient, "Invalid Password",
                                           "Cannot delete", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // The range is zero-based: 5 tagged students give a maximum of 4. Zero popup delays make the
    // monitor appear at once.
    final DeluxeProgressMonitor pm = new DeluxeProgressMonitor(
                                                               Query.this,
                                                               "Deleting",
                                                               "",
                                                               0, getTaggedStudents().size() - 1);
    pm.setMillisToDecideToPopup (0);
    pm.setMillisToPopup (0);
    
    final Runnable doShow = new Runnable() { public void run() { pm.show(); }};

    new Thread()
    {
      public void run()
      {
        try
        {
          Query.this.setVisible(false);
          // `invokeAndWait` makes sure the monitor is on screen before the blocking remote delete
          // starts on this worker thread.
          SwingUtilities.invokeAndWait(doShow);
          // After the delete, a reload with tag-all off follows. Deleted records are not returned,
          // so their tags are not restored, and the frame reappears when the reload reaches the
          // Swing thread.
          Query.this.getClient().getSession().getGeneralManager().deleteStudents(
                                getTaggedStudents(), pm
                               );
          
          //reload
          new PerformQueryThread(false).start();
        }
        catch(final Exception exc)
        {
          exc.printStackTrace();
          // On failure there is no reload, so `mStudents` and the tags stay unchanged; the monitor
          // closes and the frame is shown again with the error.
          pm.close();
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              JOptionPane.showMessageDialog(Query.this, "The students could not be deleted: " + exc.getMessage(), "Delete", JOptionPane.ERROR_MESSAGE);
              Query.this.setVisible(true);
            }
          });
        }
      }
    }
    .start();
  }
  
  public void replaceTagged(final Field field, final String replaceWith)
  {
    // Uses the same empty-tag guard and confirmation as delete, without the password check or the
    // all-records limit.
    if( getTaggedStudents().size() == 0 )
    {
      JOptionPane.showMessageDialog(Query.this, "Please select record(s) first.", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
		
    if(JOptionPane.showConfirmDialog(Query.this, "Ok to replace " + Integer.toString( getTaggedStudents().size() ) + " student fields?", "Replace", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
      return;
    
    final DeluxeProgressMonitor pm = new DeluxeProgressMonitor (Query.this, "Replacing", "",
                                                             0, getTaggedStudents().size() - 1);
    pm.setMillisToDecideToPopup (0);
    pm.setMillisToPopup (0);
    
    final Runnable doShow = new Runnable() { public void run() { pm.show(); }};
    
    new Thread()
    {
      public void run()
      {
        try
        {
          Query.this.setVisible(false);
          SwingUtilities.invokeAndWait(doShow);
          getClient().getSession().getGeneralManager().replaceStudentField(getTaggedStudents(),
                   field, 
                   replaceWith, 
                   Query.this.getClient().getSession(), 
                   pm
                  );
          
          //reload
          new PerformQueryThread(false).start();
          // Here the frame is shown again while the reload thread is still running and queries are
          // still disabled, whereas delete waits for the reload to show it.
          Query.this.setVisible(true);
        }
        catch(final Exception exc)
        {
          exc.printStackTrace();
          pm.close();
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              JOptionPane.showMessageDialog(Query.this, "The fields could not be replaced: " + exc.getMessage(), "Replace", JOptionPane.ERROR_MESSAGE);
              Query.this.setVisible(true);
            }
          });
        }
      }
    }
    .start();
    
  }

  /**
   * Only the active panel is refreshed. The hidden panel catches up when a display-format switch
   * calls this method again.
   */
  public void onQueryDataRefresh()
  {
    //get active-panel, refresh-it
    mQueryResultsPanel.onQueryDataRefresh();
    mQuerySouthPanel.refreshTaggedCount();
  }
}

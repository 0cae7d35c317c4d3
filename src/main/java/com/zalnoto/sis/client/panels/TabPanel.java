/*
 * Holds the student detail tabs and passes populate, read-back and editable calls to the general,
 * emergency, discipline and notes tabs; the support tab only shows its image. refreshTabs enables
 * or disables tabs by the session user's permissions.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Permissions;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.panels.StructuredTabbedPane;

public class TabPanel extends StructuredTabbedPane
{
    private GeneralPanel    mGeneral;
    private EmergencyPanel  mEmergency;
    private DisciplinePanel mDiscipline;
    private NotesPanel      mNotes;
    private SupportPanel    mSupport;

    private SISClient	mClient;

    public GeneralPanel getGeneral ()
    {
        return mGeneral;
    }

    public EmergencyPanel getEmergency ()
    {
        return mEmergency;
    }

    public DisciplinePanel getDiscipline ()
    {
        return mDiscipline;
    }

    public NotesPanel getNotes ()
    {
        return mNotes;
    }


    public TabPanel (SISClient theClient)
    {
    	// mClient is stored first because doInit and refreshTabs read it, the latter through its
    	// session and user.
    	mClient = theClient;
        structure();
    }

    protected void doInit ()
    {
        mGeneral = new GeneralPanel (mClient);
        mEmergency = new EmergencyPanel ();
        mDiscipline = new DisciplinePanel (mClient);
        mNotes = new NotesPanel ();
		mSupport = new SupportPanel ();
    }

    protected void makeLayout ()
    {
        addTab ("General", mGeneral);
        addTab ("Emergency", mEmergency);
        addTab ("Discipline", mDiscipline);
        addTab ("Notes", mNotes);
        addTab ("Support", mSupport);

        refreshTabs();
    }

    protected void createListeners()
    {
    }

    public void refreshTabs()
    {
        Permissions perm = mClient.getSession().getUser().getPermissions();
        // Indexes follow the addTab order in makeLayout, so 1 is Emergency and 2 is Discipline;
        // reordering the tabs would gate the wrong ones.
        setEnabledAt (1, perm.canSeeDiscEmer());
        setEnabledAt (2, perm.canSeeDiscEmer());
    }

    public void populateThis (Student theStu)
    {
        mGeneral.populateThis (theStu);
        mEmergency.populateThis (theStu);
        mDiscipline.populateThis (theStu);
        mNotes.populateThis (theStu);
    }

    public void populateStudent (Student theStu)
        throws NotCheckedOutException
    {
        // Reads back in the same order as populateThis; a NotCheckedOutException from one tab
        // leaves the later tabs unread.
        mGeneral.populateStudent (theStu);
        mEmergency.populateStudent (theStu);
        mDiscipline.populateStudent (theStu);
        mNotes.populateStudent (theStu);
    }

    public void setEditable (boolean theEditable)
    {
        mGeneral.setEditable (theEditable);
        mEmergency.setEditable (theEditable);
        mDiscipline.setEditable (theEditable);
        mNotes.setEditable (theEditable);
    }
}

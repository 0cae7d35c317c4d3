/*
 * Assembles the student record screen from west and east detail panels, a picture, picture
 * buttons, a record number and a tab set, all given the same client. populateThis pushes a Student
 * into the parts and keeps its identity. populateStudent later writes that identity and the parts'
 * values back into a Student, so populateThis must run first or the identity written back is null.
 * setEditable reaches only the west, east and tab panels.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.StudentPopulatable;
import com.zalnoto.util.panels.GBPanel;

import java.awt.GridBagConstraints;

public class StudentInfoPanel extends GBPanel implements StudentPopulatable
{
    private WestPanel       mWest;
    private StudentPicPanel mPic;
    private EastPanel       mEast;
    private RecordNumberPanel   mRecordNumber;
    private PicButtonPanel  mPicButtons;
    private TabPanel        mTabs;
    private SISClient		mClient;

    private Object          mIdentity;

    public WestPanel getWest ()
    {
        return mWest;
    }

    public StudentPicPanel getPic ()
    {
        return mPic;
    }

    public EastPanel getEast ()
    {
        return mEast;
    }

    public RecordNumberPanel getRecordNumber ()
    {
        return mRecordNumber;
    }

    public PicButtonPanel getPicButtons ()
    {
        return mPicButtons;
    }

    public TabPanel getTabs ()
    {
        return mTabs;
    }


    public StudentInfoPanel (SISClient theClient)
    {
    	mClient = theClient;
        structure();
    }

    protected void doInit()
    {
        mWest = new WestPanel (mClient);
        mPic = new StudentPicPanel (mClient);
        mEast = new EastPanel (mClient);
        mPicButtons = new PicButtonPanel (mClient);
        mTabs = new TabPanel (mClient);
        mRecordNumber = new RecordNumberPanel (mClient);

        // Tab focus jumps from the west panel straight to the east panel, passing over the picture
        // that sits between them.
        mWest.setNextFocusableComponent (mEast);
    }

    protected void makeLayout()
    {
        setFill (GridBagConstraints.HORIZONTAL);
        setAnchor (GridBagConstraints.NORTH);
        // The west and east columns take all extra width, while the picture and picture buttons
        // keep their preferred size.
        setWeight (100, 0);

        addNext (mWest, 1, 2);

        setWeight (0, 0);
        addNext (mPic);

        setWeight (100, 0);
        addLast (mEast);

        right();

        setWeight (0, 0);
        addNext (mPicButtons);
        setAnchor (GridBagConstraints.SOUTHEAST);
        setWeight (100, 0);
        addLast (mRecordNumber);

        setWeight (100, 0);
        addLast (mTabs, 3, 1);
    }

    protected void createListeners()
    {
    }

    public void populateThis (Student theStudent)
    {
        mIdentity = theStudent.getIdentity();
        mWest.populateThis (theStudent);
        mPic.populateThis (theStudent);
        mEast.populateThis (theStudent);
        mTabs.populateThis (theStudent);
        // An identity of zero or more gets a refreshed record number; a negative identity, such as
        // -1, blanks it. The record number and picture buttons are never handed the student.
        if (((Integer)mIdentity).intValue() >= 0)
        	mRecordNumber.refresh();
        else
        	mRecordNumber.blank();
    }

    public void populateStudent (Student theStudent)
        throws NotCheckedOutException
    {
    	theStudent.setIdentity (mIdentity);
        mWest.populateStudent (theStudent);
        mPic.populateStudent (theStudent);
        mEast.populateStudent (theStudent);
        mTabs.populateStudent (theStudent);
    }

    public void setEditable (boolean theEditable)
    {
        mWest.setEditable (theEditable);
        mEast.setEditable (theEditable);

        mTabs.setEditable (theEditable);
    }

}

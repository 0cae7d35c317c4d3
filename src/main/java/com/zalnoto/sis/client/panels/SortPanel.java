/*
 * Builds a panel, shown in a popup, for choosing which student field to sort by and in which
 * direction. The list holds the server's field names minus the first one and the "Unknown:" entry,
 * and getSelected and setSelected convert between list positions and field identifiers that count
 * those skipped entries. Ok commits the list selection and the radio state, hides the parent popup
 * and calls the supplied listener, then confirms with a dialog; Cancel only hides the popup.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.panels.GBPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class SortPanel extends GBPanel
{
    private JList mSortList = null;
    
    private JButton mOkay = null;
    private JButton mCancel = null;
    
    private JRadioButton mAscending = null;
    private JRadioButton mDescending = null;
    private ButtonGroup mSortOrderButtons;
    
    
    /**
     * Holds a list index, not a field identifier; it starts at 1 and becomes -1 if Ok is pressed
     * with nothing selected.
     */
    private int mSelected = 1; // which Student field to use for sorting
    
    /**
     * Example with names [id, Last, First, Unknown:x, Grade]: list index 2 (Grade) gives 3, which
     * is at least mSecondIdentIndex 3, so the result is 4, Grade's position in the server's names.
     * Before refreshSortList runs, mSecondIdentIndex is 0, so every result gets the extra one.
     */
    public int getSelected()
    {
        // mSelected is index of list.  index to identifier which is 1 higher
        int selected = (mSelected + 1);
        // add one more if past the 2nd identifier
        if(selected >= mSecondIdentIndex)
            selected += 1;
        return(selected);
    }
    
    /**
     * Inverse of getSelected: in the example above, identifier 4 becomes 3 and then 2, and the
     * list scrolls to that entry.
     */
    public void setSelected(int selected)
    {
        // mSelected is index of list.  index to identifier which is 1 higher
        mSelected = selected - 1;
        // minus one more if past the 2nd identifier
        if(mSelected >= mSecondIdentIndex)
            mSelected -= 1;
        // update list
        mSortList.setSelectedIndex(mSelected);
        mSortList.ensureIndexIsVisible(mSelected);
    }
    
    private int mSecondIdentIndex = 0; // the index of the 'Unknown:' field
    /**
     * Changed only by Ok and setSortOrder, so isAscending reports the committed order, not radio
     * clicks that were never confirmed.
     */
    private boolean mSortOrder = true; // true for ascending, false for descending
    
    private SISClient mClient;
    private ActionListener mOKActionListener;
    
    
    public boolean isAscending() { return(mSortOrder); }
    
    public void setSortOrder(boolean ascending)
    {
        if(ascending) mSortOrderButtons.setSelected(mAscending.getModel(), true);
        else mSortOrderButtons.setSelected(mDescending.getModel(), true);
        mSortOrder = ascending;
    }
    
    
    public SortPanel(SISClient client, ActionListener okAction)
    {
        mClient = client;
        mOKActionListener = okAction;
    }
    
    
    protected void doInit()
    {
        mSortList = new JList();
        mOkay = new JButton("Ok");
        mCancel = new JButton("Cancel");
        mAscending = new JRadioButton("Ascending");
        mDescending = new JRadioButton("Descending");
        mSortOrderButtons = new ButtonGroup();
        
        mSortOrderButtons.add(mAscending);
        mSortOrderButtons.add(mDescending);
        // Ascending starts selected because mSortOrder starts true.
        mSortOrderButtons.setSelected(mAscending.getModel(), mSortOrder);
    }
    
    protected void makeLayout()
    {
        setFill(GridBagConstraints.BOTH);
        
        setInsets(new Insets(3, 3, 3, 3));
        setAnchor(GridBagConstraints.NORTHEAST);
        setWeight(100, 100);
        addLast(new JScrollPane(mSortList), 2, 1);
        
        // make panel for sort-order radio buttons
        GBPanel order_panel = new GBPanel();
        order_panel.setBorder(BorderFactory.createTitledBorder("Sort Order:"));
        order_panel.setAnchor(GridBagConstraints.NORTHWEST);
        order_panel.setFill(GridBagConstraints.BOTH);
        order_panel.setWeight(100, 100);
        order_panel.addLast(mAscending);
        order_panel.addLast(mDescending);
        addLast(order_panel, 2, 1);
        
        addNext(mOkay);
        addLast(mCancel);
        
        // The list is filled from the server once the layout is built.
        refreshSortList();
    }
    
    protected void createListeners()
    {
        mOkay.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Commits the selection and order, then hides the popup; the panel's parent
                    // must be a JPopupMenu for the cast.
                    mSelected = mSortList.getSelectedIndex();
                    mSortOrder = mAscending.isSelected();
                    ((JPopupMenu)getParent()).setVisible(false);
                    mOkay.setFocusPainted(false);
                    
                    if(mOKActionListener != null)
                    {
                        mOKActionListener.actionPerformed(e);
                        
                        // The confirmation shows only when a listener was supplied.
                        JOptionPane.showMessageDialog(mClient,
                                                      "Sort updated",
                                                      "SIS",
                                                      JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            });
        
        mCancel.addActionListener(new ActionListener()

            {
                public void actionPerformed(ActionEvent e)
                {
                    ((JPopupMenu)getParent()).setVisible(false);
                    mCancel.setFocusPainted(false);
                }
            });
    }
    
    
    // determine what unique Student fields exist
    public void refreshSortList()
    {
        try
        {
            // The array is sized for dropping exactly two names: index 0, which the loop never
            // visits, and one name starting with "Unknown:". f_l counts the names skipped so far,
            // so each kept name shifts left by that count. With [id, Last, First, Unknown:x,
            // Grade], f becomes [Last, First, Grade] and mSecondIdentIndex becomes 3.
            String[] ls = mClient.getSession().getGeneralManager().getFieldNames();
            String[] f = new String[ls.length - 2];
            int f_l = 1;
            // get rid of non-user fields
            for(int l = 1 ; l < ls.length ; l += 1)
            {
                if(ls[l].indexOf("Unknown:") != 0)
                {
                    f[l - f_l] = ls[l];
                }
                else
                {
                    f_l += 1;
                    mSecondIdentIndex = l;
                }
            }
            
            mSortList.setListData(f);
        }
        catch(RemoteException re) { re.printStackTrace(); }
    }
}

/*
 * A modal dialog that lists the session's users and lets the operator add, copy, modify or delete
 * them through the session's user manager. Add and Copy pass a new or pre-filled User to the
 * shared ModifyUserDialog and add its result. Modify and Delete first check the selected user out
 * under the caller's identity, so concurrent edits elsewhere are reported as errors. After each
 * action, and each time the dialog is shown, refreshUsers rebuilds the list from the server and
 * refreshButtons enables only the actions that the current selection supports.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.AlreadyCheckedOutException;
import com.zalnoto.sis.AlreadyExistsException;
import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.IdentityListIterator;
import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.User;
import com.zalnoto.sis.client.Manager;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.server.SISServer;
import com.zalnoto.util.dialogs.GBDialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class UsersDialog extends GBDialog
{
	private static final String[] cHeaders = {"Username", "Full name"};
	private JButton mAdd;
	private JButton mCopy;
	private JButton mModify;
	private JButton mDelete;
	private JButton mClose;
	private JList mUserList;
	/**
	 * One ModifyUserDialog is created once and reused by Add, Copy and Modify, each of which loads
	 * it with setUser before showing it.
	 */
	private ModifyUserDialog mModifyDialog;
	SISClient mClient;
	/**
	 * Working copy of the listed users; the JList receives a snapshot array of it, so changes here
	 * are not shown until setListData is called.
	 */
	Vector mUsers;

	public UsersDialog(SISClient client)
	{
		super(client, "Users", true);
		mClient = client;
		structure();
	}

	protected void doInit()
	{
		mAdd = new JButton("Add");
		mCopy = new JButton("Copy");
		mModify = new JButton("Modify");
		mDelete = new JButton("Delete");
		mClose = new JButton("Close");

		mModifyDialog = new ModifyUserDialog(mClient);
		mModifyDialog.pack();

		mUsers = new Vector();
		// Starts from an empty array; real contents arrive when show() calls refreshUsers.
		mUserList = new JList(mUsers.toArray());
		mUserList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	protected void makeLayout()
	{
		setFill(GridBagConstraints.BOTH);
		setInsets(new Insets(3,3,3,3));
		setAnchor(GridBagConstraints.NORTHEAST);
		setWeight(100,100);
		addLast(new JScrollPane(mUserList), 5, 1);

		addNext(mAdd);
		addNext(mCopy);
		addNext(mModify);
		addNext(mDelete);
		addNext(mClose);
	}

	protected void createListeners()
	{
		mAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// A null user leaves the dialog to build a new one; getUser() is read after show()
				// returns, and null there means nothing is added.
				mModifyDialog.setUser(null);
				mModifyDialog.show();

				if (mModifyDialog.getUser() != null)
				{
					try
					{
						mClient.getSession().getUserManager().add(mModifyDialog.getUser(), mClient.getSession().getIdentity());
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					catch (AlreadyExistsException e)
					{
						e.printStackTrace();
					}
				}

				// The list is refreshed whether or not the add succeeded; failures are only
				// printed.
				refreshUsers();
			}
		});

		mCopy.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Copy is enabled only while a user is selected (see refreshButtons), so the
				// selected value is expected to be non-null here.
				User u = (User) mUserList.getSelectedValue();
				// Builds a new User with a null first argument and two empty strings, keeping only
				// the selected user's permissions, sort index, sort direction and multiple-login
				// flag.
				u = new User(null, "", "", u.getPermissions(), u.getSortIndex(), u.isSortAscending(), u.allowMultipleLogins());
				mModifyDialog.setUser(u);
				mModifyDialog.show();

				if (mModifyDialog.getUser() != null)
				{
					try
					{
						mClient.getSession().getUserManager().add(mModifyDialog.getUser(), mClient.getSession().getIdentity());
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					catch (AlreadyExistsException e)
					{
						e.printStackTrace();
					}
				}

				refreshUsers();
			}
		});

		mModify.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				try
				{
					Manager manager = mClient.getSession().getUserManager();
					Object identity = mClient.getSession().getIdentity();
					User u = (User) mUserList.getSelectedValue();
					// Replaces the list's copy with the checked-out one from the server, so the
					// dialog edits current data and the lock is held under the caller's identity.
					u = (User) manager.checkout(u.getIdentity(), identity);

					mModifyDialog.setUser(u);

					mModifyDialog.show();

					if (mModifyDialog.getUser() != null)
					{
						// A non-null result saves and releases the lock; a null result (the dialog
						// returned no user) releases it through undoCheckout without saving.
						manager.checkin(mModifyDialog.getUser(), identity);
					}
					else
					{
						manager.undoCheckout(u.getIdentity(), identity);
					}
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
				catch (AlreadyCheckedOutException e)
				{
					JOptionPane.showMessageDialog(UsersDialog.this, "This user is being changed elsewhere, please try again later.", "Modify User", JOptionPane.ERROR_MESSAGE);
				}
				catch (DoesNotExistException e)
				{
					JOptionPane.showMessageDialog(UsersDialog.this, "This user no longer exists.", "Modify User", JOptionPane.ERROR_MESSAGE);
				}
				catch (NotCheckedOutException e)
				{
					JOptionPane.showMessageDialog(UsersDialog.this, "The changes to this user could not be saved.", "Modify User", JOptionPane.ERROR_MESSAGE);
				}
				finally
				{
					// Runs on every path, so the list reflects the server even after a failed
					// checkout or check-in.
					refreshUsers();
				}
			}
		});

		mDelete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				if (JOptionPane.showConfirmDialog(mClient, "Are you sure you want to delete this User?", "Delete User?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				{
					Session session = mClient.getSession();
					Manager manager = session.getUserManager();
					// Identity of the user to remove; session.getIdentity() below is the identity
					// of the caller holding the lock.
					Object identity = ((User) mUserList.getSelectedValue()).getIdentity();
					try
					{
						// The record is checked out before delete, so a user being edited
						// elsewhere raises AlreadyCheckedOutException instead of being removed.
						manager.checkout(identity, session.getIdentity());
						manager.delete(identity, session.getIdentity());
					}
					catch (AlreadyCheckedOutException e)
					{
						JOptionPane.showMessageDialog(UsersDialog.this, "This user is being changed elsewhere, please try again later.", "Delete User", JOptionPane.ERROR_MESSAGE);
					}
					catch (NotCheckedOutException e)
					{
						JOptionPane.showMessageDialog(UsersDialog.this, "This user could not be deleted.", "Delete User", JOptionPane.ERROR_MESSAGE);
					}
					catch (DoesNotExistException e)
					{
						JOptionPane.showMessageDialog(UsersDialog.this, "This user no longer exists.", "Delete User", JOptionPane.ERROR_MESSAGE);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					finally
					{
						refreshUsers();
					}
				}
			}
		});

		mUserList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent event)
			{
				refreshButtons();
			}
		});

		mClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				UsersDialog.this.setVisible(false);
			}
		});
	}

	public void show()
	{
		refreshUsers();
		refreshButtons();
		setLocationRelativeTo(mClient);
		super.show();
	}

	private void refreshUsers()
	{
		Manager manager = mClient.getSession().getUserManager();
		Object identity = mClient.getSession().getIdentity();

		try
		{
			// Users that no longer exist are skipped; the backdoor account is never listed.
			IdentityListIterator iter = manager.getIdentities(identity).getIterator();
			User u;

			// Cleared only after the identity list was fetched, so a RemoteException from
			// getIdentities leaves the previous users in place.
			mUsers.clear();
			while (iter.hasNext())
			{
				try
				{
					u = (User) manager.get(iter.next(), identity);
					if (!u.getUsername().equals(SISServer.cBACKDOOR_USER_NAME))
					{
						mUsers.add(u);
					}
				}
				catch (DoesNotExistException e)
				{
				}
			}

			mUserList.setListData(mUsers.toArray());
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}

		// Resizes the dialog to fit the new list contents, also when the fetch failed.
		pack();
	}

	private void refreshButtons()
	{
		// Add is enabled either way; Modify, Delete and Copy need a selected user because their
		// handlers read the selection.
		if (mUserList.getSelectedValue() != null)
		{
			mAdd.setEnabled(true);
			mModify.setEnabled(true);
			mDelete.setEnabled(true);
			mCopy.setEnabled(true);
		}
		else
		{
			mAdd.setEnabled(true);
			mModify.setEnabled(false);
			mDelete.setEnabled(false);
			mCopy.setEnabled(false);
		}
	}
}

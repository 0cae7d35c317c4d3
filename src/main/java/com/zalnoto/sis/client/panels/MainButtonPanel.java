/*
 * Builds the main toolbar of the student client: navigation buttons and a 1-based scroll bar that
 * move through the client's student list, plus Sort, Query, Print, Add, Edit, Delete, Tools and
 * Logout. Most buttons hand their work to a private ClientThread subclass. The navigation ones
 * load the chosen student through the client's student cache, make it current and then call
 * refreshCache to prefetch its neighbours in the background. updateScrollButtons keeps button
 * states and the scroll position in step with the client's iterator. It uses the ignore counter so
 * that its own scroll changes start no move.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.AlreadyCheckedOutException;
import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.IdentityListIterator;
import com.zalnoto.sis.ManageableCache;
import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Permissions;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.ClientThread;
import com.zalnoto.sis.client.Manager;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.SortPopup;
import com.zalnoto.sis.client.TemplatePrinter;
import com.zalnoto.sis.client.ToolPopup;
import com.zalnoto.util.GlobalProperties;
import com.zalnoto.util.PopupButton;
import com.zalnoto.util.dialogs.PasswordConfirmationDialog;
import com.zalnoto.util.panels.GBPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.rmi.RemoteException;
import java.util.NoSuchElementException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;

public class MainButtonPanel extends GBPanel
{
	private JButton mFirst;
	private JButton mPrev;
	private JButton mNext;
	private JButton mLast;
	private PopupButton mSort;
	private JButton mQuery;
	private JButton mPrint;
	private JButton mAdd;
	private JButton mEdit;
	private JButton mDelete;
	private PopupButton mTools;
	private JButton mExit;

	private SortPopup mSortPopup;
	private ToolPopup mToolPopup;
	
	public ToolPopup getTools( ) { return mToolPopup; }

	/**
	 * Last value passed to setEnabled.
	 */
	private boolean mEnabled;
	private SISClient mClient;
	
	/**
	 * Background prefetch of neighbouring students, replaced each time refreshCache runs.
	 */
	private CacheThread mCacheThread = null;
	private JScrollBar mStudentScroll = null;
	public JScrollBar getStudentScroll( ){ return mStudentScroll; }

	
	/**
	 * Counts nested setIgnoreScroll(true) calls; while it is above zero the scroll listener drops
	 * events, so each caller that passes true must later pass false exactly once.
	 */
	private int mIgnoreScroll = 0;
	public void setIgnoreScroll( boolean a_bIgnore )
	{
		mIgnoreScroll += a_bIgnore ? 1 : -1;
	}
	
	/**
	 * Most recent scroll move; the listener joins it before starting another so moves never
	 * overlap.
	 */
	private ScrollThread mScrollThread = null;

	public MainButtonPanel( SISClient a_client )
	{
		super();
		// The client is stored before structure() so that code reached from it can use the client.
		mClient = a_client;
		structure();
	}

	protected void doInit( )
	{
		// The first listener applies the popup's chosen sort column and order to the client and
		// reloads the list and current student; the second copies the client's current sort
		// settings into the popup's panel.
		mSortPopup = new SortPopup( mClient,
			new ActionListener( )
			{
				public void actionPerformed( ActionEvent e )
				{
					mClient.setSortIndex( new Integer( mSortPopup.getSortPanel().getSelected( ) ) );
					mClient.setAscending( mSortPopup.getSortPanel( ).isAscending( ) );
					mClient.refreshStudentList( );
					mClient.refreshCurrentStudent( );
				}
			},
			new ActionListener( )
			{
				public void actionPerformed( ActionEvent e )
				{
					mSortPopup.getSortPanel( ).setSelected( mClient.getSortIndex( ) );
					mSortPopup.getSortPanel( ).setSortOrder( mClient.isAscending( ) );
				}
			});

		mToolPopup = new ToolPopup( mClient );

		mFirst = new JButton( "First" );
		mPrev = new JButton( "Prev" );
		mNext = new JButton( "Next" );
		mLast = new JButton( "Last" );

		mSort = new PopupButton( "Sort", mSortPopup );
		mQuery = new JButton( "Query" );
		mPrint = new JButton( "Print" );

		mAdd = new JButton( "Add" );
		mEdit = new JButton( "Edit" );
		mDelete = new JButton( "Delete" );		

		mTools = new PopupButton( "Tools", mToolPopup );	
		
		mExit = new JButton( "Logout" );
		
		// Scroll values are 1-based student positions: value v selects list index v - 1. The range
		// set here is replaced by updateScrollButtons once a student list exists.
		mStudentScroll = new JScrollBar( JScrollBar.HORIZONTAL );
		mStudentScroll.setMinimum( 1 );
		mStudentScroll.setMaximum( 5 );
		mStudentScroll.setBlockIncrement( 0 );
		mStudentScroll.setUnitIncrement( 0 );
		mStudentScroll.setVisibleAmount( 0 ); // no extent, so the value reaches the last student
		mStudentScroll.setValue( 0 );

		Insets buttonInsets = new Insets( 2, 2, 2, 2 );
		mFirst.setMargin( buttonInsets );
		mPrev.setMargin( buttonInsets );
		mNext.setMargin( buttonInsets );
		mLast.setMargin( buttonInsets );
		mSort.setMargin( buttonInsets );
		mQuery.setMargin( buttonInsets );
		mPrint.setMargin( buttonInsets );
		mAdd.setMargin( buttonInsets );
		mEdit.setMargin( buttonInsets );
		mDelete.setMargin( buttonInsets );
		mTools.setMargin( buttonInsets );
		mExit.setMargin( buttonInsets );
		
		// Enables controls subject to the user's permissions, which also syncs navigation buttons
		// with the iterator.
		setEnabled( true );
		updateScrollButtons( );
	}

	protected void makeLayout( )
	{
		setAnchor( GridBagConstraints.NORTH );
		// All twelve buttons share one horizontal weight so they stretch evenly across the row.
		setWeight( 100, 0 );
		setFill( GridBagConstraints.HORIZONTAL );
		setInsets( new Insets( 3, 0, 0, 0 ) );
		addNext( mFirst );
		addNext( mPrev );
		addNext( mNext );
		addNext( mLast );
		addNext( mSort );
		addNext( mQuery );	
		addNext( mPrint );
		addNext( mAdd );
		addNext( mEdit );
		addNext( mDelete );
		addNext( mTools );			
		addLast( mExit );
		setInsets( new Insets( 0, 0, 1, 0 ) );
		addLast( mStudentScroll, 12, 1 );
	}

	protected void createListeners( )
	{
		mStudentScroll.addAdjustmentListener(
			new AdjustmentListener( )
			{
				public void adjustmentValueChanged( final AdjustmentEvent a_event )
				{
					
					// Events caused by updateScrollButtons are logged and dropped here; otherwise
					// each programmatic reposition would start another move.
					if( mIgnoreScroll > 0 )
					{
						System.out.println( "scrollBarChanged (ignored): " + ( a_event.getValue( ) - 1 ) );
						return;
					}
					
					// Blocks the calling thread until the previous move finishes, so scroll moves
					// run one at a time and in order.
					if( mScrollThread != null )
					{
						try { mScrollThread.join( ); } catch( InterruptedException e ){}
					}
					System.out.println( "scrollBarChanged: " + ( a_event.getValue( ) - 1 )  );
					// Converts the 1-based scroll value to a list index: value 1 selects index 0.
					mScrollThread = new ScrollThread( mClient, a_event.getValue( ) - 1 );
					mScrollThread.start( );
				}
			});

		mFirst.addActionListener(
			new ActionListener( )
			{
				public void actionPerformed( final ActionEvent a_event )
				{
					new FirstThread( mClient ).start( );
				}
			});

		mPrev.addActionListener(
			new ActionListener( )
			{
				public void actionPerformed( final ActionEvent a_event )
				{
					new PrevThread( mClient ).start( );
				}
			});

		mNext.addActionListener(
			new ActionListener( )
			{
				public void actionPerformed( final ActionEvent a_event )
				{
					new NextThread( mClient ).start( );
				}
			});

		mLast.addActionListener(
			new ActionListener( )
			{
				public void actionPerformed( final ActionEvent a_event )
				{
					new LastThread( mClient ).start( );
				}
			});

		mQuery.addActionListener(
			new ActionListener( )
			{
				public void actionPerformed( final ActionEvent a_event )
				{
					new QueryThread( mClient ).start( );
				}
			});

		mPrint.addActionListener(
			new ActionListener( )
			{
				public void actionPerformed( final ActionEvent a_event )
				{
					// The chosen option's position is the result: 0 current, 1 all, 2 tagged, 3
					// Cancel; closing the dialog gives -1, which also falls to the cancel branch.
					Object[] options =
						{
							"Current Student",
							"All Students",
							"Tagged Students",
							"Cancel"
						};
					int result = JOptionPane.showOptionDialog( mClient,
						"Which students would you like to print templates for?",
						"Print",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						options,
						options[0] );

					Object[] printStudents = null;
					if( result == 1 )
					{
						printStudents = mClient.getStudentList( ).toArray( );
					}
					else if( result == 0 )
					{
						printStudents = new Object[1];
						printStudents[0] = mClient.getCurrentStudent( ).getIdentity( );
					}
					else if( result == 2 )
					{
						// Tagged printing needs at least one tag; with none the user is told and
						// nothing is stored or printed.
						if( mClient.getTaggedStudents( ).size( ) == 0 )
						{
							JOptionPane.showMessageDialog( mClient, "There are no tagged students, please tag some and try again.", "Cannot print", JOptionPane.ERROR_MESSAGE );
							return;
						}

						printStudents = mClient.getTaggedStudents( ).toArray( );
					}
					else
					{
						return; // the user cancelled
					}
					
					// The choice is remembered globally only for real print runs, after the cancel
					// and empty-tag exits.
					GlobalProperties.getDefaultGlobalProperties( ).setProperty( "PrintingOption", new Integer( result ) );

					new TemplatePrinter( mClient, printStudents ).printTemplates( );
				}
			});

		mAdd.addActionListener(
			new ActionListener( )
			{
				public void actionPerformed( final ActionEvent a_event )
				{
					new AddThread( mClient ).start( );
				}
			});

		mEdit.addActionListener(
			new ActionListener( )
			{
				public void actionPerformed( final ActionEvent a_event )
				{
					new EditThread( mClient ).start( );
				}
			});

		mDelete.addActionListener(
			new ActionListener( )
			{
				public void actionPerformed( final ActionEvent a_event )
				{
					// Deletion is refused while the list holds one student or fewer, so this
					// button never empties the list.
					if( mClient.getStudentList( ).size( ) > 1 )
					{
						if( JOptionPane.showConfirmDialog( mClient, "Are you sure you want to delete this Record?", "Delete Record?", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
						{
							PasswordConfirmationDialog dialog = new PasswordConfirmationDialog( mClient, "Password Confirmation" );
							dialog.show( );
							
							// if cancelled, do nothing
							if( dialog.getPassword( ) == null )
							{
								return;
							}
							
							// Deletion also needs the session user's password retyped; a mismatch
							// stops before any server call.
							String password = mClient.getSession( ).getUser( ).getPassword( );
							if( !dialog.getPassword( ).equals( password ) )
							{
								JOptionPane.showMessageDialog( mClient, "Invalid Password", "Cannot delete", JOptionPane.ERROR_MESSAGE );
								return;									
							}
							
							try
							{
								Object sessionId = mClient.getSession( ).getIdentity( );
								Manager studentManager = mClient.getSession( ).getStudentManager( );
								Student student = mClient.getCurrentStudent( );
	
								try
								{
									// The record is checked out under this session before it is
									// deleted. Each server failure is only logged, and the list is
									// not refreshed.
									studentManager.checkout( student.getIdentity( ), sessionId );
									studentManager.delete( student.getIdentity( ), sessionId );
	
									// Moves off the deleted record: forward if a later student
									// exists, otherwise back, then reloads the list and shows the
									// new current student.
									if( mClient.getStudentIterator( ).hasNext( ) )
									{
										mClient.getStudentIterator( ).next( );
									}
									else
									{
										mClient.getStudentIterator( ).previous( );
									}
	
									mClient.refreshStudentList( );
									mClient.refreshCurrentStudent( );
								}
								catch( AlreadyCheckedOutException e )
								{
									System.out.println( "Student is already checked out" );
								}
								catch( DoesNotExistException e )
								{
									System.out.println( "Student does not exist" );
								}
								catch( NotCheckedOutException e )
								{
									System.out.println( "Student not checked out" );
								}
							}
							catch( RemoteException e )
							{
								e.printStackTrace( );
							}
						}
					}
					else
					{
						JOptionPane.showMessageDialog(
							mClient,
							"The last student cannot be deleted",
							"Cannot delete",
							JOptionPane.ERROR_MESSAGE );
					}
				}
			});

		mExit.addActionListener(
			new ActionListener( )
			{
				public void actionPerformed( final ActionEvent a_event )
				{
					mClient.close( );
				}
			});
	}

	/**
	 * Enabling sets the navigation controls from the iterator position; disabling turns them all
	 * off. Print, Add, Edit and Delete also need the matching permission of the session user, so
	 * they can stay disabled while the panel is enabled.
	 */
	public void setEnabled( boolean a_enabled )
	{
		Permissions p = mClient.getSession( ).getUser( ).getPermissions( );
		mEnabled = a_enabled;
		
		if( a_enabled )
		{
			updateScrollButtons( );
		}
		else
		{
			mFirst.setEnabled( a_enabled );
			mPrev.setEnabled( a_enabled );
			mNext.setEnabled( a_enabled );
			mLast.setEnabled( a_enabled );
			mStudentScroll.setEnabled( a_enabled );
		}

		mSort.setEnabled( a_enabled );
		mQuery.setEnabled( a_enabled );
		mPrint.setEnabled( a_enabled && p.canDoTemplates( ) );
		mAdd.setEnabled( a_enabled && p.canAddStudents( ) );
		mEdit.setEnabled( a_enabled && p.canEditStudents( ) );
		mDelete.setEnabled( a_enabled && p.canDeleteStudents( ) );
		mTools.setEnabled( a_enabled );
		mExit.setEnabled( a_enabled );
	}
	
	/**
	 * With no iterator every navigation control is disabled. Otherwise First/Prev follow
	 * hasPrevious, Next/Last follow hasNext, and the scroll bar spans 1 to the list size.
	 */
	public void updateScrollButtons( )
	{
		IdentityListIterator i = mClient.getStudentIterator( );
		if( i != null )
		{
			if( !i.hasPrevious( ) )
			{
				mFirst.setEnabled( false );
				mPrev.setEnabled( false );
			}
			else
			{
				mFirst.setEnabled( true );
				mPrev.setEnabled( true );
			}
			
			if( !i.hasNext( ) )
			{
				mNext.setEnabled( false );
				mLast.setEnabled( false );
			}
			else
			{
				mNext.setEnabled( true );
				mLast.setEnabled( true );
			}

			mStudentScroll.setMinimum( 1 );
			mStudentScroll.setMaximum( mClient.getStudentList( ).size( ) );
			// Small lists step one student at a time. From 20 students up, the block step is size
			// / 20 and the unit step 20; with 100 students that is 5 and 20.
			if( mClient.getStudentList( ).size( ) < 20 )
			{
				mStudentScroll.setBlockIncrement( 1 );
				mStudentScroll.setUnitIncrement( 1 );
			}
			else
			{
				mStudentScroll.setBlockIncrement( mClient.getStudentList( ).size( ) / 20 );
				mStudentScroll.setUnitIncrement( 20 );
			}
			
			// The position is set between ignore calls so this programmatic move does not start a
			// ScrollThread; index 0 shows as value 1.
			setIgnoreScroll( true );
			mStudentScroll.setValue( mClient.getStudentIterator( ).getIndex( ) + 1 );
			setIgnoreScroll( false );
			
			mStudentScroll.setEnabled( true );
		}
		else
		{
			mFirst.setEnabled( false );
			mNext.setEnabled( false );
			mPrev.setEnabled( false );
			mLast.setEnabled( false );
			mStudentScroll.setEnabled( false );
		}
	}
	
	/**
	 * Restarts prefetching around the new current student. An older CacheThread still running is
	 * interrupted, so it ends at its next sleep instead of caching around the old position.
	 */
	public void refreshCache( )
	{
		if( mCacheThread != null && mCacheThread.isAlive( ) )
		{
			mCacheThread.interrupt( );
		}
		mCacheThread = new CacheThread( mClient );
		mCacheThread.start( );
	}
	
	/**
	 * Jumps to the iterator's first() student, retrying after a list refresh whenever that student
	 * no longer exists.
	 */
	private class FirstThread extends ClientThread
	{
		public FirstThread( SISClient a_client )
		{
			super( a_client );
		}
		
		public void runUI( )
		{
			Object id = getClient( ).getSession( ).getIdentity( );
			Manager m = getClient( ).getSession( ).getStudentManager( );
			ManageableCache cache = getClient( ).getStudentCache( );
			Student s = null;
			while( s == null )
			{
				try
				{
					s = (Student)cache.get( getClient( ).getStudentIterator( ).first( ) );
				}
				catch( DoesNotExistException e )
				{
					getClient( ).refreshStudentList( );
				}
			}
			getClient( ).setCurrentStudent( s );
			
			MainButtonPanel.this.refreshCache( );
		}
	}
	
	/**
	 * Steps back one student. The first failed load steps the iterator forward again, so the retry
	 * after refreshStudentList starts from the same position. If previous() then returns the id
	 * that just failed, that counts as another failure without the step forward. On
	 * NoSuchElementException the current student is left unchanged.
	 */
	private class PrevThread extends ClientThread
	{
		public PrevThread( SISClient a_client )
		{
			super( a_client );
		}
		
		public void runUI( )
		{
			Object id = getClient( ).getSession( ).getIdentity( );
			Manager m = getClient( ).getSession( ).getStudentManager( );
			ManageableCache cache = getClient( ).getStudentCache( );
			Student s = null;
			Object lastId = null;
			boolean deleting = true;
			while( s == null )
			{
				try
				{
					Object newId = getClient( ).getStudentIterator( ).previous( );
					if( lastId != null && newId.equals( lastId ) )
					{
						deleting = false;
						throw new DoesNotExistException( );
					}
					lastId = newId;
					s = (Student)cache.get( newId );
				}
				catch( DoesNotExistException e )
				{
					if( deleting )
					{
						getClient( ).getStudentIterator( ).next( );
					}
					deleting = false;
					getClient( ).refreshStudentList( );
				}
				catch( NoSuchElementException e )
				{
					new FirstThread( getClient( ) );
					return;
				}
			}
			getClient( ).setCurrentStudent( s );

			MainButtonPanel.this.refreshCache( );
		}
	}
	
	/**
	 * Steps forward one student. After a failed load the iterator steps back with previous()
	 * before refreshStudentList, except when next() repeated the id that just failed. On
	 * NoSuchElementException the current student is left unchanged.
	 */
	private class NextThread extends ClientThread
	{
		public NextThread( SISClient a_client )
		{
			super( a_client );
		}
		
		public void runUI( )
		{
			Object id = getClient( ).getSession( ).getIdentity( );
			Manager m = getClient( ).getSession( ).getStudentManager( );
			ManageableCache cache = getClient( ).getStudentCache( );
			Student s = null;
			Object lastId = null;
			boolean deleting = true;
			while( s == null )
			{
				try
				{
					Object newId = getClient( ).getStudentIterator( ).next( );
					if( lastId != null && newId.equals( lastId ) )
					{
						deleting = false;
						throw new DoesNotExistException( );						
					}
					lastId = newId;
					s = (Student)cache.get( newId );
				}
				catch( DoesNotExistException e )
				{
					if( deleting )
					{
						getClient( ).getStudentIterator( ).previous( );
					}
					deleting = true;
					getClient( ).refreshStudentList( );
				}
				catch( NoSuchElementException e )
				{
					new LastThread( getClient( ) );
					return;
				}
			}
			getClient( ).setCurrentStudent( s );
			
			MainButtonPanel.this.refreshCache( );
		}
	}
	
	/**
	 * Jumps to the iterator's last() student, retrying after a list refresh while it does not
	 * exist.
	 */
	private class LastThread extends ClientThread
	{
		public LastThread( SISClient a_client )
		{
			super( a_client );
		}
		
		public void runUI( )
		{
			Object id = getClient( ).getSession( ).getIdentity( );
			Manager m = getClient( ).getSession( ).getStudentManager( );
			ManageableCache cache = getClient( ).getStudentCache( );
			Student s = null;
			while( s == null )
			{
				try
				{
					s = (Student)cache.get( getClient( ).getStudentIterator( ).last( ) );
				}
				catch( DoesNotExistException e )
				{
					getClient( ).refreshStudentList( );
				}
			}
			getClient( ).setCurrentStudent( s );
			
			MainButtonPanel.this.refreshCache( );
		}
	}
	
	/**
	 * Moves to a list index chosen on the scroll bar, holding the client's monitor for the whole
	 * move.
	 */
	private class ScrollThread extends ClientThread
	{
		private int m_index = 0;
		public ScrollThread( SISClient a_client, int a_index )
		{
			super( a_client );
			m_index = a_index;
		}
		
		public void runUI( )
		{
			synchronized( getClient( ) )
			{
				Object id = getClient( ).getSession( ).getIdentity( );
				Manager m = getClient( ).getSession( ).getStudentManager( );
				ManageableCache cache = getClient( ).getStudentCache( );
				Student s = null;
				int first = m_index;
				while( s == null )
				{
					try
					{
						getClient( ).getStudentIterator( ).setIndex( m_index );
						s = (Student)cache.get( getClient( ).getStudentIterator( ).current( ) );
					}
					catch( DoesNotExistException e )
					{
						// A missing student advances to the next index, wrapping at the list size;
						// with 5 students and a start of 3, the tries are 3, 4, 0, 1, 2 before
						// giving up.
						++m_index;
						if( m_index >= getClient( ).getStudentList( ).size( ) )
						{
							m_index = 0;
						}
						// none of the list's students exists any more
						if( m_index == first )
						{
							return;
						}
					}
					catch( NoSuchElementException e )
					{
						// An index the iterator rejects ends the move without changing the current
						// student.
						return;
					}
				}
				getClient( ).setCurrentStudent( s );
				
				MainButtonPanel.this.refreshCache( );
			}
		}
	}
	
	private class QueryThread extends ClientThread
	{
		public QueryThread( SISClient a_client )
		{
			super( a_client );
		}
		
		public void runUI( )
		{
			// Switches the client's query bar into query mode.
			getClient( ).getQueryBar( ).setQueryMode( true );
		}
	}
	
	private class AddThread extends ClientThread
	{
		public AddThread( SISClient a_client )
		{
			super( a_client );
		}
		
		public void runUI( )
		{
			// Starts a new record that copies grade, teacher, room, graduation date, period, city,
			// state and track from the current student, then shows it in add mode. A
			// NotCheckedOutException is only logged and leaves the later fields unset.
			Student s = new Student( );
			Student cs = getClient( ).getCurrentStudent( );
			try
			{
				s.setGrade( cs.getGrade( ) );
				s.setTeacher( cs.getTeacher( ) );
				s.setRoom( cs.getRoom( ) );
				s.setGradDate( cs.getGradDate( ) );
				s.setPeriod( cs.getPeriod( ) );
				s.setCity( cs.getCity( ) );
				s.setState( cs.getState( ) );
				s.setTrack( cs.getTrack( ) );
			}
			catch( NotCheckedOutException e )
			{
				e.printStackTrace( );
			}
			getClient( ).setCurrentStudent( s );
			getClient( ).getAddBar( ).setAddMode( true );
		}
	}
	
	private class EditThread extends ClientThread
	{
		public EditThread( SISClient a_client )
		{
			super( a_client );
		}
		
		public void runUI( )
		{
			Student s = getClient( ).getCurrentStudent( );
			Student cs;
			try
			{
				// Checks the current student out under this session and shows the returned copy in
				// edit mode; if checkout fails, nothing changes apart from a log line.
				cs = (Student)getClient( ).getSession( ).getStudentManager( )
					.checkout( s.getIdentity( ), getClient( ).getSession( ).getIdentity( ) );
				getClient( ).setCurrentStudent( cs );
				getClient( ).getEditBar( ).setEditMode( true );
			}
			catch( AlreadyCheckedOutException e )
			{
				System.out.println( "Already checked out" );
			}
			catch( DoesNotExistException e )
			{
				System.out.println( "Does not exist" );
			}
			catch( RemoteException e )
			{
				e.printStackTrace();
			}
		}
	}
	
	private class CacheThread extends ClientThread
	{
		public CacheThread( SISClient a_client )
		{
			super( a_client );
		}
		
		public void runNonUI( )
		{
			try
			{
				ManageableCache cache = getClient( ).getStudentCache( );
				IdentityListIterator origIt = getClient( ).getStudentIterator( );
				// Prefetching works on cloned iterators, so the client's own position never moves.
				IdentityListIterator afterIt = (IdentityListIterator)origIt.clone( );
				IdentityListIterator beforeIt = (IdentityListIterator)origIt.clone( );
				// Half the remaining cache goes after the current student and half before: a max
				// size of 11 gives 5 each side, 11 with the current one.
				int numAfter = (cache.getMaxSize( ) - 1) / 2;
				
				// Alternates one step forward and one back, pausing 5 ms after each and skipping
				// ids that no longer exist; an interrupt during a pause ends the whole prefetch.
				for( int i = 0; i < numAfter; ++i )
				{
					try
					{
						if( afterIt.hasNext( ) )
						{
							cache.cache( afterIt.next( ) );
						}
					}
					catch( DoesNotExistException e ){}
					this.sleep( 5 );
					
					try
					{
						if( beforeIt.hasPrevious( ) )
						{
							cache.cache( beforeIt.previous( ) );
						}
					}
					catch( DoesNotExistException e ){}
					this.sleep( 5 );
				}				
			}
			catch( InterruptedException e )
			{
			}
		}
	}
}

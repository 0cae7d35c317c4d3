package com.zalnoto.sis.server;

import com.zalnoto.sis.Student;

/**
 * This interface defines the white board that is used to establish
 * a communications channel between the code that is doing the synchronization
 * work, and the GUI that it may choose to use.  The sync routine may have any
 * number of conflicts to be resolved.  It it the task of the GUI to notify
 * the sync code of how to resolve the conflicts.
 */
public interface IConflictResolver {
	/**
	 * Both resolve methods must return one of these codes. As plain ints, the compiler does not
	 * enforce the range 0 to 4.
	 */
	public static final int cError       = 0;
	public static final int cUseOriginal = 1;
	public static final int cUseIncoming = 2;
	public static final int cMerge		 = 3;
	public static final int cFail		 = 4;

	/**
	 * This method is called when a conflict arises that indicates
	 * that both an incoming and an original student have been edited.
	 * The return value is the conflict resolution code (one of the
	 * codes listed abover.)
	 */
	public int resolveEdited(Student pOriginalStudent, Student pIncomingStudent);
	
	/**
	 * This method is called when a conflict arises that indicates that
	 * one student was deleted, but the other was not.  In this case
	 * we ask the user for a conflict resolution.
	 * The return value is the conflict resolution code (one of the
	 * codes listed abover.)
	 */	
	public int resolveDeleted(Student pOriginalStudent, Student pIncomingStudent);
}

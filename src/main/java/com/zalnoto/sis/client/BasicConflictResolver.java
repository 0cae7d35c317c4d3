/*
 * Resolves sync conflicts between a desktop and a device copy of a student by asking the user a
 * yes/no question in a dialog over the main frame. Yes gives cUseOriginal, which keeps the desktop
 * copy, and No gives cUseIncoming.
 */
package com.zalnoto.sis.client;

import com.zalnoto.sis.Student;
import com.zalnoto.sis.server.IConflictResolver;
import com.zalnoto.util.GlobalProperties;

import javax.swing.JOptionPane;

/**
 * Provides a very rudimentary conflict resolution system 
 * that asks the user which copy to keep.
 */
public class BasicConflictResolver implements IConflictResolver
{
	/**
	 * When true, resolveEdited returns the stored mEditedAnswer without showing a dialog. While
	 * false, it asks on every call.
	 */
	private boolean mReuseEdited = false;
	/**
	 * Holds the last answer for edit conflicts. It is returned unchanged whenever the question is
	 * skipped.
	 */
	private int mEditedAnswer = 0;
	private boolean mReuseDeleted = false;
	private int mDeletedAnswer = 0;

	public int resolveEdited(Student desktop, Student palm)
	{
		if (!mReuseEdited)
		{
			if (JOptionPane.showConfirmDialog(GlobalProperties.getDefaultGlobalProperties().getMainFrame(), "Conflicting edits were detected, would you like to use the desktop copy and forget the changes made on the device?", "Conflict During Sync", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				mEditedAnswer = cUseOriginal;
			else
				mEditedAnswer = cUseIncoming;
		}

		return mEditedAnswer;
	}

	/**
	 * Works like resolveEdited, but keeps its own flag and stored answer, so deletion answers
	 * never affect edit answers.
	 */
	public int resolveDeleted(Student desktop, Student palm)
	{
		if (!mReuseDeleted)
		{
			if (JOptionPane.showConfirmDialog(GlobalProperties.getDefaultGlobalProperties().getMainFrame(), "Conflicting deletions were detected, would you like to use the desktop copy and forget the changes made on the device?", "Conflict During Sync", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				mDeletedAnswer = cUseOriginal;
			else
				mDeletedAnswer = cUseIncoming;
		}

		return mDeletedAnswer;
	}
}

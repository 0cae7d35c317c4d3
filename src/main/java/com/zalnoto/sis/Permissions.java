/*
 * Records ten yes/no rights of a user, each read through its own getter. All flags are set once in
 * the constructor and nothing changes them afterward, so granting or revoking a right means
 * building a new instance. It is Serializable, so it can be written out together with objects that
 * hold it.
 */
package com.zalnoto.sis;

import java.io.Serializable;

/**
 * This class is immutable.  It acts as a record of the user's permissions.
 */
public class Permissions
	implements Serializable
{
	private boolean mCanDoTemplates;
	private boolean mCanEditStudents;
	private boolean mCanUpdatePhotos;
	private boolean mCanAddStudents;
	private boolean mCanDeleteStudents;
	private boolean mCanImportExport;
	private boolean mCanEditUsers;
	private boolean mCanSeeDiscEmer;
	private boolean mCanUpdateAndSetup;
	private boolean mCanDoListings;
	
	public boolean canDoTemplates() { return mCanDoTemplates; }
	public boolean canEditStudents() { return mCanEditStudents; }
	public boolean canUpdatePhotos() { return mCanUpdatePhotos; }
	public boolean canAddStudents() { return mCanAddStudents; }
	public boolean canDeleteStudents() { return mCanDeleteStudents; }
	public boolean canImportExport() { return mCanImportExport; }
	public boolean canEditUsers() { return mCanEditUsers; }
	public boolean canSeeDiscEmer() { return mCanSeeDiscEmer; }
	public boolean canUpdateAndSetup() { return mCanUpdateAndSetup; }
	public boolean canDoListings() { return mCanDoListings; }
	
	/**
	 * Takes ten booleans by position, in the same order as the getters above. The compiler cannot
	 * detect two swapped arguments, so a wrong order silently grants one right in place of
	 * another. Every call site must follow this exact sequence.
	 */
	public Permissions
		(boolean canDoTemplates, boolean canEditStudents, 
		 boolean canUpdatePhotos, boolean canAddStudents, 
		 boolean canDeleteStudents, boolean canImportExport, 
		 boolean canEditUsers, boolean canSeeDiscEmer, 
		 boolean canUpdateAndSetup, boolean canDoListings)
	{
		mCanDoTemplates = canDoTemplates;
		mCanEditStudents = canEditStudents;
		mCanUpdatePhotos = canUpdatePhotos;
		mCanAddStudents = canAddStudents;
		mCanDeleteStudents = canDeleteStudents;
		mCanImportExport = canImportExport;
		mCanEditUsers = canEditUsers;
		mCanSeeDiscEmer = canSeeDiscEmer;
		mCanUpdateAndSetup = canUpdateAndSetup;
		mCanDoListings = canDoListings;
	}
}

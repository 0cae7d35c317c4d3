/*
 * Declares two operations on a Student; populateStudent may throw NotCheckedOutException.
 */
package com.zalnoto.sis.client;

import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Student;

public interface StudentPopulatable
{
	public void populateThis(Student model);
	public void populateStudent(Student model) throws NotCheckedOutException;
}

/*
 * Reads and writes the subject of one entry in a student's classes array, at an index fixed when
 * the accessor is built. The index is only checked when get or change runs.
 */
package com.zalnoto.sis;

class ScheduleSubjectAccessor implements FieldAccessor
{
	private int mIndex;
	
	public ScheduleSubjectAccessor(int index) { mIndex = index; }
	
	public void change(Student student, String value)
		throws NotCheckedOutException
	{
		student.getClasses()[mIndex].setSubject(value);
	}
	
	public String get(Student student)
	{
		return student.getClasses()[mIndex].getSubject();
	}
	
	public String toString() { return "Subject "+ mIndex; }
}

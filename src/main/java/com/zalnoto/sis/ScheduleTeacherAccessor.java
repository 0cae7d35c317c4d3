/*
 * Reads and writes the teacher of one entry in a student's classes array, at an index fixed when
 * the accessor is built. The index is only checked when get or change runs.
 */
package com.zalnoto.sis;

class ScheduleTeacherAccessor implements FieldAccessor
{
	private int mIndex;
	
	public ScheduleTeacherAccessor(int index){ mIndex = index; }
	
	public void change(Student student, String value)
		throws NotCheckedOutException
	{
		student.getClasses()[mIndex].setTeacher(value);
	}
	
	public String get(Student student)
	{
		return student.getClasses()[mIndex].getTeacher();
	}
	
	public String toString() { return "Teacher "+ mIndex; }
}

/*
 * Reads and writes the period of one entry in a student's classes array, at an index fixed when
 * the accessor is built. The index is only checked when get or change runs.
 */
package com.zalnoto.sis;

class SchedulePeriodAccessor implements FieldAccessor
{
	private int mIndex;
	
	public SchedulePeriodAccessor(int index){ mIndex = index; }
	
	public void change(Student student, String value)
		throws NotCheckedOutException
	{
		student.getClasses()[mIndex].setPeriod(value);
	}
	
	public String get(Student student)
	{
		return student.getClasses()[mIndex].getPeriod();
	}
	
	public String toString() { return "Period "+ mIndex; }
}

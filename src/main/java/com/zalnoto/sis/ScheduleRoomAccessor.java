/*
 * Reads and writes the room of one entry in a student's classes array, at an index fixed when the
 * accessor is built. The index is only checked when get or change runs.
 */
package com.zalnoto.sis;

class ScheduleRoomAccessor implements FieldAccessor
{
	private int mIndex;
	
	public ScheduleRoomAccessor(int index) { mIndex = index; }
	
	public void change(Student student, String value)
		throws NotCheckedOutException
	{
		student.getClasses()[mIndex].setRoom(value);
	}
	
	public String get(Student student)
	{
		return student.getClasses()[mIndex].getRoom();
	}
	
	public String toString() { return "Room "+ mIndex; }
}

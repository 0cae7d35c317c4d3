/*
 * Builds fixed, ordered arrays of the Field constants that make up a student record.
 * buildFieldsBasic returns the 42 core and custom entries. buildFields returns those same 42 in
 * the same order, followed by four entries for each of ten class slots. Each array is filled by a
 * running index i. Its declared length must equal the number of assignments that follow.
 */
package com.zalnoto.sis;

class FieldBuilder
{
	public static Field[] buildCustomFields()
	{
		return null;	
	}
	
	/**
	 * Returns a fresh array on each call, so a caller may reorder or change it without affecting
	 * other callers. The position of a field is set only by the order of the assignments below.
	 */
	public static Field[] buildFieldsBasic()
	{
		// The length of 42 is the exact count of the assignments below. Adding a field without
		// raising it throws ArrayIndexOutOfBoundsException. Removing one without lowering it
		// leaves a null entry at the end.
		Field[] fields = new Field[42];
		int i = 0;
	
		fields[i++] = Field.cIDENT;
		fields[i++] = Field.cFIRST_NAME;
		fields[i++] = Field.cMIDDLE_INITIAL;
		fields[i++] = Field.cLAST_NAME;
		fields[i++] = Field.cSTUDENT_ID;
		fields[i++] = Field.cADDRESS_1;
		fields[i++] = Field.cADDRESS_2;
		fields[i++] = Field.cCITY;
		fields[i++] = Field.cSTATE;
		fields[i++] = Field.cZIP;
		fields[i++] = Field.cGENDER;
		fields[i++] = Field.cDOB;
		fields[i++] = Field.cPERIOD;
		fields[i++] = Field.cROOM;
		fields[i++] = Field.cTEACHER;
		fields[i++] = Field.cGRADE;
		fields[i++] = Field.cTRACK;
		fields[i++] = Field.cGRAD_DATE;
		fields[i++] = Field.cPHOTO;
		fields[i++] = Field.cMOTHER;
		fields[i++] = Field.cMOTHERS_WORK_PHONE;
		fields[i++] = Field.cFATHER;
		fields[i++] = Field.cFATHERS_WORK_PHONE;
		fields[i++] = Field.cCONTACT;
		fields[i++] = Field.cHOME_PHONE;
		fields[i++] = Field.cEMERGENCY_CONTACT;
		fields[i++] = Field.cEMERGENCY_PHONE;
		fields[i++] = Field.cMEDICAL;
		fields[i++] = Field.cNUMBER_OF_INCIDENTS;
		fields[i++] = Field.cDISCIPLINE_STATUS;
		fields[i++] = Field.cLAST_ACTION;
		fields[i++] = Field.cDISCIPLINE_RECORD;
		fields[i++] = Field.cNOTES;
		fields[i++] = Field.cSTAMP;
		fields[i++] = Field.cVERSION;
		fields[i++] = Field.cCUSTOM_0;
		fields[i++] = Field.cCUSTOM_1;
		fields[i++] = Field.cCUSTOM_2;
		fields[i++] = Field.cCUSTOM_3;
		fields[i++] = Field.cCUSTOM_4;
		fields[i++] = Field.cCUSTOM_5;
		fields[i++] = Field.cCUSTOM_6;
		
		return fields;
	}
	
	/**
	 * The first 42 entries repeat buildFieldsBasic in the same order, so a field's index is the
	 * same in both arrays. Class-slot fields start at index 42.
	 */
	public static Field[] buildFields()
	{
		// The length is 42 core entries plus 10 class slots times 4 fields each: 42 + 40 = 82. It
		// must change whenever a slot or a per-slot field is added or removed.
		Field[] fields = new Field[82];
		int i = 0;
	
		fields[i++] = Field.cIDENT;
		fields[i++] = Field.cFIRST_NAME;
		fields[i++] = Field.cMIDDLE_INITIAL;
		fields[i++] = Field.cLAST_NAME;
		fields[i++] = Field.cSTUDENT_ID;
		fields[i++] = Field.cADDRESS_1;
		fields[i++] = Field.cADDRESS_2;
		fields[i++] = Field.cCITY;
		fields[i++] = Field.cSTATE;
		fields[i++] = Field.cZIP;
		fields[i++] = Field.cGENDER;
		fields[i++] = Field.cDOB;
		fields[i++] = Field.cPERIOD;
		fields[i++] = Field.cROOM;
		fields[i++] = Field.cTEACHER;
		fields[i++] = Field.cGRADE;
		fields[i++] = Field.cTRACK;
		fields[i++] = Field.cGRAD_DATE;
		fields[i++] = Field.cPHOTO;
		fields[i++] = Field.cMOTHER;
		fields[i++] = Field.cMOTHERS_WORK_PHONE;
		fields[i++] = Field.cFATHER;
		fields[i++] = Field.cFATHERS_WORK_PHONE;
		fields[i++] = Field.cCONTACT;
		fields[i++] = Field.cHOME_PHONE;
		fields[i++] = Field.cEMERGENCY_CONTACT;
		fields[i++] = Field.cEMERGENCY_PHONE;
		fields[i++] = Field.cMEDICAL;
		fields[i++] = Field.cNUMBER_OF_INCIDENTS;
		fields[i++] = Field.cDISCIPLINE_STATUS;
		fields[i++] = Field.cLAST_ACTION;
		fields[i++] = Field.cDISCIPLINE_RECORD;
		fields[i++] = Field.cNOTES;
		fields[i++] = Field.cSTAMP;
		fields[i++] = Field.cVERSION;
		fields[i++] = Field.cCUSTOM_0;
		fields[i++] = Field.cCUSTOM_1;
		fields[i++] = Field.cCUSTOM_2;
		fields[i++] = Field.cCUSTOM_3;
		fields[i++] = Field.cCUSTOM_4;
		fields[i++] = Field.cCUSTOM_5;
		fields[i++] = Field.cCUSTOM_6;
		// Each class slot n adds room, period, teacher and subject, in that order. For example,
		// slot 1 takes indexes 42 to 45 and slot 10 takes indexes 78 to 81.
		fields[i++] = Field.cCLASS_ROOM_1;
		fields[i++] = Field.cCLASS_PERIOD_1;
		fields[i++] = Field.cCLASS_TEACHER_1;
		fields[i++] = Field.cCLASS_SUBJECT_1;
		fields[i++] = Field.cCLASS_ROOM_2;
		fields[i++] = Field.cCLASS_PERIOD_2;
		fields[i++] = Field.cCLASS_TEACHER_2;
		fields[i++] = Field.cCLASS_SUBJECT_2;
		fields[i++] = Field.cCLASS_ROOM_3;
		fields[i++] = Field.cCLASS_PERIOD_3;
		fields[i++] = Field.cCLASS_TEACHER_3;
		fields[i++] = Field.cCLASS_SUBJECT_3;
		fields[i++] = Field.cCLASS_ROOM_4;
		fields[i++] = Field.cCLASS_PERIOD_4;
		fields[i++] = Field.cCLASS_TEACHER_4;
		fields[i++] = Field.cCLASS_SUBJECT_4;
		fields[i++] = Field.cCLASS_ROOM_5;
		fields[i++] = Field.cCLASS_PERIOD_5;
		fields[i++] = Field.cCLASS_TEACHER_5;
		fields[i++] = Field.cCLASS_SUBJECT_5;
		fields[i++] = Field.cCLASS_ROOM_6;
		fields[i++] = Field.cCLASS_PERIOD_6;
		fields[i++] = Field.cCLASS_TEACHER_6;
		fields[i++] = Field.cCLASS_SUBJECT_6;
		fields[i++] = Field.cCLASS_ROOM_7;
		fields[i++] = Field.cCLASS_PERIOD_7;
		fields[i++] = Field.cCLASS_TEACHER_7;
		fields[i++] = Field.cCLASS_SUBJECT_7;
		fields[i++] = Field.cCLASS_ROOM_8;
		fields[i++] = Field.cCLASS_PERIOD_8;
		fields[i++] = Field.cCLASS_TEACHER_8;
		fields[i++] = Field.cCLASS_SUBJECT_8;
		fields[i++] = Field.cCLASS_ROOM_9;
		fields[i++] = Field.cCLASS_PERIOD_9;
		fields[i++] = Field.cCLASS_TEACHER_9;
		fields[i++] = Field.cCLASS_SUBJECT_9;
		fields[i++] = Field.cCLASS_ROOM_10;
		fields[i++] = Field.cCLASS_PERIOD_10;
		fields[i++] = Field.cCLASS_TEACHER_10;
		fields[i++] = Field.cCLASS_SUBJECT_10;
		
		return fields;
	}
	
}

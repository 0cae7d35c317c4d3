/*
 * Describes the columns of a student record and converts between the ways the program numbers
 * them. A fixed set of shared Field constants gives each column a display name, a position, a
 * database column name and a visibility flag. A separate static list of column names is the
 * current layout, and any entry containing "Unknown:" in it is a placeholder. Pruned copies drop
 * those placeholders, and index helpers translate positions between the full list, the pruned list
 * and a list with a leading blank slot. Two maps translate between external column names and
 * positions, and setSISFields replaces the layout and clears the pruned cache.
 */
package com.zalnoto.sis;

import java.util.Arrays;
import java.util.HashMap;

/**
 * A Field's display name is mutable and is what toString returns, so renaming a shared constant
 * changes how it shows everywhere it is held.
 */
public class Field {
  private String mTable;
  private String mName;
  private String mDatabaseName;
  private int mIndex;
  /**
   * Every constant below passes the same value for this and mIndex, but setIndex changes only
   * mIndex, so the two can drift apart.
   */
  private int mDatabaseIndex;
  /**
   * Only the IDENT, STAMP and VERSION constants are created hidden.
   */
  private boolean mVisible;
  public String getTable() { return mTable; }
  public String getName() { return mName; }
  public void setName(String name) { mName = name; }
  public String getDatabaseName() { return mDatabaseName; }
  public int getIndex() { return mIndex; }
  public void setIndex(int i) { mIndex = i; }
  public int getDatabaseIndex() { return mDatabaseIndex; }
  public boolean isVisible() { return mVisible; }

  /**
   * Constant positions run from 0 to 81 in declaration order; the first argument is the display
   * name and the last is the database column name.
   */
  public static Field cIDENT                   = new Field("Ident", 0, 0, false, "IDENT");
  public static Field cFIRST_NAME              = new Field("First Name", 1, 1, true, "FIRST");
  public static Field cMIDDLE_INITIAL          = new Field("Middle Initial", 2, 2, true, "MIDDLE");
  public static Field cLAST_NAME               = new Field("Last Name", 3, 3, true, "LAST");
  public static Field cSTUDENT_ID              = new Field("Student ID", 4, 4, true, "ID");
  public static Field cADDRESS_1               = new Field("Address 1", 5, 5, true, "ADDRESS_1");
  public static Field cADDRESS_2               = new Field("Address 2", 6, 6, true, "ADDRESS_2");
  public static Field cCITY                    = new Field("City", 7, 7, true, "CITY");
  public static Field cSTATE                   = new Field("State", 8, 8, true, "STATE");
  public static Field cZIP                     = new Field("Zip", 9, 9, true, "ZIP");
  public static Field cGENDER                  = new Field("Gender", 10, 10, true, "GENDER");
  public static Field cDOB                     = new Field("D.O.B.", 11, 11, true, "DOB");
  public static Field cPERIOD                  = new Field("Period", 12, 12, true, "PERIOD");
  public static Field cROOM                    = new Field("Room", 13, 13, true, "ROOM");
  public static Field cTEACHER                 = new Field("Teacher", 14, 14, true, "TEACHER");
  public static Field cGRADE                   = new Field("Grade", 15, 15, true, "GRADE");
  public static Field cTRACK                   = new Field("Track", 16, 16, true, "TRACK");
  public static Field cGRAD_DATE               = new Field("Grad. date", 17, 17, true, "GRAD_DATE");
  public static Field cPHOTO                   = new Field("Photo", 18, 18, true, "PHOTO");
  public static Field cMOTHER                  = new Field("Mother", 19, 19, true, "MOTHER");
  public static Field cMOTHERS_WORK_PHONE      = new Field("Mother's work phone", 20, 20, true, "MOTHER_WORK_PHONE");
  public static Field cFATHER                  = new Field("Father", 21, 21, true, "FATHER");
  public static Field cFATHERS_WORK_PHONE      = new Field("Father's work phone", 22, 22, true, "FATHER_WORK_PHONE");
  public static Field cCONTACT                 = new Field("Contact", 23, 23, true, "CONTACT");
  public static Field cHOME_PHONE              = new Field("Home phone", 24, 24, true, "HOME_PHONE");
  public static Field cEMERGENCY_CONTACT       = new Field("Emergency contact", 25, 25, true, "EMERGENCY_CONTACT");
  public static Field cEMERGENCY_PHONE         = new Field("Emergency phone", 26, 26, true, "EMERGENCY_PHONE");
  public static Field cMEDICAL                 = new Field("Medical", 27, 27, true, "MEDICAL"); // Medical notes
  public static Field cNUMBER_OF_INCIDENTS     = new Field("Number of incidents", 28, 28, true, "NUM_INCIDENTS");
  public static Field cDISCIPLINE_STATUS       = new Field("Discipline Status", 29, 29, true, "STATUS");
  public static Field cLAST_ACTION             = new Field("Last action", 30, 30, true, "LAST_ACTION");
  public static Field cDISCIPLINE_RECORD       = new Field("Discipline record", 31, 31, true, "DISCIPLINE_RECORD");
  public static Field cNOTES                   = new Field("Notes", 32, 32, true, "NOTES");
  public static Field cSTAMP                   = new Field("Stamp", 33, 33, false, "STAMP");
  public static Field cVERSION                 = new Field("Version", 34, 34, false, "VERSION");
  public static Field cCUSTOM_0                = new Field("Custom 0", 35, 35, true, "CUSTOM_0");
  public static Field cCUSTOM_1                = new Field("Custom 1", 36, 36, true, "CUSTOM_1");
  public static Field cCUSTOM_2                = new Field("Custom 2", 37, 37, true, "CUSTOM_2");
  public static Field cCUSTOM_3                = new Field("Custom 3", 38, 38, true, "CUSTOM_3");
  public static Field cCUSTOM_4                = new Field("Custom 4", 39, 39, true, "CUSTOM_4");
  public static Field cCUSTOM_5                = new Field("Custom 5", 40, 40, true, "CUSTOM_5");
  public static Field cCUSTOM_6                = new Field("Custom 6", 41, 41, true, "CUSTOM_6");
  /**
   * The class-slot constants number their display names from 1 to 10 while their database column
   * suffixes run from 0 to 9, so Class Room 1 maps to ROOM_0.
   */
  public static Field cCLASS_ROOM_1            = new Field("Class Room 1", 42, 42, true, "ROOM_0" );
  public static Field cCLASS_PERIOD_1          = new Field("Class Period 1", 43, 43, true, "PERIOD_0" );
  public static Field cCLASS_TEACHER_1         = new Field("Class Teacher 1", 44, 44, true, "TEACHER_0" );
  public static Field cCLASS_SUBJECT_1         = new Field("Class Subject 1", 45, 45, true, "SUBJECT_0" );
  public static Field cCLASS_ROOM_2            = new Field("Class Room 2", 46, 46, true, "ROOM_1" );
  public static Field cCLASS_PERIOD_2          = new Field("Class Period 2", 47, 47, true, "PERIOD_1" );
  public static Field cCLASS_TEACHER_2         = new Field("Class Teacher 2", 48, 48, true, "TEACHER_1" );
  public static Field cCLASS_SUBJECT_2         = new Field("Class Subject 2", 49, 49, true, "SUBJECT_1" );
  public static Field cCLASS_ROOM_3            = new Field("Class Room 3", 50, 50, true, "ROOM_2" );
  public static Field cCLASS_PERIOD_3          = new Field("Class Period 3", 51, 51, true, "PERIOD_2" );
  public static Field cCLASS_TEACHER_3         = new Field("Class Teacher 3", 52, 52, true, "TEACHER_2" );
  public static Field cCLASS_SUBJECT_3         = new Field("Class Subject 3", 53, 53, true, "SUBJECT_2" );
  public static Field cCLASS_ROOM_4            = new Field("Class Room 4", 54, 54, true, "ROOM_3" );
  public static Field cCLASS_PERIOD_4          = new Field("Class Period 4", 55, 55, true, "PERIOD_3" );
  public static Field cCLASS_TEACHER_4         = new Field("Class Teacher 4", 56, 56, true, "TEACHER_3" );
  public static Field cCLASS_SUBJECT_4         = new Field("Class Subject 4", 57, 57, true, "SUBJECT_3" );
  public static Field cCLASS_ROOM_5            = new Field("Class Room 5", 58, 58, true, "ROOM_4" );
  public static Field cCLASS_PERIOD_5          = new Field("Class Period 5", 59, 59, true, "PERIOD_4" );
  public static Field cCLASS_TEACHER_5         = new Field("Class Teacher 5", 60, 60, true, "TEACHER_4" );
  public static Field cCLASS_SUBJECT_5         = new Field("Class Subject 5", 61, 61, true, "SUBJECT_4" );
  public static Field cCLASS_ROOM_6            = new Field("Class Room 6", 62, 62, true, "ROOM_5" );
  public static Field cCLASS_PERIOD_6          = new Field("Class Period 6", 63, 63, true, "PERIOD_5" );
  public static Field cCLASS_TEACHER_6         = new Field("Class Teacher 6", 64, 64, true, "TEACHER_5" );
  public static Field cCLASS_SUBJECT_6         = new Field("Class Subject 6", 65, 65, true, "SUBJECT_5" );
  public static Field cCLASS_ROOM_7            = new Field("Class Room 7", 66, 66, true, "ROOM_6" );
  public static Field cCLASS_PERIOD_7          = new Field("Class Period 7", 67, 67, true, "PERIOD_6" );
  public static Field cCLASS_TEACHER_7         = new Field("Class Teacher 7", 68, 68, true, "TEACHER_6" );
  public static Field cCLASS_SUBJECT_7         = new Field("Class Subject 7", 69, 69, true, "SUBJECT_6" );
  public static Field cCLASS_ROOM_8            = new Field("Class Room 8", 70, 70, true, "ROOM_7" );
  public static Field cCLASS_PERIOD_8          = new Field("Class Period 8", 71, 71, true, "PERIOD_7" );
  public static Field cCLASS_TEACHER_8         = new Field("Class Teacher 8", 72, 72, true, "TEACHER_7" );
  public static Field cCLASS_SUBJECT_8         = new Field("Class Subject 8", 73, 73, true, "SUBJECT_7" );
  public static Field cCLASS_ROOM_9            = new Field("Class Room 9", 74, 74, true, "ROOM_8" );
  public static Field cCLASS_PERIOD_9          = new Field("Class Period 9", 75, 75, true, "PERIOD_8" );
  public static Field cCLASS_TEACHER_9         = new Field("Class Teacher 9", 76, 76, true, "TEACHER_8" );
  public static Field cCLASS_SUBJECT_9         = new Field("Class Subject 9", 77, 77, true, "SUBJECT_8" );
  public static Field cCLASS_ROOM_10           = new Field("Class Room 10", 78, 78, true, "ROOM_9" );
  public static Field cCLASS_PERIOD_10         = new Field("Class Period 10", 79, 79, true, "PERIOD_9" );
  public static Field cCLASS_TEACHER_10        = new Field("Class Teacher 10", 80, 80, true, "TEACHER_9" );
  public static Field cCLASS_SUBJECT_10        = new Field("Class Subject 10", 81, 81, true, "SUBJECT_9" );

  /**
   * Java initialises these statics in textual order, so both builds run only after every constant
   * above has been created.
   */
  public static Field[] cDefaultFieldObjs = FieldBuilder.buildFields();

  public static Field[] cDefaultFieldObjsBasic = FieldBuilder.buildFieldsBasic();

  /**
   * Renames the seven custom columns from fields[0] to fields[6]; the array needs at least seven
   * entries or an ArrayIndexOutOfBoundsException is thrown, and because the constants are shared
   * the new names appear wherever they are used.
   */
  public static void setupCustomFields(String[] fields) {
      cCUSTOM_0.setName(fields[0]);
      cCUSTOM_1.setName(fields[1]);
      cCUSTOM_2.setName(fields[2]);
      cCUSTOM_3.setName(fields[3]);
      cCUSTOM_4.setName(fields[4]);
      cCUSTOM_5.setName(fields[5]);
      cCUSTOM_6.setName(fields[6]);
  }

  /**
   * Arguments are display name, position, database position, visibility, then database column
   * name; none is checked.
   */
  public Field(String name, int index, int databaseIndex, boolean visible, String dbname) {
    mName = name;
    mIndex = index;
    mDatabaseIndex = databaseIndex;
    mVisible = visible;
    mDatabaseName = dbname;
  }

  public String toString() { return mName; }

  /**
   * Holds 83 names with "Unknown:" placeholders at positions 0 and 35, so Custom 0 sits at
   * position 36 here while cCUSTOM_0 has index 35; pruning leaves 81 names.
   */
  private static final String[] cDEFAULT_FIELDS =
{
"Unknown: IDENT",
"First Name",
"Middle Initial",
"Last Name",
"Student ID",
"Address 1",
"Address 2",
"City",
"State",
"Zip",
"Gender",
"D.O.B.",
"Period",
"Room",
"Teacher",
"Grade",
"Track",
"Grad. date",
"Photo",
"Mother",
"Mother's work phone",
"Father",
"Father's work phone",
"Contact",
"Home phone",
"Emergency contact",
"Emergency phone",
"Medical",
"Number of incidents",
"Discipline Status",
"Last action",
"Discipline record",
"Notes",
"Stamp",
"Version",
"Unknown: IDENT",
"Custom 0",
"Custom 1",
"Custom 2",
"Custom 3",
"Custom 4",
"Custom 5",
"Custom 6",
"Class Room 1",
"Class Period 1",
"Class Teacher 1",
"Class Subject 1",
"Class Room 2",
"Class Period 2",
"Class Teacher 2",
"Class Subject 2",
"Class Room 3",
"Class Period 3",
"Class Teacher 3",
"Class Subject 3",
"Class Room 4",
"Class Period 4",
"Class Teacher 4",
"Class Subject 4",
"Class Room 5",
"Class Period 5",
"Class Teacher 5",
"Class Subject 5",
"Class Room 6",
"Class Period 6",
"Class Teacher 6",
"Class Subject 6",
"Class Room 7",
"Class Period 7",
"Class Teacher 7",
"Class Subject 7",
"Class Room 8",
"Class Period 8",
"Class Teacher 8",
"Class Subject 8",
"Class Room 9",
"Class Period 9",
"Class Teacher 9",
"Class Subject 9",
"Class Room 10",
"Class Period 10",
"Class Teacher 10",
"Class Subject 10"
};

    /**
     * Starts out as the very array cDEFAULT_FIELDS, not a copy; change it through setSISFields,
     * which also clears mPrunedFields.
     */
    public static String[] mSISFields = cDEFAULT_FIELDS;
    
    public static void setSISFields(String[] fields)
    {
        mSISFields = fields;
        // Clearing the cache makes the next getPrunedFields call rebuild from the new list;
        // without it the pruned names would still reflect the old layout while the index helpers
        // read the new one.
        mPrunedFields = null;
        
        System.out.print("Field.setSISFields ");
        for (int i = 0; i < mSISFields.length; i++)
            System.out.print(mSISFields[i] + " ");
        System.out.println("");
    }
    
    public static String[] getSISFields()
    {
        return mSISFields;
    }
    
    public static String getFieldNameDefault(int index) { return cDEFAULT_FIELDS[index]; }
    
    /**
     * Indexes the full list, placeholders included, and throws for any index outside it.
     */
    public static String getFieldName(int index) { return mSISFields[index]; }

    /**
     * Cache of the pruned names, rebuilt on demand; getPrunedFields returns this array itself, so
     * a caller that writes into it changes the cache.
     */
    public static String[] mPrunedFields = null;

    // Field names without the "Unknown:" placeholders, built lazily
    public static String[] getPrunedFields()
    {
        // The first pass counts names without "Unknown:" anywhere in them so the array can be
        // sized exactly; the second copies them in order. With the default list, 83 names yield
        // 81.
        if (mPrunedFields == null) {

            int cnt = 0;            
            for (int i = 0; i < mSISFields.length; i++)
                if (getFieldName(i).indexOf("Unknown:") == -1)
                    ++cnt;
            
            mPrunedFields = new String[cnt];
            cnt = 0;
            for (int i = 0; i < mSISFields.length; i++)
                if (getFieldName(i).indexOf("Unknown:") == -1) {
                    mPrunedFields[cnt] = getFieldName(i);
                    ++cnt;
                }
        
        }
        
        return mPrunedFields;
    }

    /**
     * Appends Room, Period, Teacher and Subject names for classes 1 to Student.cNumClasses to the
     * pruned list when "Class Room 1" is not already in it.
     */
    public static String[] getFieldsWithClasses()
    {
        int cnt = 0;
        String[] ret = getPrunedFields();
        // The clone keeps callers from writing into the shared pruned cache.
        if (Arrays.asList(ret).contains("Class Room 1"))
            return (String[]) ret.clone(); // the default field list has the class fields already
        // Forty extra slots hold four names for up to ten classes; slots left unfilled stay null,
        // and more than ten classes would overrun the array.
        String[] fields = new String[ret.length + 40];
        for (int i = 0; i < ret.length; i++)
            fields[cnt++] = ret[i];
        
        for (int i = 1; i <= Student.cNumClasses; i++) {
           fields[cnt++] = "Class Room " + Integer.toString(i);
           fields[cnt++] = "Class Period " + Integer.toString(i);
           fields[cnt++] = "Class Teacher " + Integer.toString(i);
           fields[cnt++] = "Class Subject " + Integer.toString(i);
        }
        return fields;
    }
    
    /**
     * Turns a position in the pruned list into its position in the full list by stepping past each
     * placeholder at or before it. With the default list, index 0 passes the placeholder at 0 and
     * becomes 1 (First Name); index 34 becomes 35 at the first placeholder and then 36 at the
     * second, which is Custom 0.
     */
    public static int getPrunedIndex(int index)
    {
        int ret = index;
        for (int i = 0; i < mSISFields.length; i++) {
            
            if (getFieldName(i).indexOf("Unknown:") != -1)
            {

                // Comparing ret rather than the input is what carries 34 past the placeholder at
                // 35 once the first step has made it 35; the ascending loop order matters for
                // this.
                if (ret >= i)
                    ret++;
                
            }
        }
        
        return ret;
    }
    
    /**
     * Turns a full-list position into a pruned-list position by subtracting one for each
     * placeholder at or before it. With the default list, 36 drops to 34 and 1 to 0; a placeholder
     * position itself lands on the entry before it, so 0 gives -1 and 35 gives 33.
     */
    public static int getUnprunedIndex(int index)
    {
        int ret = index;
        for (int i = 0; i < mSISFields.length; i++) {
            
            if (getFieldName(i).indexOf("Unknown:") != -1)
            {

                if (index >= i)
                    ret--;
                
            }
        }
        
        return ret;
    }

  /**
   * Two-way lookup between external column names and positions, filled together by addToMaps; a
   * repeated name or index overwrites its entry in one map and leaves the old entry in the other.
   */
  private static HashMap mPSFieldMap = new HashMap();
  private static HashMap mSISFieldMap = new HashMap();

  private static void addToMaps(String n, int index)
  {
      mPSFieldMap.put(n, new Integer(index));
      mSISFieldMap.put(new Integer(index), n);
  }

  static {
      // The positions are the indices of the constants above, not the external names, e.g.
      // "Custom1" is 35 (cCUSTOM_0) and "Work Phone" is 22 (the father's work phone); positions 0,
      // 33, 34 and 42 onward have no name.
      addToMaps("First Name", 1);
      addToMaps("Last Name", 3);
      addToMaps("Student ID", 4);
      addToMaps("Address", 5);
      addToMaps("City", 7);
      addToMaps("State", 8);
      addToMaps("Zip", 9);
      addToMaps("Mother", 19);
      addToMaps("Home Phone", 24);
      addToMaps("Father", 21);
      addToMaps("Work Phone", 22);
      addToMaps("Gender", 10);
      addToMaps("Date of Birth", 11);
      addToMaps("Teacher", 14);
      addToMaps("Grade", 15);
      addToMaps("Home Room", 13);
      addToMaps("Period", 12);
      addToMaps("Track", 16);
      addToMaps("Year", 17);
      addToMaps("Image Name", 18);
      addToMaps("Custom1", 35);
      addToMaps("Custom2", 36);
      addToMaps("Custom3", 37);
      addToMaps("Custom4", 38);
      addToMaps("Custom5", 39);
      addToMaps("Custom6", 40);
      addToMaps("Custom7", 41);
     
     
      addToMaps("Middle Initial", 2);
      addToMaps("Address 2", 6);
      addToMaps("Mother Work Phone", 20);
      addToMaps("Contact", 23);
      addToMaps("Emergency Contact", 25);
      addToMaps("Emergency Phone", 26);
      addToMaps("Medical", 27);
      addToMaps("Number of Incidents", 28);
      addToMaps("Discipline Status", 29);
      addToMaps("Last Action", 30);
      addToMaps("Discipline Record", 31);
      addToMaps("Notes", 32);
  }

  /**
   * Exact, case-sensitive lookup, so "Home phone" misses where "Home Phone" hits; any unmatched or
   * null name yields 0, the IDENT position.
   */
  public static int mapFieldToSIS(String name)
  {
      Integer index = (Integer) mPSFieldMap.get(name);
      if (index != null)
          return index.intValue();
      return 0;
  }
  /**
   * Returns "Code" for positions with no name, such as 0, 33, 34 or any class column.
   */
  public static String mapFieldToProSystem(int index)
  {
      String name = (String) mSISFieldMap.get(new Integer(index));
      if (name == null)
          return "Code";
      return name;
  }
  
  
  /**
   * Builds a fresh array with an empty string at position 0 and the pruned names shifted up one,
   * so the default list gives 82 entries with First Name at 1.
   */
  public static String[] getTBFields()
  {
      String[] ret = getPrunedFields();
      String[] fields = new String[ret.length + 1];
      fields[0] = "";
      for (int i = 1; i < ret.length + 1; i++)
          fields[i] = ret[i - 1];
      return fields;
  }
  
  /**
   * Indexes the full list, placeholders included, not the shifted list from getTBFields.
   */
  public static String getTBFieldName(int index)
  {
      System.out.println("Field.getTBFieldName returning: " + mSISFields[index]);
      return mSISFields[index];
  }
  
  /**
   * When true, getTBIndex lowers results of 36 or more by one; it starts true and only
   * setCorrectTbIndex changes it.
   */
  protected static boolean mCorrectTbIndex = true;
  public static void setCorrectTbIndex(boolean b)
  {
      mCorrectTbIndex = b;
  }
  
  // Shifts the index past the "Unknown:" slots found before it
  public static int getTBIndex(int index)
  {
      // Scanning stops at the first non-placeholder name at or after index, so cnt is the number
      // of placeholders before that name.
      int cnt = 0;
      for (int i = 0; i < mSISFields.length; i++) {
        if (getFieldName(i).indexOf("Unknown:") != -1)
           cnt++;
        else if (i >= index)
         break;
      }
      // The minus one undoes the blank slot getTBFields puts first. With the default list, index 1
      // counts the placeholder at 0 and gives 1 (First Name); index 35 counts both placeholders
      // and gives 36, the position of Custom 0 in cDEFAULT_FIELDS.
      int ret = cnt + index - 1;
      System.out.println("Field.getTbIndex returning: " + ret);
      // With the correction on, that 36 becomes 35, the index of cCUSTOM_0, and every later result
      // likewise drops by one.
      if (ret >= 36 && mCorrectTbIndex)
          ret-= 1;
      return ret;      
  }
}

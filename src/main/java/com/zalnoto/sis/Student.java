/*
 * Holds one student's record as text fields, a fixed set of class slots and seven custom values,
 * and lets callers read and write each field in three ways: direct getters and setters, an
 * upper-case key, or a numeric position. Every instance setter first checks the mCheckedOut flag
 * and throws NotCheckedOutException when it is clear, so a caller must mark the record checked out
 * before editing it. The no-argument constructor produces a record that is already checked out.
 * Key and position lookups go through static FieldAccessor objects that call those same setters,
 * so they obey the same rule. Custom field names are static and shared by every instance, and
 * equality and hashing use only the identity.
 */
package com.zalnoto.sis;

import com.zalnoto.sis.server.DatabaseUtilities;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Only instance fields travel when an instance is serialized; the custom names and both accessor
 * tables are static, so a receiving side keeps its own copies of them.
 */
public class Student implements Serializable, Manageable {
	
	//
	//	These constants define the maximum number of custom fields
	//	and class periods that a student may have.
	//
	public static final int cNumCustomFields = 7;
	/**
	 * Sizes the default class array and sets how many groups of four schedule accessors the static
	 * block adds, so the indexed table gains four positions per class (40 for the value 10).
	 */
	public static final int cNumClasses = 10;
	
	//
	//	This value flags whether the object is currently
	//	checked out of the database (which means that its
	//	data can be changed)
	//
	private boolean mCheckedOut = false;
	public boolean isCheckedOut() {
		return mCheckedOut;
	}
	public void setCheckedOut(boolean checkedOut) {
		mCheckedOut = checkedOut;
	}
	/**
	 * Read-only is the same flag inverted, so setReadOnly(true) and setCheckedOut(false) leave the
	 * object in the same state.
	 */
	public boolean isReadOnly() {
		return !mCheckedOut;
	}
	public void setReadOnly(boolean readOnly) {
		mCheckedOut = !readOnly;
	}
	
	/**
	 * Creates a blank record that starts checked out, so it can be filled in at once without a
	 * separate checkout step.
	 */
	public Student() {

		mCheckedOut = true;
		
		// Two records built this way both hold Integer -1, so equals treats them as the same
		// student and hashCode gives them the same value until one is given another identity.
		mIdentity = new Integer(-1);
		
		// Without these two loops the arrays created by the field initializers would hold nulls
		// instead of empty strings and empty StudentClass objects.
		for (int i = 0 ; i < cNumCustomFields; i++)
			mCustomFields[i] = "";
		
		for (int i = 0; i < cNumClasses; i++)
			mClasses[i] = new StudentClass();
		
		mStamp = new Date();
		mVersion = 0;
		
	}
	
	/**
	 * Builds a record from stored text values, one argument per field; nothing is validated or
	 * parsed except the stamp and version. The two arrays are kept by reference, not copied, so
	 * later changes the caller makes to them show up in this record.
	 */
	public Student(
			Object identity,
			
			String first,
			String middle,
			String last,
			
			String id,

			String address1,
			String address2,
			
			String city,
			String state,
			String zip,
			
			String rawGender,
			String rawDob,
			
			String period,
			String room,
			String teacher,
			
			String grade,
			String track,
			String gradDate,
			
			String photo,
			
			StudentClass[] classes,
			String[] customFields,
			
			String mother,
			String motherWorkPhone,
			
			String father,
			String fatherWorkPhone,
			
			String contact,
			String homePhone,
			
			String emergencyContact,
			String emergencyPhone,
			
			String medical,
			
			String numIncidents,
			
			String status,

			String rawLastAction,
			
			String disciplineRecord,
			String notes,
			
			String rawStamp,
			String rawVersion
			)
	{
		
		mIdentity = identity;
		
		mFirst = first;
		
		mMiddle = middle;
		
		mLast = last;
		
		mId = id;
		
		mAddress1 = address1;
		
		mAddress2 = address2;
		
		mCity = city;
		
		mState = state;
		
		mZip = zip;
		
		mGender = rawGender;
		
		mDob = rawDob;
		
		mPeriod = period;
		
		mRoom = room;
		
		mTeacher = teacher;
		
		mGrade = grade;
		
		mTrack = track;
		
		mGradDate = gradDate;
		
		mPhoto = photo;
		
		mClasses = classes;
		
		mCustomFields = customFields;
		
		mMother = mother;
		
		mMotherWorkPhone = motherWorkPhone;
		
		mFather = father;
		
		mFatherWorkPhone = fatherWorkPhone;
		
		mContact = contact;
		
		mHomePhone = homePhone;
		
		mEmergencyContact = emergencyContact;
		
		mEmergencyPhone = emergencyPhone;
		
		mMedical = medical;
		
		mNumIncidents = numIncidents;
		
		mStatus = status;
		
		mLastAction = rawLastAction;
		
		mDisciplineRecord = disciplineRecord;
		
		mNotes = notes;
		
		// A record loaded this way starts read-only; it must be checked out before any setter will
		// accept a change.
		mCheckedOut = false;
		
		try {
			
			// The stamp text is parsed with the default locale's date-time format, so it must be
			// in a form that format accepts. A null stamp leaves mStamp null, which the stamp
			// accessor later reads back as an empty string.
			if (rawStamp != null)
				mStamp = DateFormat.getDateTimeInstance().parse(rawStamp);
			else
				mStamp = null;
			
			// A null version becomes -1. Non-numeric text makes Long.parseLong throw
			// NumberFormatException, which the catch below does not handle, so the exception
			// leaves the constructor.
			if(rawVersion != null)
				mVersion = Long.parseLong(rawVersion);
			else
				mVersion = -1;
			
		} catch (ParseException e) {

			
			// Only the stamp parse can reach here, and it runs before the version is read, so the
			// version has not been set yet. Both fall back to the values the no-argument
			// constructor uses: the current time and 0.
			e.printStackTrace();
			
			
			mVersion = 0;
			mStamp = new Date();
			
		}
		
	}

	/**
	 * A global identifier for the student row.
	 */
	private Object mIdentity;
	public Object getIdentity() {
		return mIdentity;
	}
	/**
	 * This is the guard used by every instance setter: the value is stored only while the record
	 * is checked out; otherwise NotCheckedOutException is thrown and the old value stays.
	 */
	public void setIdentity(Object identity) throws NotCheckedOutException {
		
		if(mCheckedOut)
			mIdentity = identity;
		else
			throw new NotCheckedOutException();
		
	}
	
	/**
	 * Each string field starts as the empty string from its initializer; the no-argument
	 * constructor keeps those values, while the full constructor overwrites them, possibly with
	 * null.
	 */
	private String mFirst = "";
	public String getFirst() {
		return mFirst;
	}
	public void setFirst(String first) throws NotCheckedOutException {

		if(mCheckedOut)
			mFirst = first;
		else
			throw new NotCheckedOutException();

	}
	
	private String mMiddle = "";
	public String getMiddle() {
		return mMiddle;
	}
	public void setMiddle(String middle) throws NotCheckedOutException {
		
		if(mCheckedOut)
			mMiddle = middle;
		else
			throw new NotCheckedOutException();

	}
	
	private String mLast = "";
	public String getLast() {
		return mLast;
	}
	public void setLast(String last) throws NotCheckedOutException {

		if(mCheckedOut)
			mLast = last;
		else
			throw new NotCheckedOutException();

	}

	private String mId = "";
	public String getId() {
		return mId;
	}
	public void setId(String id) throws NotCheckedOutException {
		
		if (mCheckedOut)
			mId = id;
		else
			throw new NotCheckedOutException();
		
	}
	
	private String mAddress1 = "";
	public String getAddress1() {
		return mAddress1;
	}
	public void setAddress1(String address1) throws NotCheckedOutException {

		if(mCheckedOut)
			mAddress1 = address1;
		else
			throw new NotCheckedOutException();

	}
	
	private String mAddress2 = "";
	public String getAddress2() {
		return mAddress2;
	}
	public void setAddress2(String address2) throws NotCheckedOutException {

		if(mCheckedOut)
			mAddress2 = address2;
		else
			throw new NotCheckedOutException();

	}
	
	private String mCity = "";
	public String getCity() {
		return mCity;
	}
	public void setCity(String city) throws NotCheckedOutException {

		if(mCheckedOut)
			mCity = city;
		else
			throw new NotCheckedOutException();

	}
	
	private String mState = "";
	public String getState() {
		return mState;
	}
	public void setState(String state) throws NotCheckedOutException {

		if(mCheckedOut)
			mState = state;
		else
			throw new NotCheckedOutException();

	}
	
	private String mZip = "";
	public String getZip() {
		return mZip;
	}
	public void setZip(String zip) throws NotCheckedOutException {

		if(mCheckedOut)
			mZip = zip;
		else
			throw new NotCheckedOutException();

	}
	
	/**
	 * Stored as the raw text passed in (the constructor's rawGender argument); nothing here checks
	 * or converts it.
	 */
	private String mGender = "";
	public String getGender() {
		return mGender;
	}
	public void setGender(String gender) throws NotCheckedOutException {

		if(mCheckedOut)
			mGender = gender;
		else
			throw new NotCheckedOutException();

	}
	
	/**
	 * Kept as text like the gender. Unlike the stamp, it is never parsed into a Date.
	 */
	private String mDob = "";
	public String getDob() {
		return mDob;
	}
	public void setDob(String dob) throws NotCheckedOutException {

		if(mCheckedOut)
			mDob = dob;
		else
			throw new NotCheckedOutException();

	}
	
	private String mPeriod = "";
	public String getPeriod() {
		return mPeriod;
	}
	public void setPeriod(String period) throws NotCheckedOutException {

		if(mCheckedOut)
			mPeriod = period;
		else
			throw new NotCheckedOutException();

	}
	
	private String mRoom = "";
	public String getRoom() {
		return mRoom;
	}
	public void setRoom(String room) throws NotCheckedOutException {
		
		if(mCheckedOut)
			mRoom = room;
		else
			throw new NotCheckedOutException();

	}
	
	private String mTeacher = "";
	public String getTeacher() {
		return mTeacher;
	}
	public void setTeacher(String teacher) throws NotCheckedOutException {

		if(mCheckedOut)
			mTeacher = teacher;
		else
			throw new NotCheckedOutException();

	}
	
	private String mGrade = "";
	public String getGrade() {
		return mGrade;
	}
	public void setGrade(String grade) throws NotCheckedOutException {
		
		if(mCheckedOut)
			mGrade = grade;
		else
			throw new NotCheckedOutException();

	}

	private String mTrack = "";
	public String getTrack() {
		return mTrack;
	}
	public void setTrack(String track) throws NotCheckedOutException {

		if(mCheckedOut)
			mTrack = track;
		else
			throw new NotCheckedOutException();

	}

	private String mGradDate = "";
	public String getGradDate() {
		return mGradDate;
	}
	public void setGradDate(String gradDate) throws NotCheckedOutException {

		if(mCheckedOut)
			mGradDate = gradDate;
		else
			throw new NotCheckedOutException();

	}
	
	private String mPhoto = "";
	public String getPhoto() {
		return mPhoto;
	}
	public void setPhoto(String photo) throws NotCheckedOutException {

		if(mCheckedOut)
			mPhoto = photo;
		else
			throw new NotCheckedOutException();

	}
	
	
	//
	//	Class data:
	//
	private StudentClass[] mClasses = new StudentClass[cNumClasses];
	/**
	 * Returns the array itself, not a copy. A caller can change slot contents through it without
	 * going through setClasses, and StudentClass setters have no checkout guard.
	 */
	public StudentClass[] getClasses() {
		return mClasses;
	}
	/**
	 * Replaces the whole array reference; its length is not checked against cNumClasses, which is
	 * the slot count the schedule accessors are built for.
	 */
	public void setClasses(StudentClass[] classes) throws NotCheckedOutException {

		if(mCheckedOut)
			mClasses = classes;
		else
			throw new NotCheckedOutException();

	}
	
	
	//
	//	Custom student fields data; the field names are shared
	//	by all students.
	//
	private String[] mCustomFields = new String[cNumCustomFields];
    public String[] getCustomFields() {
        return mCustomFields;
    }
    /**
     * Valid indexes are 0 to 6 for the array the constructors create; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getCustomField(int index) {
        return mCustomFields[index];
    }
    /**
     * Swaps in the caller's array, so from then on its length, not cNumCustomFields, decides which
     * indexes are valid.
     */
    public void setCustomFields(String[] fields) throws NotCheckedOutException {

		if(mCheckedOut)
			mCustomFields = fields;
		else
			throw new NotCheckedOutException();

    }
    /**
     * Writes into the current array in place. The custom accessors in the indexed table write
     * through here, so they share the checkout guard.
     */
    public void setCustomField(int index, String field) throws NotCheckedOutException {
		
		if(mCheckedOut)
			mCustomFields[index] = field;
		else
			throw new NotCheckedOutException();

    }
	/**
	 * Static, so one set of labels applies to every student. Its elements are null until a caller
	 * assigns them, and the static setters have no checkout guard.
	 */
	private static String[] sCustomNames = new String[cNumCustomFields];
	public static String[] getCustomNames() {
		return sCustomNames;
	}
	public static String getCustomName(int index) {
		return sCustomNames[index];
	}
	/**
	 * Replaces the shared array for all instances at once, whereas setCustomName edits one slot of
	 * whichever array is current.
	 */
	public static void setCustomNames(String[] customNames) {
		sCustomNames = customNames;
	}
	public static void setCustomName(int index, String customName) {
		sCustomNames[index] = customName;
	}
	
	
	//
	//	Parental data:
	//
	
	private String mMother = "";
	public String getMother() {
		return mMother;
	}
	public void setMother(String mother) throws NotCheckedOutException {
		
		if(mCheckedOut)
			mMother = mother;
		else
			throw new NotCheckedOutException();

	}
	
	private String mMotherWorkPhone = "";
	public String getMotherWorkPhone() {
		return mMotherWorkPhone;
	}
	public void setMotherWorkPhone(String motherWorkPhone) throws NotCheckedOutException {

		if(mCheckedOut)
			mMotherWorkPhone = motherWorkPhone;
		else
			throw new NotCheckedOutException();

	}

	private String mFather = "";
	public String getFather() {
		return mFather;
	}
	public void setFather(String father) throws NotCheckedOutException {

		if(mCheckedOut)
			mFather = father;
		else
			throw new NotCheckedOutException();

	}
	
	private String mFatherWorkPhone = "";
	public String getFatherWorkPhone() {
		return mFatherWorkPhone;
	}
	public void setFatherWorkPhone(String fatherWorkPhone) throws NotCheckedOutException {

		if(mCheckedOut)
			mFatherWorkPhone = fatherWorkPhone;
		else
			throw new NotCheckedOutException();

	}
	
	private String mContact = "";
	public String getContact() {
		return mContact;
	}
	public void setContact(String contact) throws NotCheckedOutException {

		if(mCheckedOut)
			mContact = contact;
		else
			throw new NotCheckedOutException();

	}

	private String mHomePhone = "";
	public String getHomePhone() {
		return mHomePhone;
	}
	public void setHomePhone(String homePhone) throws NotCheckedOutException {

		if(mCheckedOut)
			mHomePhone = homePhone;
		else
			throw new NotCheckedOutException();

	}
	
	private String mEmergencyContact = "";
	public String getEmergencyContact() {
		return mEmergencyContact;
	}
	public void setEmergencyContact(String emergencyContact) throws NotCheckedOutException {

		if(mCheckedOut)
			mEmergencyContact = emergencyContact;
		else
			throw new NotCheckedOutException();

	}
	
	private String mEmergencyPhone = "";
	public String getEmergencyPhone() {
		return mEmergencyPhone;
	}
	public void setEmergencyPhone(String emergencyPhone) throws NotCheckedOutException {
		
		if(mCheckedOut)
			mEmergencyPhone = emergencyPhone;
		else
			throw new NotCheckedOutException();

	}

	private String mMedical = "";
	public String getMedical() {
		return mMedical;
	}
	public void setMedical(String medical) throws NotCheckedOutException {

		if(mCheckedOut)
			mMedical = medical;
		else
			throw new NotCheckedOutException();

	}

	/**
	 * A count kept as text; nothing here checks that it is numeric.
	 */
	private String mNumIncidents = "";
	public String getNumIncidents() {
		return mNumIncidents;
	}
	public void setNumIncidents(String numIncidents) throws NotCheckedOutException {

		if(mCheckedOut)
			mNumIncidents = numIncidents;
		else
			throw new NotCheckedOutException();

	}
	
	private String mStatus = "";
	public String getStatus() {
		return mStatus;
	}
	public void setStatus(String status) throws NotCheckedOutException {

		if(mCheckedOut)
			mStatus = status;
		else
			throw new NotCheckedOutException();

	}
	
	/**
	 * Raw text taken as given from the constructor's rawLastAction argument; it is not parsed.
	 */
	private String mLastAction = "";
	public String getLastAction() {
		return mLastAction;
	}
	public void setLastAction(String lastAction) throws NotCheckedOutException {

		if(mCheckedOut)
			mLastAction = lastAction;
		else
			throw new NotCheckedOutException();

	}
	
	private String mDisciplineRecord = "";
	public String getDisciplineRecord() {
		return mDisciplineRecord;
	}
	public void setDisciplineRecord(String disciplineRecord) throws NotCheckedOutException {

		if(mCheckedOut)
			mDisciplineRecord = disciplineRecord;
		else
			throw new NotCheckedOutException();

	}
	
	private String mNotes = "";
	public String getNotes() {
		return mNotes;
	}
	public void setNotes(String notes) throws NotCheckedOutException {

		if(mCheckedOut)
			mNotes = notes;
		else
			throw new NotCheckedOutException();

	}
	
	
	//
	//	Synchronization data:
	//	
	private Date mStamp;
	/**
	 * mStamp and mVersion record when and how often the record changed. The no-argument
	 * constructor sets them to the current time and 0, and touch() advances both.
	 */
	public Date getStamp() {
		return mStamp;
	}
	public void setStamp(Date stamp) throws NotCheckedOutException {

		if(mCheckedOut)
			mStamp = stamp;
		else
			throw new NotCheckedOutException();

	}
	
	private long mVersion;
	public long getVersion() {
		return mVersion;
	}
	public void setVersion(long version) throws NotCheckedOutException {

		if(mCheckedOut)
			mVersion = version;
		else
			throw new NotCheckedOutException();

	}
	/**
	 * Sets the stamp to now and adds one to the version, so version 4 becomes 5. Unlike the
	 * setters it does not check mCheckedOut, so it also works on a read-only record.
	 */
	public void touch() {

		mStamp = new Date();
		mVersion++;
		
	}
	
	
	
	
	
	//
	//	Class student data wrapper.
	//
	public static class StudentClass implements Serializable {
		
		/**
		 * Each class slot has its own identity, which starts as null, plus room, period, teacher
		 * and subject text; none of its setters check any checkout flag.
		 */
		private Object mIdentity = null;
		public Object getIdentity() {
			return mIdentity;
		}
		public void setIdentity(Object identity) {
			mIdentity = identity;
		}
		
		private String mRoom;
		public String getRoom() {
			return mRoom;
		}
		public void setRoom(String room) { 
			mRoom = room;
		}

		private String mPeriod;
		public String getPeriod() {
			return mPeriod;
		}
		public void setPeriod(String period) {
			mPeriod = period;
		}
		
		private String mTeacher;
		public String getTeacher() {
			return mTeacher;
		}
		public void setTeacher(String teacher) {
			mTeacher = teacher;
		}
		
		private String mSubject;
		public String getSubject() {
			return mSubject;
		}
		public void setSubject(String subject) {
			mSubject = subject;
		}
		
		/**
		 * The stamp and version have getters but no setters; only the constructors and touch()
		 * change them.
		 */
		private Date mStamp;
		public Date getStamp() {
			return mStamp;
		}
		
		private long mVersion;
		public long getVersion() {
			return mVersion;
		}
		/**
		 * Follows the same rule as Student.touch(): the stamp becomes the current time and the
		 * version goes up by one.
		 */
		public void touch() {
			mStamp = new Date();
			mVersion++;
		}
		
		public StudentClass() {
			
			mRoom = "";
			mPeriod = "";
			mTeacher = "";
			mSubject = "";
			
			mStamp = new Date();
			mVersion = 0;
			
		}
		
		/**
		 * Stores the four values as given, null included, and starts a fresh stamp at version 0. A
		 * slot rebuilt from stored data therefore does not keep any earlier stamp or version.
		 */
		public StudentClass(String room, String period, String teacher, String subject) {
			
			mRoom = room;
			mPeriod = period;
			mTeacher = teacher;
			mSubject = subject;
			
			mStamp = new Date();
			mVersion = 0;
			
		}
		
	}
	
	
	//
	//	String representation and identity comparison.
	//
	@Override
	public String toString() {
		// Gives the last name, a comma and a space, then the first name: with last "B" and first
		// "A" the result is "B, A". A null part appears as the text null.
		return (mLast + ", " + mFirst);
	}
	public boolean equals(Object other) {
		// Two students are equal only when the other object is a Student and the identities are
		// equal by the identity's own equals; names and other fields play no part. An Integer
		// identity 5 does not equal a Long identity 5.
		return other instanceof Student && ((Student) other).getIdentity().equals(getIdentity());
	}
	public int hashCode() {
		// Uses the identity's hash to match equals, so changing the identity of a record already
		// stored in a hash-based collection changes its hash.
		return getIdentity().hashCode();
	}

	
	
	
	
	
	//
	//	Field accessors used for named and indexed field access.
	//
	private static FieldAccessor identity = new FieldAccessor() {
		
		// Parses the text as a decimal integer and stores it as an Integer, so "12" gives Integer
		// 12. Non-numeric text makes the Integer constructor throw NumberFormatException before
		// the setter runs.
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setIdentity(new Integer(value));
		}
		
		// Converts whatever object the identity holds to text, so the default -1 reads back as
		// "-1".
		public String get(Student context) {
			return context.getIdentity().toString();
		}
		// This label is the field's display name and is separate from the upper-case key the
		// accessor is registered under in the name map.
		@Override
		public String toString() {
			return "Identity";
		}
		
	};
	
	private static FieldAccessor first = new FieldAccessor() {
		
		// This accessor and each plain text accessor after it forward to the matching getter and
		// setter. Each one therefore throws NotCheckedOutException under the same conditions as a
		// direct call.
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setFirst(value);
		}
		public String get(Student context) {
			return context.getFirst();
		}
		@Override
		public String toString() {
			return "First";
		}
		
	};
	
	private static FieldAccessor middle = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setMiddle(value);
		}
		public String get(Student context) {
			return context.getMiddle();
		}
		@Override
		public String toString() {
			return "Middle";
		}
		
	};
	
	private static FieldAccessor last = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setLast(value);
		}
		public String get(Student context) {
			return context.getLast();
		}
		@Override
		public String toString() {
			return "Last";
		}
		
	};
	
	private static FieldAccessor id = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setId(value);
		}
		public String get(Student context) {
			return context.getId();
		}
		@Override
		public String toString() {
			return "Id";
		}
		
	};
	
	private static FieldAccessor address1 = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setAddress1(value);
		}
		public String get(Student context) {
			return context.getAddress1();
		}
		@Override
		public String toString() {
			return "Address1";
		}
		
	};
	
	private static FieldAccessor address2 = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setAddress2(value);
		}
		public String get(Student context) {
			return context.getAddress2();
		}
		@Override
		public String toString() {
			return "Address2";
		}
		
	};
	
	private static FieldAccessor city = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setCity(value);
		}
		public String get(Student context) {
			return context.getCity();
		}
		@Override
		public String toString() {
			return "City";
		}
		
	};
	
	private static FieldAccessor state = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setState(value);
		}
		public String get(Student context) {
			return context.getState();
		}
		@Override
		public String toString() {
			return "State";
		}
		
	};
	
	private static FieldAccessor zip = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setZip(value);
		}
		public String get(Student context) {
			return context.getZip();
		}
		@Override
		public String toString() {
			return "Zip";
		}
		
	};
	
	private static FieldAccessor gender = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setGender(value);
		}
		public String get(Student context) {
			return context.getGender();
		}
		@Override
		public String toString() {
			return "Gender";
		}
		
	};
	
	private static FieldAccessor dob = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setDob(value);
		}
		public String get(Student context) {
			return context.getDob();
		}
		@Override
		public String toString() {
			return "Dob";
		}
		
	};
	
	private static FieldAccessor period = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setPeriod(value);
		}
		public String get(Student context) {
			return context.getPeriod();
		}
		@Override
		public String toString() {
			return "Period";
		}
		
	};
	
	private static FieldAccessor room = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setRoom(value);
		}
		public String get(Student context) {
			return context.getRoom();
		}
		@Override
		public String toString() {
			return "Room";
		}
		
	};
	
	private static FieldAccessor teacher = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setTeacher(value);
		}
		public String get(Student context) {
			return context.getTeacher();
		}
		@Override
		public String toString() {
			return "Teacher";
		}
		
	};
	
	private static FieldAccessor grade = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setGrade(value);
		}
		public String get(Student context) {
			return context.getGrade();
		}
		@Override
		public String toString() {
			return "Grade";
		}
		
	};
	
	private static FieldAccessor track = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setTrack(value);
		}
		public String get(Student context) {
			return context.getTrack();
		}
		@Override
		public String toString() {
			return "Track";
		}
		
	};
	
	private static FieldAccessor gradDate = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setGradDate(value);
		}
		public String get(Student context) {
			return context.getGradDate();
		}
		@Override
		public String toString() {
			return "Grad Date";
		}
		
	};
	
	private static FieldAccessor photo = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setPhoto(value);
		}
		public String get(Student context) {
			return context.getPhoto();
		}
		@Override
		public String toString() {
			return "Photo";
		}
		
	};
	
	private static FieldAccessor mother = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setMother(value);
		}
		public String get(Student context) {
			return context.getMother();
		}
		@Override
		public String toString() {
			return "Mother";
		}
		
	};
	
	private static FieldAccessor motherWorkPhone = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setMotherWorkPhone(value);
		}
		public String get(Student context) {
			return context.getMotherWorkPhone();
		}
		@Override
		public String toString() {
			return "Mother Work Phone";
		}
		
	};
	
	private static FieldAccessor father = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setFather(value);
		}
		public String get(Student context) {
			return context.getFather();
		}
		@Override
		public String toString() {
			return "Father";
		}
		
	};
	
	private static FieldAccessor fatherWorkPhone = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setFatherWorkPhone(value);
		}
		public String get(Student context) {
			return context.getFatherWorkPhone();
		}
		@Override
		public String toString() {
			return "Father Work Phone";
		}
		
	};
	
	private static FieldAccessor contact = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setContact(value);
		}
		public String get(Student context) {
			return context.getContact();
		}
		@Override
		public String toString() {
			return "Contact";
		}
		
	};
	
	private static FieldAccessor homePhone = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setHomePhone(value);
		}
		public String get(Student context) {
			return context.getHomePhone();
		}
		@Override
		public String toString() {
			return "Home Phone";
		}
		
	};
	
	private static FieldAccessor emergencyContact = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setEmergencyContact(value);
		}
		public String get(Student context) {
			return context.getEmergencyContact();
		}
		@Override
		public String toString() {
			return "Emergency Contact";
		}
		
	};
	
	private static FieldAccessor emergencyPhone = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setEmergencyPhone(value);
		}
		public String get(Student context) {
			return context.getEmergencyPhone();
		}
		@Override
		public String toString() {
			return "Emergency Phone";
		}
		
	};
	
	private static FieldAccessor medical = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setMedical(value);
		}
		public String get(Student context) {
			return context.getMedical();
		}
		@Override
		public String toString() {
			return "Medical";
		}
		
	};
	
	private static FieldAccessor numIncidents = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setNumIncidents(value);
		}
		public String get(Student context) {
			return context.getNumIncidents();
		}
		@Override
		public String toString() {
			return "Number Incidents";
		}
		
	};
	
	private static FieldAccessor status = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setStatus(value);
		}
		public String get(Student context) {
			return context.getStatus();
		}
		@Override
		public String toString() {
			// The label reads Discipline Status, though this accessor reads and writes the status
			// field and is registered under the key STATUS.
			return "Discipline Status";
		}
		
	};
	
	private static FieldAccessor lastAction = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setLastAction(value);
		}
		public String get(Student context) {
			return context.getLastAction();
		}
		@Override
		public String toString() {
			return "Last Action";
		}
		
	};
	
	private static FieldAccessor disciplineRecord = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setDisciplineRecord(value);
		}
		public String get(Student context) {
			return context.getDisciplineRecord();
		}
		@Override
		public String toString() {
			return "Discipline Record";
		}
		
	};
	
	private static FieldAccessor notes = new FieldAccessor() {
		
		public void change(Student context, String value)
				throws NotCheckedOutException
		{
			context.setNotes(value);
		}
		public String get(Student context) {
			return context.getNotes();
		}
		@Override
		public String toString() {
			return "Notes";
		}
		
	};
	
	private static FieldAccessor stamp = new FieldAccessor() {
		
		// The text is parsed by DatabaseUtilities.parseDate. On a ParseException the trace is
		// printed and the old stamp is kept, so the caller sees no error. A read-only record still
		// raises NotCheckedOutException, which this catch does not handle.
		public void change(Student context, String value) throws NotCheckedOutException {
			try {
				
				context.setStamp(DatabaseUtilities.parseDate(value));
				
			} catch (ParseException e) {
				
				e.printStackTrace();
				
			}
		}
		// A null stamp, such as the one the full constructor leaves when it gets no stamp text,
		// reads as an empty string. Otherwise the stamp is formatted with the default locale's
		// date-time format, the same format that constructor parses.
		public String get(Student context) {
			if (context.getStamp() == null)
				return "";
			return DateFormat.getDateTimeInstance().format(context.getStamp());
		}
		@Override
		public String toString() {
			return "Stamp";
		}
		
	};
	
	private static FieldAccessor version = new FieldAccessor() {

		// The text must be a decimal long, so "7" stores 7. Non-numeric text throws
		// NumberFormatException before the checkout check is reached.
		public void change(Student context, String value) throws NotCheckedOutException {
			context.setVersion(Long.parseLong(value));
		}
		
		// Renders the number in decimal, so the -1 set for missing version text reads back as
		// "-1".
		public String get(Student context) {
			return Long.toString(context.getVersion());
		}
		
		@Override
		public String toString() {
			return "Version";
		}
		
	};

	
	
	
	
	
	
	//
	//	Accessors by field name and by field index.
	//
	private static Vector mFieldAccessors = new Vector();
	/**
	 * Maps upper-case keys to accessors, while the vector above holds accessors by position; both
	 * are filled once in the static block and nothing else in the class changes them. Map lookups
	 * are exact and case sensitive, so "first" is not found, and a null key makes Hashtable.get
	 * throw NullPointerException.
	 */
	private static Hashtable mFieldAccessorsMap = new Hashtable();
	static {
		
		// The name map covers the identity, every fixed text field, the stamp and the version, but
		// no custom or schedule values; those can be reached only by position.
		mFieldAccessorsMap.put("IDENT", identity);
		mFieldAccessorsMap.put("FIRST", first);
		mFieldAccessorsMap.put("MIDDLE", middle);
		mFieldAccessorsMap.put("LAST", last);
		mFieldAccessorsMap.put("ID", id);
		mFieldAccessorsMap.put("ADDRESS_1", address1);
		mFieldAccessorsMap.put("ADDRESS_2", address2);
		mFieldAccessorsMap.put("CITY", city);
		mFieldAccessorsMap.put("STATE", state);
		mFieldAccessorsMap.put("ZIP", zip);
		mFieldAccessorsMap.put("GENDER", gender);
		mFieldAccessorsMap.put("DOB", dob);
		mFieldAccessorsMap.put("PERIOD", period);
		mFieldAccessorsMap.put("ROOM", room);
		mFieldAccessorsMap.put("TEACHER", teacher);
		mFieldAccessorsMap.put("GRADE", grade);
		mFieldAccessorsMap.put("TRACK", track);
		mFieldAccessorsMap.put("GRAD_DATE", gradDate);
		mFieldAccessorsMap.put("PHOTO", photo);
		mFieldAccessorsMap.put("MOTHER", mother);
		mFieldAccessorsMap.put("MOTHER_WORK_PHONE", motherWorkPhone);
		mFieldAccessorsMap.put("FATHER", father);
		mFieldAccessorsMap.put("FATHER_WORK_PHONE", fatherWorkPhone);
		mFieldAccessorsMap.put("CONTACT", contact);
		mFieldAccessorsMap.put("HOME_PHONE", homePhone);
		mFieldAccessorsMap.put("EMERGENCY_CONTACT", emergencyContact);
		mFieldAccessorsMap.put("EMERGENCY_PHONE", emergencyPhone);
		mFieldAccessorsMap.put("MEDICAL", medical);
		mFieldAccessorsMap.put("NUM_INCIDENTS", numIncidents);
		mFieldAccessorsMap.put("STATUS", status);
		mFieldAccessorsMap.put("LAST_ACTION", lastAction);
		mFieldAccessorsMap.put("DISCIPLINE_RECORD", disciplineRecord);
		mFieldAccessorsMap.put("NOTES", notes);
		mFieldAccessorsMap.put("STAMP", stamp);
		mFieldAccessorsMap.put("VERSION", version);
		
		// Positions follow insertion order, so each later index depends on this entry: slot 0 is
		// null, the first name is 1, and so on up to the notes at 32. Inserting or removing any
		// entry shifts every later index.
		mFieldAccessors.add(null); // no indexed accessor for the identity
		mFieldAccessors.add(first);
		mFieldAccessors.add(middle);
		mFieldAccessors.add(last);
		mFieldAccessors.add(id);
		mFieldAccessors.add(address1);
		mFieldAccessors.add(address2);
		mFieldAccessors.add(city);
		mFieldAccessors.add(state);
		mFieldAccessors.add(zip);
		mFieldAccessors.add(gender);
		mFieldAccessors.add(dob);
		mFieldAccessors.add(period);
		mFieldAccessors.add(room);
		mFieldAccessors.add(teacher);
		mFieldAccessors.add(grade);
		mFieldAccessors.add(track);
		mFieldAccessors.add(gradDate);
		mFieldAccessors.add(photo);
		mFieldAccessors.add(mother);
		mFieldAccessors.add(motherWorkPhone);
		mFieldAccessors.add(father);
		mFieldAccessors.add(fatherWorkPhone);
		mFieldAccessors.add(contact);
		mFieldAccessors.add(homePhone);
		mFieldAccessors.add(emergencyContact);
		mFieldAccessors.add(emergencyPhone);
		mFieldAccessors.add(medical);
		mFieldAccessors.add(numIncidents);
		mFieldAccessors.add(status);
		mFieldAccessors.add(lastAction);
		mFieldAccessors.add(disciplineRecord);
		mFieldAccessors.add(notes);
		// Slots 33 and 34 are held with null so the custom values begin at 35. Reading either slot
		// gives null, and writing either is ignored.
		mFieldAccessors.add(null); // no indexed accessor
		mFieldAccessors.add(null); // no indexed accessor
		// The seven custom accessors fill slots 35 to 41, with custom value n+1 at slot 35+n, each
		// bound to a fixed array index. Reads use the array directly, but writes go through
		// setCustomField and so obey the checkout guard.
		mFieldAccessors.add(new FieldAccessor() { // custom 1
			public void change(Student context, String value) throws NotCheckedOutException {
				
				context.setCustomField(0, value);
				
			} public String get(Student context) {
				
				return context.getCustomFields()[0];
				
			} @Override public String toString() {
				
				return "Custom 1";
				
			}
		});
		mFieldAccessors.add(new FieldAccessor() { // custom 2
			public void change(Student context, String value) throws NotCheckedOutException {
				
				context.setCustomField(1, value);
				
			} public String get(Student context) {
				
				return context.getCustomFields()[1];
				
			} @Override public String toString() {
				
				return "Custom 2";
				
			}
		});
		mFieldAccessors.add(new FieldAccessor() { // custom 3
			public void change(Student context, String value) throws NotCheckedOutException {
				
				context.setCustomField(2, value);
				
			} public String get(Student context) {
				
				return context.getCustomFields()[2];
				
			} @Override public String toString() {
				
				return "Custom 3";
				
			}
		});
		mFieldAccessors.add(new FieldAccessor() { // custom 4
			public void change(Student context, String value) throws NotCheckedOutException {
				
				context.setCustomField(3, value);
				
			} public String get(Student context) {
				
				return context.getCustomFields()[3];
				
			} @Override public String toString() {
				
				return "Custom 4";
				
			}
		});
		mFieldAccessors.add(new FieldAccessor() { // custom 5
			public void change(Student context, String value) throws NotCheckedOutException {
				
				context.setCustomField(4, value);
				
			} public String get(Student context) {
				
				return context.getCustomFields()[4];
				
			} @Override public String toString() {
				
				return "Custom 5";
				
			}
		});
		mFieldAccessors.add(new FieldAccessor() { // custom 6
			public void change(Student context, String value) throws NotCheckedOutException {
				
				context.setCustomField(5, value);
				
			} public String get(Student context) {
				
				return context.getCustomFields()[5];
				
			} @Override public String toString() {
				
				return "Custom 6";
				
			}
		});
		mFieldAccessors.add(new FieldAccessor() { // custom 7
			public void change(Student context, String value) throws NotCheckedOutException {
				
				context.setCustomField(6, value);
				
			} public String get(Student context) {
				
				return context.getCustomFields()[6];
				
			} @Override public String toString() {
				
				return "Custom 7";
				
			}
		});
		
		// Four schedule accessors per class slot follow, each given slot number i, so the room
		// accessor of class i sits at 42 + 4i. Class 2's teacher accessor is therefore at 42 + 8 +
		// 2 = 52, and the table ends at size 82 when cNumClasses is 10.
		for (int i = 0; i < cNumClasses; i++) {
			
			mFieldAccessors.add(new ScheduleRoomAccessor(i));
			mFieldAccessors.add(new SchedulePeriodAccessor(i));
			mFieldAccessors.add(new ScheduleTeacherAccessor(i));
			mFieldAccessors.add(new ScheduleSubjectAccessor(i));
		
		}
		
	}
	
	/**
	 * An id past the end of the table is ignored, as is a null slot such as 0, 33 or 34, so a
	 * write there changes nothing and raises no error. A negative id passes the size check, and
	 * Vector.get then throws ArrayIndexOutOfBoundsException.
	 */
	public void setFieldValue(int id, String value) throws NotCheckedOutException {
		
		if (id >= mFieldAccessors.size())
			return;
			
		// The table holds raw Objects, so each entry is cast back to FieldAccessor before use.
		Object fieldAccessor =  mFieldAccessors.get(id);
		
		if (fieldAccessor != null)
			((FieldAccessor) fieldAccessor).change(this, value);
		
	}
	
	/**
	 * Returns null both for an id past the end and for a null slot, so a null result alone does
	 * not say which case applied. For example, id 0 and id 500 both give null, while id 35 gives
	 * the first custom value.
	 */
	public String getFieldValue(int id) {
		
		if (id >= mFieldAccessors.size())
			return null;
		
		Object fieldAccessor =  mFieldAccessors.get(id);
		
		if (fieldAccessor != null)
			return ((FieldAccessor) fieldAccessor).get(this);
		else
			return null;
		
	}

	/**
	 * Unlike the indexed form, an unknown name is an error: UnknownFieldException carries the
	 * name. Name lookup can reach the identity, stamp and version, which have no position in the
	 * indexed table.
	 */
	public void setFieldValue(String field, String value) throws NotCheckedOutException, UnknownFieldException {
		
		Object fieldAccessor =  mFieldAccessorsMap.get(field);
		
		if (fieldAccessor != null)
			((FieldAccessor) fieldAccessor).change(this, value);
		else
			throw new UnknownFieldException(field);
		
	}
	
	/**
	 * Reads through the same map. For example, "STAMP" yields the formatted stamp or an empty
	 * string, and "IDENT" yields the identity as text.
	 */
	public String getFieldValue(String field) throws UnknownFieldException {
		
		Object fieldAccessor =  mFieldAccessorsMap.get(field);
		
		if (fieldAccessor != null)
			return ((FieldAccessor) fieldAccessor).get(this);
		else
			throw new UnknownFieldException(field);
		
	}
	
	
	
	
	
}

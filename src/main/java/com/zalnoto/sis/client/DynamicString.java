package com.zalnoto.sis.client;

import com.zalnoto.sis.Field;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.tb.TemplateText;

/**  Class to do the grunt work of text fields from the Template Builder.
 * 
 * This has three main parts, the find keyword, the finding of any methods that
 * are being called like .chksum and, lastly, the handling of any of the replacements
 * Currently all of the numeric stuff converts things on the fly depending on whether or not
 * you already have a good student or not so that there isn't possibility of any parsing errors.
*/
public class DynamicString extends TemplateText
{
	private String mFound;		/** Flag of found or not and the name of the field	*/
	private int mNdx;			/** Index of which field the Found field is in			*/
	private String[] mTBFields;	/** List of fields we are checking against				*/

	/** Constructor
	 * @param pStudent Student to be used in replacement
	 * @param pString String to look for keywords
	 * @param pTBFields List of fields to check against
	 */
	public DynamicString(Student pStudent, String pString, String[] pTBFields)
	{
		mTBFields = pTBFields;
		mStudent = pStudent;
		mString = pString;
		// An empty mFound means no field keyword was found, and CheckDynamics then returns the
		// string after method removal only.
		mFound = "";
		mNdx = -1;
	}

	/** Generic function to check the string against all of the keywords
	 * then check to see if we have a good student or not and do the
	 * replacement accordingly.
	 * @return String Returns the edited string
	 */
	public String CheckDynamics()
	{
		// Method suffixes are stripped from mString before the keyword search, so the search and
		// the replacement run on text without ".CHKSUM".
		CheckMethods();
		findKeyword();
		if (mFound == "") return(mString);
		if (mStudent != null)
			ActualValues();
		else
			SymbolicValues();
		return(mString);
	}

	/**
	 * checks to see if the string has any text from the field list and if it
	 * was found sets the mFound value to be the value of the Field, or if it wasn't
	 * found leaves mFound as "".
	 */
	private void findKeyword()
	{
		// The match ignores case, and the first field in mTBFields order wins, so only one field
		// per string is replaced.
		String toSearch = mString.toLowerCase();
		for (int p=0;p<mTBFields.length;p++)
		{
			int ndx=-1;
			ndx = toSearch.indexOf("%"+mTBFields[p].toLowerCase()+"%");
			if (ndx != -1)
			{
				mFound = mTBFields[p];
				// This position is passed to Field.getTBIndex, so the order of mTBFields must
				// match the template builder indices.
				mNdx = p;
				break;
			}
		}
	}

	/**
	 * ********** Make sure to update these next three functions with your own method adds ************
	 */

	/** Setup for .chksum in the TemplateBuilder fields
	 */
	private Method ChkSum = new Method(".CHKSUM");

	/** Function to check each field
	 */
	private void CheckMethods()
	{
		FindMethod(ChkSum);
	}

	/**
	 * Set the flag to true and change the string to remove the text
	 * @param pMethod method being checked
	 */
	private void FindMethod(Method pMethod)
	{
		// Finds and removes only the first occurrence, ignoring case. For example, "%ID%.chksum"
		// gives index 4, and cutting length 7 leaves "%ID%".
		pMethod.SetNdx(mString.toLowerCase().indexOf(pMethod.GetName().toLowerCase()));
		if (pMethod.GetNdx() != -1)
		{
			pMethod.Found();
			mString = mString.substring(0,pMethod.GetNdx()) + mString.substring(pMethod.GetNdx() + pMethod.GetLength(),mString.length());
		}
	}

	/**
	 * Do the string replacement in the case we have a good student
	 * adding the sum to the end of the string if requested and changing the %Field name% to actual student data
	 */
	private void ActualValues()
	{
		// With a student, the placeholder becomes that student's value, plus the check digit when
		// .CHKSUM was present.
		String sTmp = mStudent.getFieldValue(Field.getTBIndex(mNdx));
		if (ChkSum.GetFlag()) sTmp += GetBarcodeChkSum(sTmp);
		mString = replaceSubstring(mString,"%"+mFound+"%",sTmp);
	}

	/**
	 * Do the string replacement in the case we DO NOT have a good student
	 * THIS function prepares the view for the template builder to show what will be done in the next step
	 */
	private void SymbolicValues()
	{
		String sTmp = "";
		if (ChkSum.GetFlag()) sTmp = ".Check Sum";
		// Without a student, "%Name%.CHKSUM" previews as "Name.Check Sum".
		mString = replaceSubstring(mString,"%"+mFound+"%",mFound+sTmp);
	}

	/** The actual calculation for the checksum
	 * @param pBarcode String This is number that we will be calculating on
	 * @return String Returns the checksum for the given barcode
	 * {Note: Formula used is such multiply every other digit by 2 if its term is >= 10 sub 9 from it
	 * then sum all these up and take the difference of the last digit to 10 }
	 */
	private String GetBarcodeChkSum(String pBarcode)
	{
		// Example "1234": the positions 1 and 3 are doubled, giving 2+2+6+4 = 14. 14 % 10 = 4, so
		// the check digit is 10-4 = 6.
		int nSum = 0;
		for(int x=0;x<pBarcode.length();x++)		/** For each character in the component	ID		*/
		{
			// Odd 1-based positions are doubled, and even ones are added as they are. Each char
			// minus 48 ('0') is read as a digit, so only digit strings give a meaningful result.
			if ((x+1) % 2 == 0)
				nSum += pBarcode.charAt(x)-48;
			else
			{
				int nMpy = (pBarcode.charAt(x)-48)*2;
				// A doubled digit of 10 to 18 is folded to its digit sum, for example 7*2 = 14
				// becomes 5.
				if (nMpy >= 10) nMpy -= 9;
				nSum += nMpy;
			}
		}
		int nSumDgt = 0;
		// A sum already divisible by 10 gives check digit 0 rather than 10.
		if ((nSumDgt = nSum % 10) != 0) nSumDgt = (10-nSumDgt);
		return(nSumDgt+"");
	}

	/** Method class
	 * Check the field (method) of the string to see if has a given method after the keyword
	 */
	public class Method
	{
		private boolean mFlag;
		private int mNdx;
		private int mKeyLength;
		private String mName;

		Method(String pName)
		{
			mFlag = false;
			mNdx = -1;
			mKeyLength = 0;
			// The key length is taken from the name, because FindMethod cuts exactly that many
			// characters out of the string.
			SetName(pName);
		}

		Method(boolean pFlag,int pNdx,String pName)
		{
			mFlag = pFlag;
			mNdx = pNdx;
			mName = pName;
			mKeyLength = mName.length();
		}

		public void SetName(String pName)
		{
			mName = pName;
			mKeyLength = mName.length();
		}

		public String GetName() { return(mName); }
		public int GetLength() { return(mKeyLength); }

		public void SetNdx(int pNdx) { mNdx = pNdx; }
		public int GetNdx() { return(mNdx); }

		public void Found() { mFlag = true; }
		public void NotFound() { mFlag = false; }
		public boolean GetFlag() { return(mFlag); }
	}
}

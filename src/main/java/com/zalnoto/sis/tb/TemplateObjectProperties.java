package com.zalnoto.sis.tb;

import com.zalnoto.io.INIFile;
import com.zalnoto.sis.Field;
import com.zalnoto.sis.Student;
import com.zalnoto.util.ExtendedColor;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.SimpleStringTokenizer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;

/**
 * Holds the persistent properties of a template object and loads/saves them.
 */
public class TemplateObjectProperties implements Cloneable
{
	/**
	 * Constructor.
	 */
	public TemplateObjectProperties()
	{
		// create the font object based on the persistent fields stored in this object
		mFont = new Font(mFontName,
							(mIsBold ? Font.BOLD : 0) |
							(mIsItalic ? Font.ITALIC : 0), mFontSize);
	}


	/**
	 * Constructor, which takes one parameter.
	 *
	 * @param	pTemplateObjectProperties	reference to the <code>TemplateObjectProperties</code>
	 *										containing the property values to initialize this object with.
	 */
	public TemplateObjectProperties(TemplateObjectProperties pTemplateObjectProperties)
	{
		// copy all the field values
		mName = pTemplateObjectProperties.mName;
		mObjectType = pTemplateObjectProperties.mObjectType;
		mBounds = new Rectangle(pTemplateObjectProperties.mBounds);
		mIsFilled = pTemplateObjectProperties.mIsFilled;
		mFillColor = pTemplateObjectProperties.mFillColor;
		mTextString = pTemplateObjectProperties.mTextString;
		mPenColor = pTemplateObjectProperties.mPenColor;
		mFontName = pTemplateObjectProperties.mFontName;
		mFontSize = pTemplateObjectProperties.mFontSize;
		mIsBold = pTemplateObjectProperties.mIsBold;
		mIsItalic = pTemplateObjectProperties.mIsItalic;
		mAlignHoriz = pTemplateObjectProperties.mAlignHoriz;
		mAlignVert = pTemplateObjectProperties.mAlignVert;
		mRotation = pTemplateObjectProperties.mRotation;
		mIsColor = pTemplateObjectProperties.mIsColor;
		mDataField1 = pTemplateObjectProperties.mDataField1;
		mDataField2 = pTemplateObjectProperties.mDataField2;
		mStaticText = pTemplateObjectProperties.mStaticText;
		mFieldSeparator = pTemplateObjectProperties.mFieldSeparator;
		mFont = pTemplateObjectProperties.mFont;
		mConstrainProportions = pTemplateObjectProperties.mConstrainProportions;
		mVisibilityOption = pTemplateObjectProperties.mVisibilityOption;
		mVisible = pTemplateObjectProperties.mVisible;
		mDisplayOnly = pTemplateObjectProperties.mDisplayOnly;
		mTransparentColor = pTemplateObjectProperties.mTransparentColor;
		mTransparencyTolerance = pTemplateObjectProperties.mTransparencyTolerance;
		mTransparencyEnabled = pTemplateObjectProperties.mTransparencyEnabled;
	}


	/**
	 * Loads the properties from the specified <code>BufferReader</code>.
	 *
	 * @param	pReader		reference to the <code>BufferedReader</code> to read the properties from.
	 *
	 * @throws	IOException	if reading fails.
	 */
	public void load(BufferedReader pReader) throws IOException
	{
		// Reads two comma-separated lines. The first holds the name, object type, start x, start
		// y, two ignored numbers, x1, y1, fill, fill color, text, pen color, font name, font size,
		// bold, italic, and the horizontal and vertical alignment. It may then have one ignored
		// field and a rotation/black-and-white pair. The second line holds data field 1, data
		// field 2, the static text and an optional field separator.
		float lStartX;
		float lStartY;
		// Positions and sizes are in inches. They are multiplied by getDPI() and truncated toward
		// zero, so 1.5 at 72 dpi gives 108 and 0.99 gives 71.
		float lX1;
		float lY1;
		String lLine;
		// A non-numeric token where a number is expected throws NumberFormatException. This format
		// does not carry visibility, display-only or transparency, so those keep their current
		// values. Rotation, the color flag and the field separator also keep their current values
		// when their optional tokens are absent.
		SimpleStringTokenizer lSimpleStringTokenizer;

		// read the line of data fields that contain just about everything
		lSimpleStringTokenizer = new SimpleStringTokenizer(pReader.readLine(), ',');

		// get the name
		mName = lSimpleStringTokenizer.nextToken().trim();		
		
		// get the object type (see the constants for these values)
		mObjectType = new Integer(lSimpleStringTokenizer.nextToken().trim()).intValue();
		
		// get the start x
		lStartX = new Float(lSimpleStringTokenizer.nextToken().trim()).floatValue();
		// get the start y
		lStartY = new Float(lSimpleStringTokenizer.nextToken().trim()).floatValue();

		// the next two values are parsed but not used
		new Float(lSimpleStringTokenizer.nextToken().trim()).floatValue();
		// Parsed only to step past the token; a non-numeric value here still throws.
		new Float(lSimpleStringTokenizer.nextToken().trim()).floatValue();
		// get the x1
		lX1 = new Float(lSimpleStringTokenizer.nextToken().trim()).floatValue();
		// get the y1
		lY1 = new Float(lSimpleStringTokenizer.nextToken().trim()).floatValue();
		// create the bounds object (dpi setting is used to adjust bounds from in to dpi)
		mBounds = new Rectangle((int)(lStartX * getDPI()),
								(int)(lStartY * getDPI()),
								(int)(lX1 * getDPI()),
								(int)(lY1 * getDPI()));
		
		// get the fill
		mIsFilled = new Boolean(new Integer(lSimpleStringTokenizer.nextToken().trim()).intValue() > 0);
		
		// get the fill color (SIS uses BGR instead of RGB)
		mFillColor = ExtendedColor.BGRtoRGB(new Integer(lSimpleStringTokenizer.nextToken().trim()));
		
		// get the text string (an embedded comma is stored as a chr(2))
		mTextString = lSimpleStringTokenizer.nextToken().trim().replace((char)2, ',');

		// get the color (SIS uses BGR instead of RGB)
		mPenColor = ExtendedColor.BGRtoRGB(new Integer(lSimpleStringTokenizer.nextToken().trim()));
		
		// get the font name (an embedded comma is stored as a chr(2))
		mFontName = lSimpleStringTokenizer.nextToken().trim().replace((char)2, ',').replace(' ', '_');

		// get the font size
		mFontSize = new Integer(lSimpleStringTokenizer.nextToken().trim()).intValue();

		// get the bold flag (greater than 0 equals true)
		mIsBold = new Boolean(new Integer(lSimpleStringTokenizer.nextToken().trim()).intValue() > 0);

		// get the italic flag (greater than 0 equals true)
		mIsItalic = new Boolean(new Integer(lSimpleStringTokenizer.nextToken().trim()).intValue() > 0);

		// get the horizontal alignment
		mAlignHoriz = Integer.parseInt(lSimpleStringTokenizer.nextToken().trim());

		// get the vertical alignment
		mAlignVert = Integer.parseInt(lSimpleStringTokenizer.nextToken().trim());

		// always constrain the proportions
		mConstrainProportions = true;

		// skip the next field, which is not used
		if (lSimpleStringTokenizer.hasMoreTokens())
		{
			// This token must be consumed before the rotation check, so that the rotation and
			// color flag are read from the right positions.
			lSimpleStringTokenizer.nextToken(); // remove it
		}

		// optional rotation angle and b/w flag
		if (lSimpleStringTokenizer.hasMoreTokens())
		{
			// next.word (the rotation angle, then the b/w or color flag)
			mRotation = Integer.parseInt(lSimpleStringTokenizer.nextToken().trim());
			// get the is color flag, no if is BW is true
			mIsColor = !(new Boolean(new Integer(lSimpleStringTokenizer.nextToken().trim()).intValue() > 0));
		}

		// next.line
		lLine = pReader.readLine();

		// tokenize the second line
		lSimpleStringTokenizer = new SimpleStringTokenizer(lLine, ',');

		// tokenize the data field 1 field
		mDataField1 = Integer.parseInt(lSimpleStringTokenizer.nextToken().trim());

		// tokenize the data field 2 field
		mDataField2 = Integer.parseInt(lSimpleStringTokenizer.nextToken().trim());

		// save the static text
		mStaticText = lSimpleStringTokenizer.nextToken().replace((char)2, ',');

		// field separator
		if (lSimpleStringTokenizer.hasMoreTokens())
		{
			// When absent, the previous separator is kept rather than cleared.
			mFieldSeparator = lSimpleStringTokenizer.nextToken().replace((char)2, ',');
		}

		// create the font object based on the persistent fields stored in this object
		createFontObject();
	}


	/**
	 * Removes the "~|" and "|~" delimiters from the specified <code>String</code> and returns the result.
	 *
	 * @param	pString		the <code>String</code> to remove the delimiters from
	 *
	 * @return	the <code>String</code>, which has had the delimiters removed
	 */
	public static String parseEnclosedString(String pString)
	{
		// no string?
		if (pString == null)
		{
			// Null gives an empty string, never null. Each delimiter is stripped on its own, so
			// "~|Arial|~" and "~|Arial" both give "Arial". A string without delimiters comes back
			// unchanged.
			return "";
		}

		// no length?
		if (pString.length() == 0)
		{
			return pString;
		}

		// starts with a "~|"
		if (pString.startsWith("~|"))
		{
			// remove the "~|"
			pString = pString.substring(2, pString.length());			
		}

		// ends with a "|~"
		if (pString.endsWith("|~"))
		{
			// remove the "|~"
			pString = pString.substring(0, pString.length() - 2);			
		}

		// return string with delimiters removed
		return pString;
	}


	/**
	 * Creates a delimited string, based on the specified <code>String</code>.
	 *
	 * @param	pString			the <code>String</code> to enclose within "~|" and "|~" delimiters.
	 *
	 * @return					the delimited <code>String</code>
	 */
	public static String createEnclosedString(String pString)
	{
		// create the delimited string and return it
		return "~|" + pString + "|~";
	}


	/**
	 * Saves the template object properties to the specified <code>INIFile</code>.
	 *
	 * @param	pINIFile			the <code>INIFile</code> to write to
	 * @param	pElementNumber		the element number
	 *
	 * @throws	IOException			if writing fails.
	 */
	public void save(INIFile pINIFile, int pElementNumber) throws IOException
	{
		// Bounds are written in inches as pixels divided by getDPI(), e.g. 108 at 72 dpi gives
		// 1.5. mBounds, mFont, mFillColor and mPenColor must all be non-null here.
		float lStartX;
		float lStartY;
		float lX1;
		float lY1;
		INIFile.Section lSection;

		// start x, start y, x1, and y1 must be stored in inches, not dpi
		lStartX = (float)mBounds.x / getDPI();
		lStartY = (float)mBounds.y / getDPI();
		lX1 = (float)mBounds.width / getDPI();
		lY1 = (float)mBounds.height / getDPI();

		// get the section
		lSection = pINIFile.getSection("Element " + Integer.toString(pElementNumber));

		// persist the font object based on the persistent fields stored in this object
		mFontName = mFont.getName().replace('_', ' ');
		// The font fields are overwritten from mFont, so mFont is what gets saved. A setFontName,
		// setFontSize, setIsBold or setIsItalic call made without a matching setFont is lost.
		// Underscores in the name become spaces again, the reverse of load.
		mFontSize = mFont.getSize();
		mIsBold = ((mFont.getStyle() & Font.BOLD) != 0);
		mIsItalic = ((mFont.getStyle() & Font.ITALIC) != 0);

		// set all the image values
		lSection.setKey("Name", mName);
		// mTextString, mVisible and the transparency settings are not written to the section.
		lSection.setKey("Element", Integer.toString(mObjectType));
		lSection.setKey("StartX", Float.toString(lStartX));
		lSection.setKey("StartY", Float.toString(lStartY));
		lSection.setKey("X1", Float.toString(lX1));
		lSection.setKey("Y1", Float.toString(lY1));
		// Flags are written as the words True and False, which the INI load compares ignoring
		// case.
		lSection.setKey("Fill", (mIsFilled == true ? "True" : "False"));
		lSection.setKey("FillColor", Integer.toString(ExtendedColor.RGBtoBGR(mFillColor.getRGB())));
		lSection.setKey("TextColor", Integer.toString(ExtendedColor.RGBtoBGR(mPenColor.getRGB())));
		// Font Name, Text1 and Text2 are wrapped in ~| and |~, and load strips them with
		// parseEnclosedString.
		lSection.setKey("Font Name", createEnclosedString(mFontName));
		lSection.setKey("Font Size", Integer.toString(mFontSize));
		lSection.setKey("Font Bold", (mIsBold == false ? "False" : "True"));
		lSection.setKey("Font Italic", (mIsItalic == false ? "False" : "True"));
		lSection.setKey("Alignment Horz", Integer.toString(mAlignHoriz));
		lSection.setKey("Alignment Vert", Integer.toString(mAlignVert));
		lSection.setKey("TextAngle", Integer.toString(mRotation));
		// IsBW holds the inverse of mIsColor, and Stretch the inverse of mConstrainProportions.
		// Load inverts both back, so a change on either side must be matched on the other.
		lSection.setKey("IsBW", (mIsColor == true ? "False" : "True"));
		lSection.setKey("Stretch", (mConstrainProportions == true ? "False" : "True")); // this is backwards
		lSection.setKey("Text1", createEnclosedString(mStaticText));
		lSection.setKey("Text2", createEnclosedString(mFieldSeparator));
		// Data fields are written through Field.mapFieldToProSystem and read back through
		// Field.mapFieldToSIS, so a value survives a save and load only if those two mappings undo
		// each other.
		lSection.setKey("Field1", Field.mapFieldToProSystem(mDataField1));
		lSection.setKey("Field2", Field.mapFieldToProSystem(mDataField2));
		lSection.setKey("VisibilityOption", (mVisibilityOption == false ? "False" : "True"));
		lSection.setKey("DisplayOnly", (mDisplayOnly == false ? "False" : "True"));
	}


	/**
	 * Loads the properties from the specified <code>INIFile</code>.
	 *
	 * @param	pINIFile		reference to the <code>INIFile</code> to read the properties from.
	 * @param	pElementNumber	the template object element number
	 *
	 * @throws	IOException		if reading fails.
	 */
	public void load(INIFile pINIFile, int pElementNumber) throws IOException
	{
		// Every key has a default, so missing keys leave no field unset. The defaults are name
		// "unknown", position 0,0, size 2 by 2 inches, Arial 12 and color printing on. Stretch
		// defaults to True, so proportions are not constrained when it is missing. mTextString,
		// mVisible and transparency are not read. createFontObject runs last because it needs the
		// name, size and style read first.
		float lStartX;
		float lStartY;
		float lX1;
		float lY1;
		INIFile.Section lSection;

		// get the section
		lSection = pINIFile.getSection("Element " + Integer.toString(pElementNumber));

		// try to find all the values
		mName = lSection.getKeyValue("Name", "unknown");
		// A non-numeric value in a number key throws NumberFormatException rather than falling
		// back to the default.
		mObjectType = new Integer(lSection.getKeyValue("Element", "0").trim()).intValue();

		// get the start x
		lStartX = new Float(lSection.getKeyValue("StartX", "0")).floatValue();
		lStartY = new Float(lSection.getKeyValue("StartY", "0")).floatValue();

		// width and height are taken as absolute values
		lX1 = Math.abs(new Float(lSection.getKeyValue("X1", "2")).floatValue());
		// Math.abs turns a negative stored width or height positive; the start point is not moved
		// to compensate. With the default 2 at 72 dpi the size is 144 by 144.
		lY1 = Math.abs(new Float(lSection.getKeyValue("Y1", "2")).floatValue());
		// create the bounds object (dpi setting is used to adjust bounds from in to dpi)
		mBounds = new Rectangle((int)(lStartX * getDPI()),
								(int)(lStartY * getDPI()),
								(int)(lX1 * getDPI()),
								(int)(lY1 * getDPI()));
		
		// get the fill flag
		mIsFilled = (lSection.getKeyValue("Fill", "False").equalsIgnoreCase("True") == true);

		// get the fill color (SIS uses BGR instead of RGB)
		mFillColor = ExtendedColor.BGRtoRGB(new Integer(lSection.getKeyValue("FillColor", "0").trim()));

		// get the Text color (SIS uses BGR instead of RGB)
		mPenColor = ExtendedColor.BGRtoRGB(new Integer(lSection.getKeyValue("TextColor", "0").trim()));

		// get the font name
		mFontName = lSection.getKeyValue("Font Name", "~|Arial|~").replace((char)2, ',').replace(' ', '_');
		// NOTE: need to parse out the delimiter characters
		mFontName = parseEnclosedString(mFontName);

		// get the font size
		mFontSize = new Integer(lSection.getKeyValue("Font Size", "12").trim()).intValue();

		// get the font bold status
		mIsBold = (lSection.getKeyValue("Font Bold", "False").equalsIgnoreCase("True") == true);

		// get the font italic status
		mIsItalic = (lSection.getKeyValue("Font Italic", "False").equalsIgnoreCase("True") == true);

		// get the horizontal alignment
		mAlignHoriz = new Integer(lSection.getKeyValue("Alignment Horz", "0").trim()).intValue();

		// get the vertical alignment
		mAlignVert = new Integer(lSection.getKeyValue("Alignment Vert", "0").trim()).intValue();

		// get the text rotation angle
		mRotation = new Integer(lSection.getKeyValue("TextAngle", "0").trim()).intValue();
		
		// get the b/w status
		mIsColor = (lSection.getKeyValue("IsBW", "False").equalsIgnoreCase("False") == true);

		// get the constrain proportions flag
		mConstrainProportions = (lSection.getKeyValue("Stretch", "True").equalsIgnoreCase("False") == true); // this is backwards

		// get the static text 
		mStaticText = lSection.getKeyValue("Text1", "").replace((char)2, ',');
		// NOTE: need to parse out the delimiter characters
		mStaticText = parseEnclosedString(mStaticText);

		// get the field separator text
		mFieldSeparator = lSection.getKeyValue("Text2", "").replace((char)2, ',');
		// NOTE: need to parse out the delimiter characters
		mFieldSeparator = parseEnclosedString(mFieldSeparator);


		// get the data field 1 field's value
		mDataField1 = Field.mapFieldToSIS(lSection.getKeyValue("Field1", "0"));
		// get the data field 2 field's value
		mDataField2 = Field.mapFieldToSIS(lSection.getKeyValue("Field2", "0"));

		// visibility option
		mVisibilityOption = lSection.getKeyValue("VisibilityOption", "False").equalsIgnoreCase("True") == true;

		// display only
		mDisplayOnly = lSection.getKeyValue("DisplayOnly", "False").equalsIgnoreCase("True") == true;

		// create the font object based on the persistent fields stored in this object
		createFontObject();
	}


	/**
	 * Returns a cloned version of this object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// create clone and copy the values
		TemplateObjectProperties lTemplateObjectProperties = (TemplateObjectProperties)super.clone();

		// copy the fields to the new version
		lTemplateObjectProperties.mName = mName;
		// super.clone already copied every field. The lines below replace the shared Rectangle,
		// Colors and Font with new objects. This needs mBounds, both colors, mTransparentColor and
		// mFont to be non-null, and mBounds starts as null.
		lTemplateObjectProperties.mObjectType = mObjectType;
		lTemplateObjectProperties.mBounds = new Rectangle(mBounds);
		lTemplateObjectProperties.mIsFilled = mIsFilled;
		// new Color(int) takes only the red, green and blue bits, so each copied color is fully
		// opaque.
		lTemplateObjectProperties.mFillColor = new Color(mFillColor.getRGB());
		lTemplateObjectProperties.mTextString = mTextString;
		lTemplateObjectProperties.mPenColor = new Color(mPenColor.getRGB());
		lTemplateObjectProperties.mFontName = mFontName;
		lTemplateObjectProperties.mFontSize = mFontSize;
		lTemplateObjectProperties.mIsBold = mIsBold;
		lTemplateObjectProperties.mIsItalic = mIsItalic;
		lTemplateObjectProperties.mAlignHoriz = mAlignHoriz;
		lTemplateObjectProperties.mAlignVert = mAlignVert;
		lTemplateObjectProperties.mRotation = mRotation;
		lTemplateObjectProperties.mIsColor = mIsColor;
		lTemplateObjectProperties.mDataField1 = mDataField1;
		lTemplateObjectProperties.mDataField2 = mDataField2;
		lTemplateObjectProperties.mStaticText = mStaticText;
		lTemplateObjectProperties.mFieldSeparator = mFieldSeparator;
		// The copied Font keeps only name, style and size.
		lTemplateObjectProperties.mFont = new Font(mFont.getName(), mFont.getStyle(), mFont.getSize());
		lTemplateObjectProperties.mConstrainProportions = mConstrainProportions;
		lTemplateObjectProperties.mTransparentColor = new Color(mTransparentColor.getRGB());
		lTemplateObjectProperties.mTransparencyTolerance = mTransparencyTolerance;
		lTemplateObjectProperties.mTransparencyEnabled = mTransparencyEnabled;
		lTemplateObjectProperties.mVisibilityOption = mVisibilityOption;
		lTemplateObjectProperties.mVisible = mVisible;
		lTemplateObjectProperties.mDisplayOnly = mDisplayOnly;

		// return cloned version
		return lTemplateObjectProperties;
	}


	/**
	 * Creates the font object based on the persistent fields stored in this object.
	 */
	private void createFontObject()
	{
		// mFontName stores underscores for spaces, so each installed name gets the same
		// chr(2)-to-comma and space-to-underscore change before comparing. For example, stored
		// Times_New_Roman matches installed "Times New Roman", and the Font is then built from the
		// installed spelling.
		String lInstalledFont;
		String[] lFontList;
		String lFontName;
		
		// get the font list
		lFontList = PLUtilities.getFontList();
		// If nothing matches, including when the list is empty, the font falls back to Arial with
		// the same style and size. mFontName keeps the unmatched name until save overwrites it
		// from mFont.
		for (int i = 0; i < lFontList.length; i++)
		{
			// replace the chr(2) characters with commas
			lFontName = lFontList[i].replace((char)2, ',');
			// replace the spaces with an underscore
			lInstalledFont = lFontName.replace(' ', '_');

			// is the font name installed?
			if (mFontName.equals(lInstalledFont) == true)
			{
				// create the font object based on the persistent fields stored in this object
				mFont = new Font(lFontName,
									(mIsBold ? Font.BOLD : 0) |
									(mIsItalic ? Font.ITALIC : 0), mFontSize);
				// The first match wins.
				return;
			}
		}
		
		// failed to find the font name, so default to Arial
		mFont = new Font("Arial",
							(mIsBold ? Font.BOLD : 0) |
							(mIsItalic ? Font.ITALIC : 0), mFontSize);
	}
	

	/** Vertical alignment, aligned with top of object. */
	public final static int cVA_TOP = 0;
	/** Vertical alignment, aligned with middle of object. */
	public final static int cVA_MIDDLE = 1;
	/** Vertical alignment, aligned with bottom of object. */
	public final static int cVA_BOTTOM = 2;
	/** Horizontal alignment, aligned to left object. */
	public final static int cHA_LEFT = 0;
	/** Horizontal alignment, aligned with center of object. */
	public final static int cHA_CENTER = 1;
	/** Horizontal alignment, aligned to right object. */
	public final static int cHA_RIGHT = 2;

// setters/getters
	protected String mName = "";
	/**
	 * Returns the name of the template object.
	 * 
	 * @return the name of the template object.
	 */
	public String getName()
	{
		return mName;
	}

	/**
	 * Sets the name of the template object.
	 * 
	 * @param pName the name.
	 */
	public void setName(String pName)
	{
		mName = pName;
	}

	//       0 = alev template field
	//       1 = alev rectangle
	//       2 = alev ellipse
	//       3 = alev picture field
	//       4 = alev text field
	//       5 = alev sis rectangle
	//       6 = alev sis ellipse
	//       7 = alev sis picture
	//       8 = alev sis text
	/**
	 * Object type, which is defined as:
	 * 
	 * <pre>
	 * 0 = alev template field
	 * 1 = alev rectangle
	 * 2 = alev ellipse
	 * 3 = alev picture field
	 * 4 = alev text field
	 * 5 = alev sis rectangle
	 * 6 = alev sis ellipse
	 * 7 = alev sis picture
	 * 8 = alev sis text
	 * </pre>
	 * 
	 */
	protected int mObjectType = 0;
	/**
	 * Returns the object type (see the class description).
	 * 
	 * @return the object type.
	 */
	public int getObjectType()
	{
		return mObjectType;
	}
	/**
	 * Sets the object type (see the class description).
	 * 
	 * @param pObjectType the object type.
	 */
	public void setObjectType(int pObjectType)
	{
		mObjectType = pObjectType;
	}

	/**
	 * Null until load or setBounds runs. Save, clone and drawing read it without a null check.
	 */
	protected Rectangle mBounds = null;
	/**
	 * Returns the bounding rectangle of the template object (in dpi).
	 * 
	 * @return the bounding rectangle of the template object.
	 */
	public Rectangle getBounds()
	{
		// Returns the stored Rectangle itself, so a caller changing it changes this object.
		return mBounds;
	}
	/**
	 * Sets the bounding rectangle of the template object (in dpi).
	 * 
	 * @param pBounds the bounding rectangle.
	 */
	public void setBounds(Rectangle pBounds)
	{
		// Stores the given Rectangle without copying it.
		mBounds = pBounds;
	}

	protected boolean mIsFilled = false;
	/**
	 * Returns the status of the filled flag.
	 * 
	 * @return the status of the filled flag.
	 */
	public boolean getIsFilled()
	{
		return mIsFilled;
	}
	/**
	 * Sets the status of the filled flag.
	 * 
	 * @param pIsFilled the filled flag.
	 */
	public void setIsFilled(boolean pIsFilled)
	{
		mIsFilled = pIsFilled;
	}

	protected Color mFillColor = Color.black;
	/**
	 * Returns the fill color.
	 * 
	 * @return the fill color.
	 */
	public Color getFillColor()
	{
		return mFillColor;
	}
	/**
	 * Sets the fill color.
	 * 
	 * @param pColor the fill color.
	 */
	public void setFillColor(Color pColor)
	{
		mFillColor = pColor;
	}

	protected String mTextString = "";
	/**
	 * Returns the text string.
	 * 
	 * @return the text string.
	 */
	public String getTextString()
	{
		return mTextString;
	}
	/**
	 * Sets the text string for the template object.
	 * 
	 * @param pTextString the text string.
	 */
	public void setTextString(String pTextString)
	{
		mTextString = pTextString;
	}

	protected Color mPenColor = Color.black;
	/**
	 * Returns the pen color.
	 * 
	 * @return the pen color.
	 */
	public Color getPenColor()
	{
		return mPenColor;
	}
	/**
	 * Sets the pen color.
	 * 
	 * @param pColor the pen color.
	 */
	public void setPenColor(Color pColor)
	{
		mPenColor = pColor;
	}

	protected String mFontName = "Arial";
	/**
	 * Returns the font name.
	 * 
	 * @return the font name.
	 */
	public String getFontName()
	{
		return mFontName;
	}
	/**
	 * Sets the font name.
	 * 
	 * @param pFontName the font name.
	 */
	public void setFontName(String pFontName)
	{
		// Does not rebuild mFont, and save writes the name taken from mFont.
		mFontName = pFontName;
	}

	protected int mFontSize = 10;
	/**
	 * Returns the font size.
	 * 
	 * @return the font size.
	 */
	public int getFontSize()
	{
		return mFontSize;
	}
	/**
	 * Sets the font size.
	 * 
	 * @param pFontSize the font size.
	 */
	public void setFontSize(int pFontSize)
	{
		mFontSize = pFontSize;
	}

	protected boolean mIsBold = false;
	/**
	 * Returns the bold status of the font.
	 * 
	 * @return the bold status of the font.
	 */
	public boolean getIsBold()
	{
		return mIsBold;
	}
	/**
	 * Sets the bold status of the font.
	 * 
	 * @param pIsBold the bold status of the font.
	 */
	public void setIsBold(boolean pIsBold)
	{
		mIsBold = pIsBold;
	}

	protected boolean mIsItalic = false;
	/**
	 * Returns the italic status of the font.
	 * 
	 * @return the italic status of the font.
	 */
	public boolean getIsItalic()
	{
		return mIsItalic;
	}
	/**
	 * Sets the italic status of the font.
	 * 
	 * @param pIsItalic the italic status of the font.
	 */
	public void setIsItalic(boolean pIsItalic)
	{
		mIsItalic = pIsItalic;
	}

	protected int mAlignHoriz = 0;
	/**
	 * Returns the horizontal alignment (see the cHA_* static constants).
	 * 
	 * @return the horizontal alignment.
	 */
	public int getAlignHoriz()
	{
		return mAlignHoriz;
	}
	/**
	 * Sets the horizontal alignment (See the cHA_* static constants).
	 * 
	 * @param pAlignHoriz the horizontal alignment.
	 */
	public void setAlignHoriz(int pAlignHoriz)
	{
		mAlignHoriz = pAlignHoriz;
	}

	protected int mAlignVert = 0;
	/**
	 * Returns the vertical alignment (see the cVA_* static constants).
	 * 
	 * @return the vertical alignment.
	 */
	public int getAlignVert()
	{
		return mAlignVert;
	}
	/**
	 * Sets the vertical alignment (see the cVA_* static constants).
	 * 
	 * @param pAlignVert the vertical alignment.
	 */
	public void setAlignVert(int pAlignVert)
	{
		mAlignVert = pAlignVert;
	}

	protected int mRotation = 0;
	/**
	 * Returns the rotation angle.
	 * 
	 * @return the rotation angle.
	 */
	public int getRotation()
	{
		return mRotation;
	}
	/**
	 * Sets the rotation angle.
	 * 
	 * @param pRotation the rotation angle.
	 */
	public void setRotation(int pRotation)
	{
		mRotation = pRotation;
	}

	protected boolean mIsColor = true;
	/**
	 * Returns the color/black-white printing flag for picture objects.
	 * 
	 * @return the color/black-white printing flag.
	 */
	public boolean getIsColor()
	{
		return mIsColor;
	}
	/**
	 * Sets the color/black-white printing flag for picture objects.
	 * 
	 * @param pIsColor the color/black-white printing flag.
	 */
	public void setIsColor(boolean pIsColor)
	{
		mIsColor = pIsColor;
	}

	protected int mDataField1 = 0;
	/**
	 * Returns Field 1 to display.
	 * 
	 * @return field 1 to display.
	 * 
	 */
	public int getDataField1()
	{
		return mDataField1;
	}
	/**
	 * Sets Field 1 to display.
	 * 
	 * @param pDataField1 field 1 to display.
	 * 
	 */
	public void setDataField1(int pDataField1)
	{
		mDataField1 = pDataField1;
	}

	protected int mDataField2 = 0;
	/**
	 * Returns Field 2 to display.
	 * 
	 * @return field 2 to display.
	 * 
	 */
	public int getDataField2()
	{
		return mDataField2;
	}
	/**
	 * Sets Field 2 to display.
	 * 
	 * @param pDataField2 field 2 to display.
	 * 
	 */
	public void setDataField2(int pDataField2)
	{
		mDataField2 = pDataField2;
	}

	protected String mStaticText = "";
	/**
	 * Returns the static text.
	 * 
	 * @return the static text.
	 */
	public String getStaticText()
	{
		return mStaticText;
	}
	/**
	 * Sets the static text.
	 * 
	 * @param pStaticText the static text.
	 */
	public void setStaticText(String pStaticText)
	{
		mStaticText = pStaticText;
	}

	protected String mFieldSeparator = "";
	/**
	 * Returns the field separator.
	 * 
	 * @return the field separator.
	 */
	public String getFieldSeparator()
	{
		return mFieldSeparator;
	}
	/**
	 * Sets the field separator.
	 * 
	 * @param pFieldSeparator the field separator.
	 */
	public void setFieldSeparator(String pFieldSeparator)
	{
		mFieldSeparator = pFieldSeparator;
	}

	protected boolean mVisibilityOption = false;
	/**
	 * Returns the status of the visibility option flag.
	 * 
	 * @return the status of the visibility option flag.
	 */
	public boolean getVisibilityOption()
	{
		return mVisibilityOption;
	}
	/**
	 * Sets the status of the visibility option flag.
	 * 
	 * @param pVisibilityOption the status of the visibility option flag.
	 */
	public void setVisibilityOption(boolean pVisibilityOption)
	{
		mVisibilityOption = pVisibilityOption;
	}

	protected Font mFont = null;
	/**
	 * Returns the font object.
	 * 
	 * @return the font object.
	 */
	public Font getFont()
	{
		return mFont;
	}
	/**
	 * Sets the font object.
	 * 
	 * @param pFont the font object.
	 */
	public void setFont(Font pFont)
	{
		// This font, not the separate name, size and style fields, is what save writes and what
		// clone copies.
		mFont = pFont;
	}

	protected boolean mConstrainProportions = true;
	/**
	 * Returns the status of the constrain proportions flag.
	 * 
	 * @return the status of the constrain proportions flag.
	 */
	public boolean getConstrainProportions()
	{
		return mConstrainProportions;
	}
	/**
	 * Sets the status of the constrain proportions flag.
	 * 
	 * @param pConstrainProportions the status of the constrain proportions flag.
	 */
	public void setConstrainProportions(boolean pConstrainProportions)
	{
		mConstrainProportions = pConstrainProportions;
	}

	protected Color mTransparentColor = Color.black;
	/**
	 * Returns the transparent color used for picture fields.
	 * 
	 * @return the transparent color used for picture fields.
	 */
	public Color getTransparentColor()
	{
		return mTransparentColor;
	}
	/**
	 * Sets the transparent color used for picture fields.
	 * 
	 * @param pTransparentColor the transparent color used for picture fields.
	 */
	public void setTransparentColor(Color pTransparentColor)
	{
		mTransparentColor = pTransparentColor;
	}

	protected boolean mTransparencyEnabled = false;
	/**
	 * Returns the transparency enabled state.
	 * 
	 * @return the transparency enabled state.
	 */
	public boolean getTransparencyEnabled()
	{
		return mTransparencyEnabled;
	}
	/**
	 * Sets the transparency enabled state.
	 * 
	 * @param pTransparencyEnabled the transparency enabled state.
	 */
	public void setTransparencyEnabled(boolean pTransparencyEnabled)
	{
		mTransparencyEnabled = pTransparencyEnabled;
	}

	protected float mTransparencyTolerance = 0.0f;
	/**
	 * Returns the transparency tolerance value.
	 * 
	 * @return the transparency tolerance value.
	 */
	public float getTransparencyTolerance()
	{
		return mTransparencyTolerance;
	}
	/**
	 * Sets the transparency tolerance value.
	 * 
	 * @param pTransparencyTolerance the transparency tolerance value.
	 */
	public void setTransparencyTolerance(float pTransparencyTolerance)
	{
		mTransparencyTolerance = pTransparencyTolerance;
	}

	/** the DPI setting to convert from inches to "dpi" units. */
	private static float mDPI = 72.0f;
	/**
	 * Returns the dpi settings.
	 *
	 * @return the dpi settings.
	 */
	public static float getDPI()
	{
		return mDPI;
	}


	/**
	 * Sets the dpi setting to convert from inches to "dpi" units.
	 *
	 * @param	pDPI		the dpi setting
	 */
	public static void setDPI(float pDPI)
	{
		// Shared by all instances and read on every load and save. Changing it between the two
		// rescales saved sizes: 108 pixels loaded at 72 dpi is written back as 1.125 inches at 96
		// dpi.
		mDPI = pDPI;
	}

	protected boolean mVisible = true;
	/**
	 * Returns true if the object is visible, else false.
	 * 
	 * @return true if the object is visible, else false.
	 */
	public boolean isVisible()
	{
		return mVisible;
	}
	/**
	 * Set the object to be visible (true) or invisible (false).
	 * 
	 * @param pVisible true to make visible.
	 */
	public void setVisible(boolean pVisible)
	{
		mVisible = pVisible;
	}

	protected boolean mDisplayOnly = false;
	/**
	 * Returns the display only setting.
	 * 
	 * @return the display only setting.
	 */
	public boolean getDisplayOnly()
	{
		return mDisplayOnly;
	}
	/**
	 * Sets the display only setting.
	 * 
	 * @param pDisplayOnly the display only setting.
	 */
	public void setDisplayOnly(boolean pDisplayOnly)
	{
		mDisplayOnly = pDisplayOnly;
	}

// Internal stuff
	private Student mStudent = null;
}

/*
 * Text template object that builds its string from static text, up to two data fields and
 * placeholders, then draws it line by line with alignment and rotation. buildString composes
 * mString and drawTo calls it on every paint. splitLines then splits the text into lines and sets
 * mTextImageSize, which drawTo swaps for 90/270 and passes to validateBounds before it works out
 * each line's position. replaceSubstring is the case-insensitive replacement used for line breaks
 * and placeholders.
 */
package com.zalnoto.sis.tb;

import com.zalnoto.sis.Field;
import com.zalnoto.sis.client.DynamicString;
import com.zalnoto.sis.client.GeneralManager;
import com.zalnoto.util.GlobalProperties;
import com.zalnoto.util.SimpleStringTokenizer;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * Represents a component, that displays text
 * on a photobadge.
 * It expects a String with variables between %,
 * and tries to dynamically substitute %variablename%
 * with the values of the fields from the mStudent
 * object.
 */
@SuppressWarnings("serial")
public class TemplateText extends TemplateSimpleString
{
    public TemplateText()
    {
	
    }
    public TemplateText(Template parent, TemplateObjectProperties props)
    {	
        super(parent,props);
        mObjectType=3;
    }
    public TemplateText(Template parent)
    {	
        super(parent);
        mObjectType=3;
    }


	/**
	 *split the lines by \n escape characters
	 *and calculate the size of text
	 */
	public Object [] splitLines(FontMetrics fm)
	{
		// With no metrics the result is a single "Broken" line, and mTextImageSize is left
		// unchanged.
		if(fm==null)
		{
			System.out.println("splitLines: fm is null");
			return new Object[]{new String("Broken")};
		}
		LinkedList splitList=new LinkedList();
		// The literal two characters backslash and n in the text count as line breaks too.
		SimpleStringTokenizer t=new SimpleStringTokenizer(replaceSubstring(mString,"\\n", "\n"),'\n');
		Dimension textSize=new Dimension();
		mTextImageSize=new Dimension();
		while(t.hasMoreTokens())
		{
			String temp=t.nextToken();
			textSize.width=fm.stringWidth(temp);
			mTextImageSize.width=(mTextImageSize.width > textSize.width)? mTextImageSize.width:textSize.width;
			splitList.add(temp);
		}
		// The width is the widest line and the height is the number of lines times the line
		// height. For example "A\nBB" with a 15-pixel line height gives a height of 30.
		mTextImageSize.height=splitList.size()*fm.getHeight();
		return splitList.toArray();
	}
	@Override
	public void drawTo(Graphics g2, int offX, int offY)
	{
		if(isVisible() == false)
		{
			return;
		}
		super.drawTo(g2,offX,offY);
		
		g2.setFont(mFont);

		//get the font size using the font object
		FontMetrics fm = g2.getFontMetrics(mFont);
		if(fm==null)
		{
			System.out.println("fm is null in drawTo");
		}
		buildString();
        Object [] splitLine=splitLines(fm);
		// Swapping here makes validateBounds size the bounds for the text as it appears after
		// rotating.
		if(mRotation==90 || mRotation==270)
		{
			mTextImageSize=new Dimension(mTextImageSize.height, mTextImageSize.width);
		}
        validateBounds();
		int yPos=0;
		//now get the vertical position
		switch(mRotation%360)
		{
			case 90:
				switch(mAlignHoriz)
				{
					case cHA_LEFT:
						// At 90 the lines stack across the bounds' width, so the horizontal
						// alignment sets the vertical start. Left maps to the far side because of
						// the turn.
						yPos+=mBounds.width-((splitLine.length-1)*fm.getHeight())-fm.getDescent();
					break;
					case cHA_CENTER:
						yPos+=mBounds.width/2-(splitLine.length*fm.getHeight())/2+fm.getAscent();
					break;
					case cHA_RIGHT:
						yPos+=fm.getAscent();
					break;
				}
				// Rotation happens about the bounds' centre. This shift by half the width–height
				// difference lines the swapped layout box up with the unrotated bounds.
				yPos-=(mBounds.width-mBounds.height)/2;
			break;
			case 180:
				switch(mAlignVert)
				{
					case cVA_TOP:
						// Upside down at 180, top alignment uses the formula that bottom uses at
						// 0, and bottom uses top's.
						yPos+=mBounds.height-((splitLine.length-1)*fm.getHeight())-fm.getDescent();
					break;
					case cVA_MIDDLE:
						yPos+=mBounds.height/2-(splitLine.length*fm.getHeight())/2+fm.getAscent();
					break;
					case cVA_BOTTOM:
						yPos+=fm.getAscent();
					break;
				}
			break;
			case 270:
				switch(mAlignHoriz)
				{
					case cHA_LEFT:
						yPos+=fm.getAscent();
					break;
					case cHA_CENTER:
						yPos+=mBounds.width/2-(splitLine.length*fm.getHeight())/2+fm.getAscent();
					break;
					case cHA_RIGHT:
						yPos+=mBounds.width-((splitLine.length-1)*fm.getHeight())-fm.getDescent();
					break;
				}
				yPos-=(mBounds.width-mBounds.height)/2;
			break;
			case 0:
				switch(mAlignVert)
				{
					case cVA_TOP:
						yPos+=fm.getAscent();
					break;
					case cVA_MIDDLE:
						yPos+=mBounds.height/2-(splitLine.length*fm.getHeight())/2+fm.getAscent();
					break;
					case cVA_BOTTOM:
						yPos+=mBounds.height-((splitLine.length-1)*fm.getHeight())-fm.getDescent();
					break;
				}
			break;
			default:
			break;
		}
        
		g2.setColor(mPenColor);
		// go through each string, get the width of each string and align it
		for (int i=0; i<splitLine.length; i++)
		{
			//get the width of the string
			String splitString=splitLine[i].toString();
			int strW=fm.stringWidth(splitString);
			int adjustX=0;
			// adjustX is each line's horizontal offset inside the bounds. Alignments not listed in
			// a case keep 0, for example left at 0 or bottom at 270.
			switch(mRotation%360)
			{
				case 90:
					switch(mAlignVert)
					{
						case cVA_MIDDLE:
							adjustX+=mBounds.height/2-strW/2;
						break;
						case cVA_BOTTOM:
							adjustX+=mBounds.height-strW;
						break;
					}
	                adjustX-=(mBounds.height-mBounds.width)/2;
	            break;
				case 180:
					switch(mAlignHoriz)
					{
						case cHA_LEFT:
							adjustX+=mBounds.width-strW;
						break;
						case cHA_CENTER:
							adjustX+=mBounds.width/2-strW/2;
						break;
					}
	            break;
				case 270:
					switch(mAlignVert)
					{
						case cVA_TOP:
							adjustX+=mBounds.height-strW;
						break;
						case cVA_MIDDLE:
							adjustX+=mBounds.height/2-strW/2;
						break;
					}
	                adjustX-=(mBounds.height-mBounds.width)/2;
	            break;
				case 0:
					switch(mAlignHoriz)
					{
						case cHA_CENTER:
							adjustX+=mBounds.width/2-strW/2;
						break;
						case cHA_RIGHT:
							adjustX+=mBounds.width-strW;
						break;
					}
	            break;
				default:
	            break;
			}
			
			
			Graphics2D g2D=null;
			AffineTransform currentAffineTransform=null;
			if(g2 instanceof Graphics2D)
			{
				//rotate the canvas around the centre of the bounds
				g2D=(Graphics2D)g2;
				currentAffineTransform=g2D.getTransform();
				// The transform is cloned, rotated about the bounds' centre and restored after
				// each line, so rotations never add up from one line to the next.
				AffineTransform rotAffineTransform=(AffineTransform)currentAffineTransform.clone();
				rotAffineTransform.rotate(Math.toRadians(mRotation),(double)(mBounds.x+offX+(mBounds.width/2)),(double)(mBounds.y+offY+(mBounds.height/2)));
				g2D.setTransform(rotAffineTransform);
			}

			System.out.println("Drawing Text at: "+(mBounds.x+adjustX+offX)+", "+(mBounds.y+yPos+offY));
			g2.drawString(splitString,mBounds.x+adjustX+offX,mBounds.y+yPos+offY);
			// Each following line moves down by one line height in the rotated frame.
			yPos+=fm.getHeight();
			if(g2D!=null)
			{
				g2D.setTransform(currentAffineTransform);
			}
		}
	}
	public static String replaceSubstring(String a,String ma,String rep)
	{
		String element=a;
		// Matching ignores case, so "%DATE%" matches "%Date%". Searching resumes after the
		// inserted replacement, so text inside rep is never replaced again.
		int pos = element.toLowerCase().indexOf(ma.toLowerCase());
		while(pos != -1)
		{
			element=element.substring(0,pos)+rep+
			element.substring(pos+ma.length(),element.length());
			pos = element.toLowerCase().indexOf(ma.toLowerCase(), pos+rep.length());
		}
		return element;
	}
	@Override
	public void buildString()
	{
		
		
		//Without a student show the field names
		if( mStudent == null )
		{
			// Without a student the field names stand in for values. The separator is always
			// added, even when neither field is set.
			mString = mStaticText + ((mDataField1 > 0)? Field.getTBFieldName(Field.getTBIndex(mDataField1)):"") + mFieldSeparator + ((mDataField2 > 0)? Field.getTBFieldName(Field.getTBIndex(mDataField2)):"");
		}
		else
		{
			mString = mStaticText;
			
			// A data field is used only when its number is positive, after converting it with
			// Field.getTBIndex.
			if( mDataField1 > 0 )
				mString += mStudent.getFieldValue(Field.getTBIndex(mDataField1));
			
			mString += mFieldSeparator;
			
			if( mDataField2 > 0)
				mString += mStudent.getFieldValue(Field.getTBIndex(mDataField2));
		}
		

        // The dynamic pass runs in both cases, before the date and school placeholders are
        // replaced.
        mString=new DynamicString(mStudent,mString,Field.getTBFields()).CheckDynamics();

        try
		{
			Calendar cal1 = Calendar.getInstance(TimeZone.getDefault());

			// The date uses the full month name, for example "March 5, 2024", in the default time
			// zone.
			SimpleDateFormat sdf = new SimpleDateFormat ("MMMM d, yyyy");
			sdf.setTimeZone (TimeZone.getDefault()); 
			String date=sdf.format(cal1.getTime ());
			
			String schoolName="";
			GeneralManager general_manager=(GeneralManager)GlobalProperties.getDefaultGlobalProperties().getProperty("Session.GeneralManager");
			// Without a GeneralManager in the global properties, %School Name% is replaced with an
			// empty string.
			if(general_manager!=null)
			{
				String info[]=general_manager.getDBInfo();
				schoolName=info[1];
			}
			mString=replaceSubstring(mString,"%Date%",date);
			mString=replaceSubstring(mString,"%School Name%",schoolName);
			
		}
		catch (RemoteException de)
		{
			// If getDBInfo throws, neither %Date% nor %School Name% is replaced in this pass.
			de.printStackTrace();
		}
	}
}

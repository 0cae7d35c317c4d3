package com.zalnoto.util;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;

/******************************************************************************
**	ExtendedColor extends the Color class to add Alpha channel values.
*/

public class ExtendedColor extends java.awt.Color
{
	//***********************************************************************
	//	Attributes
	//***********************************************************************

	/** Float representation of the red color. */
	private float mRed = 1f;
	/**
	 * Every constructor calls a Color constructor without alpha, so the inherited getAlpha()
	 * reports 255; the alpha given here lives only in mAlpha.
	 */
	public float getRedf() { return mRed; }
	
	/** Float representation of the green color. */
	private float mGreen = 1f;
	public float getGreenf() { return mGreen; }
	
	/** Float representation of the blue color. */
	private float mBlue = 1f;
	public float getBluef() { return mBlue; }
	
	/** Float representation of the alpha value. */
	private float mAlpha = 1f;
	public float getAlphaf() { return mAlpha; }
	
	//***********************************************************************
	//	Construction
	//***********************************************************************

	/**
	**	Construct an ExtendedColor, overide of Color class.
	*/
	public ExtendedColor(float r, float g, float b)
	{
		super(r,g,b);
		mRed = r;
		mGreen = g;
		mBlue = b;
		mAlpha = 1f;
	}
	public ExtendedColor(int r, int g, int b)
	{
		super(r,g,b);
		// Ints are scaled into 0..1, so 128 becomes about 0.502.
		mRed = r / 255f;
		mGreen = g / 255f;
		mBlue = b / 255f;
		mAlpha = 1f;
	}
	public ExtendedColor(int argb)
	{
		super(argb);
		// Bits 24-31 are alpha, then red, green, blue, so 0x80FF0000 gives alpha about 0.502 and
		// red 1.0.
		int alpha = (argb >> 24) & 0xff;
		int red	= (argb >> 16) & 0xff;
		int green = (argb >> 8) & 0xff;
		int blue = (argb >> 0) & 0xff;
		mRed = red / 255f;
		mGreen = green / 255f;
		mBlue = blue / 255f;
		mAlpha = alpha / 255f;
	}
	
	/**
	**	Construct an ExtendedColor from another ExtendedColor.
	*/
	public ExtendedColor(ExtendedColor inColor)
	{
		// The Color part is rebuilt from the stored floats, and alpha is carried over only in
		// mAlpha.
		super( inColor.mRed, inColor.mGreen, inColor.mBlue);
		mRed = inColor.mRed;
		mGreen = inColor.mGreen;
		mBlue = inColor.mBlue;
		mAlpha = inColor.mAlpha;
	}
	
	/**
	**	Construct an ExtendedColor with Alpha
	*/
	public ExtendedColor(float r, float g, float b, float a)
	{
		super(r,g,b);
		mRed = r;
		mGreen = g;
		mBlue = b;
		mAlpha = a;
	}
	public ExtendedColor(int r, int g, int b, int a)
	{
		super(r,g,b);
		mRed = r / 255f;
		mGreen = g / 255f;
		mBlue = b / 255f;
		mAlpha = a / 255f;
	}
	
	
	/**
	**	Blending performs an alpha blend of 2 RGB colors.  
	**	Performs linear interpolation between "inColor2" and "inColor1",
	**	weighted per channel by the components of "this".
	*/
	public int blend(int inColor1, int inColor2)
	{
		// Per channel, result = (1 - t) * c2 + t * c1, where t is this color's channel. With t
		// 0.5, c1 200 and c2 100, the result is 150. The (int) cast truncates, and the result is
		// always fully opaque.
		return 0xff000000 |  
				(
				(((int)(((1f - mRed) * (((inColor2 >> 16) & 0xff) / 255f) + mRed * (((inColor1 >> 16) & 0xff) / 255f)) * 255f) & 0xff) << 16) |  
				(((int)(((1f - mGreen) * (((inColor2 >> 8) & 0xff) / 255f) + mGreen * (((inColor1 >> 8) & 0xff) / 255f)) * 255f) & 0xff) << 8) |  
				(((int)(((1f - mBlue) * (((inColor2 >> 0) & 0xff) / 255f) + mBlue * (((inColor1 >> 0) & 0xff) / 255f)) * 255f) & 0xff) >> 0));
	}
	
	/**
	**	Changes a BGR color to an RGB color
	*/
	public static Color BGRtoRGB(int inColor)
	{
		// The masks take red from the low byte and blue from bits 16-23, which swaps them. The
		// returned Color is always opaque.
		DirectColorModel directModel = new DirectColorModel(32,0xff,0xff00,0xff0000,0xff000000);
		return new Color(directModel.getRed(inColor),directModel.getGreen(inColor),directModel.getBlue(inColor));
	}
	
	/**
	**	Changes an RGB color to a BGR color
	*/
	public static int RGBtoBGR(int inColor)
	{
		ColorModel model = ColorModel.getRGBdefault();
		// Red lands in the low byte and blue in bits 16-23, and the alpha byte is forced to 0xff.
		return 0xff000000 | ((model.getBlue(inColor) & 0xff) <<16 ) | ((model.getGreen(inColor) & 0xff) << 8 ) | (model.getRed(inColor) & 0xff); 
	}
	/**
	**	Changes an RGB color to a BGR color
	*/
	public static int RGBtoBGR(Color inColor)
	{
		return 0xff000000 | ((inColor.getBlue() & 0xff) <<16 ) | ((inColor.getGreen() & 0xff) << 8 ) | (inColor.getRed() & 0xff); 
	}
}

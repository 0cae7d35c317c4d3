package com.zalnoto.sis.tb;

import com.zalnoto.sis.Student;
import com.zalnoto.util.FocusRectangle;
import com.zalnoto.util.GlobalProperties;
import com.sun.jimi.core.Jimi;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.JFrame;

/**
 * Abstract base object class for template objects
 */
public abstract class TemplateObject extends TemplateObjectProperties
{
	/** Constant image for default image when missing */
	protected static Image cDEFAULT_IMAGE = null;

	// load cDEFAULT_IMAGE once for all objects
	static
	{
		// Loaded once for all objects; if loading fails it stays null.
		try
		{
			cDEFAULT_IMAGE = Jimi.getImage(new File("graphics", "default.gif").toString(), 5);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Proverbial loop back into the template */
	protected Template mTemplate = null;

	/**
	 * Gets the Template object referenced in this object.
	 */
	public Template getTemplate()
	{
		return mTemplate;
	}

	/**
	 * Bind this object to a template.
	 */
	public void setTemplate(Template inTemplate)
	{
		mTemplate = inTemplate;
	}

	/** Focus rectangle designating selection */
	protected FocusRectangle mFocusRectangle = null;

	/**
	 * Retrieves the focus rectangle of the TemplateObject. Used for popups and
	 * selecting.
	 */
	public FocusRectangle getFocusRectangle()
	{
		return mFocusRectangle;
	}

	/**
	 * Sets the focus rectangle of the TemplateObject. Used for popups and
	 * selecting.
	 */
	public void setFocusRectangle(FocusRectangle inRect)
	{
		mFocusRectangle = inRect;
		// Needs a non-null rectangle and a bound template, or this throws.
		mFocusRectangle.setMaximumSize(mTemplate.getWorkAreaSize());
	}

	/** Whether this object is selected on the canvas. */
	private boolean mSelected = false;

	/** Is this object currently selected? */
	public boolean isSelected()
	{
		return mSelected;
	}

	/** Set if this object is currently selected? */
	public void setSelected(boolean inVal)
	{
		mSelected = inVal;
	}

	/** Currently attached student model */
	protected Student mStudent = null;

	/**
	 * Use this constructor to create a template object that is NOT associated to
	 * a Template object
	 */
	public TemplateObject()
	{
		mSelected = false;
		mStudent = null;
	}

	/**
	 * Construct bound to a template
	 */
	public TemplateObject(Template inTemplate)
	{
		// This constructor leaves the focus rectangle null, so setFocusRectangle must be called
		// before drawFocusRectangle.
		mTemplate = inTemplate;
		mSelected = false;
		mFocusRectangle = null;
	}

	/**
	 * Construct from template properties
	 */
	public TemplateObject(Template inTemplate, TemplateObjectProperties inProps)
	{
		super(inProps);
		mTemplate = inTemplate;
		mSelected = false;
		mFocusRectangle = new FocusRectangle(mBounds);
		mFocusRectangle.setMaximumSize(mTemplate.getWorkAreaSize());
	}

	/**
	 * Draw this object to screen.
	 */
	abstract public void drawTo(Graphics inGraphics, int inX, int inY);

	/**
	 * Draw this object to screen using data found in inStudent object.
	 */
	public void drawTo(Graphics inGraphics, int inX, int inY, Student inStudent)
	{
		// The student must be set before invalidate, because image loading reads it. Waiting makes
		// the following draw use that student's data.
		mStudent = inStudent;
		invalidate(true);
		drawTo(inGraphics, inX, inY);
	}

	/**
	 * Draws the focus rectangle to the screen, optionally at the given bounds.
	 */
	public final void drawFocusRectangle(Graphics inGraphics, Rectangle inBounds)
	{
		// With null bounds it draws at the current bounds; otherwise it draws at inBounds, then
		// restores mBounds.
		if(inBounds == null)
			mFocusRectangle.drawTo(inGraphics);
		else
		{
			mFocusRectangle.setBounds(inBounds);
			mFocusRectangle.drawTo(inGraphics);
			mFocusRectangle.setBounds(mBounds); // put it back ready for next
			// full redraw
		}
	}

	/**
	 * Overriding contains or reimplementing it just to have it because we need
	 * to be able to `hit' test the item. Default implementation is rectangle bounded.
	 */
	public boolean contains(Point inPoint)
	{
		return mBounds.contains(inPoint);
	}

	/**
	 * Called when the canvas needs to either be correctly redrawn or
	 * recalculated
	 */
	public void invalidate(boolean inWaitForCompletion)
	{
		// The base version does no processing; it only repaints when the main frame is a
		// TemplateBuilder.
		JFrame mf = GlobalProperties.getDefaultGlobalProperties().getMainFrame();
		if(mf instanceof TemplateBuilder)
			((TemplateBuilder)mf).getWorkAreaPanel().repaintCompletely(true);
	}

	/**
	 * toString returns the name of the object
	 */
	public String toString()
	{
		return mName;
	}
}

package com.zalnoto.sis.tb;

import java.awt.AWTEvent;

/**
 * Event for when a <code>TemplateObject</code>'s state has changed (selection on/off).
 */
public class TemplateObjectStateEvent extends AWTEvent 
{
	/**
	 * Constructor.<br>
	 * 
	 * @param pSource the source of the event.
	 * @param pTemplateObject the <code>TemplateObject</code>.
	 * @param pMethod the method (see the cMETHOD_* constants).
	 */
	public TemplateObjectStateEvent(Object pSource, TemplateObject pTemplateObject, int pMethod) 
	{
		// The AWT event id is always 0. The kind of change is carried in mMethod as one of the
		// cMETHOD_* values, which this constructor does not check.
		super(pSource, 0);
		mTemplateObject = pTemplateObject;
		mMethod = pMethod;
	}

	/** private <code>TemplateObject</code> variable. */
	private TemplateObject mTemplateObject = null;
	
	/**
	 * Returns the <code>TemplateObject</code>.
	 * 
	 * @return the <code>TemplateObject</code>.
	 */
	public TemplateObject getTemplateObject()
	{
		return mTemplateObject;
	}

	/** private <code>int</code> variable. */
	private int mMethod = cMETHOD_UNKNOWN;
	
	/**
	 * Returns the method (see the cMETHOD_* constants).
	 * 
	 * @return the method.
	 */
	public int getMethod()
	{
		return mMethod;
	}

	/** method: unknown */
	public final static int cMETHOD_UNKNOWN = 0;
	/** method: clicked */
	public final static int cMETHOD_CLICKED = 1;
	/** method: select */
	public final static int cMETHOD_SELECT = 2;
	/** method: clear */
	public final static int cMETHOD_CLEAR = 3;
}

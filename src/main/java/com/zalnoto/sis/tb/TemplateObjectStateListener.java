package com.zalnoto.sis.tb;

import java.util.EventListener;

/**
 * Event listener for a <code>TemplateObjectState</code> object.
 */
public interface TemplateObjectStateListener extends EventListener
{
	/**
	 * Method that is called when the <code>TemplateObjectState</code> object had changed.
	 * 
	 * @param pTemplateObjectStateEvent the event object
	 */
	public void templateObjectStateChanged(TemplateObjectStateEvent pTemplateObjectStateEvent);

	/** 
	 * Method that is called when the <code>TemplateObjectState</code> when the currently
	 * selected <code>TemplateObject</code> has changed.
	 */
	public void templateObjectSelectionChanged();

}

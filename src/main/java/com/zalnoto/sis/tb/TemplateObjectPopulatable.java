package com.zalnoto.sis.tb;

/**
 * Interface structure for handling the property population for a TemplateObject.
 */
public interface TemplateObjectPopulatable {
	public void populateThis(TemplateObject inObj);
	public void populateTemplateObject(TemplateObject inObj);
}

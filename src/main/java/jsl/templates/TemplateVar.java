/*
 * Holds one template variable's name, default text and optional set value; toString prefers the
 * value.
 */
package jsl.templates;

import java.io.Serializable;

public class TemplateVar implements Serializable
{

	public TemplateVar(
		String		_varName,
		String		_defaultValue
	)
	{
		varName = _varName;
		defaultValue = _defaultValue;
		value = null;
	}

	/**
	 * Used for creation by reflection; TemplateBlock overwrites these placeholders before calling
	 * init.
	 */
	protected TemplateVar() {
		this("Untitled", "No Default Value");
	}

	public String				defaultValue;
	public String				value;
	public String				varName;

	public void init() {}

	public String toString()
	{
		if (value == null) {
			return defaultValue;
		}
		else {
			return value;
		}
	}
}

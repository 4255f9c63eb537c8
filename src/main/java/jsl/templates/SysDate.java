package jsl.templates;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 
	This is a system variable that returns the current system time. <br>
	usage:<br>
	<code>&lt;VAR:_SysDate:&gt;</code><br>
	<code>&lt;VAR:_SysDate:dd.MM.yyyy HH:mm:ss&gt;</code><br>
*/

final class SysDate extends TemplateVar implements Serializable {

	/**
	 * Creates a new <code>SysDate</code> instance.
	 *
	 */
	public SysDate() {
		super("_SysDate", "");
	}

	/**
	 *	Initializes the SysDate object with a default format string if no format string was specified.
	 */
	public void init() {
		// A blank or whitespace-only format falls back to dd.MM.yyyy; a non-blank format is used
		// untrimmed.
		if (defaultValue.trim().equals(""))
			defaultValue = "dd.MM.yyyy";
	}

	/**
 	 * Returns the current system date in the format specified by the template variable.
	 *
	 * @return a <code>String</code> value
	 */
	public String toString() {
		// A fresh formatter on each call avoids sharing SimpleDateFormat, which is not
		// thread-safe; an invalid pattern throws IllegalArgumentException at render time.
		SimpleDateFormat sdf = new SimpleDateFormat(defaultValue);
		return sdf.format(new Date());
	}
}

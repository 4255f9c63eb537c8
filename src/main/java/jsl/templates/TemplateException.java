/*
 * Checked exception the template classes throw for parsing, lookup and loading failures.
 */
package jsl.templates;

public class TemplateException extends java.lang.Exception
{

	public TemplateException()
	{
		super();
	}

	public TemplateException(
		String		_msg
	)
	{
		super( _msg );
	}
}

/*
 * Builds Template objects from source text or files, optionally with a path. TemplateManager calls
 * createTemplateFromSource on each cache miss.
 */
package jsl.templates;

public interface TemplateFactory
{


	public Template createTemplateFromSource(
		String		source
	) throws TemplateException;

	public Template createTemplateFromSource(
		String		source,
		String		templatePath
	) throws TemplateException;

	public Template createTemplate(
		String		file
	) throws TemplateException;

	public Template createTemplate(
		String		file,
		String		templatePath
	) throws TemplateException;
}

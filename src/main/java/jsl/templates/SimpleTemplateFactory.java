/*
 * Creates plain Template objects from strings that already hold the template text. The
 * one-argument methods use the name "Untitled", and createTemplateFromSource passes the text
 * straight to createTemplate, which subclasses override.
 */
package jsl.templates;

public class SimpleTemplateFactory implements TemplateFactory {
	public Template createTemplateFromSource(String templateSource) throws TemplateException {
		return createTemplateFromSource("Untitled", templateSource);
	}

	public Template createTemplateFromSource(String templateName, String templateSource) throws TemplateException {
		return createTemplate(templateName, templateSource);
	}

	public Template createTemplate(String template) throws TemplateException {
		return createTemplate("Untitled", template);
	}

	public Template createTemplate(String templateName, String template) throws TemplateException {
		return new Template(templateName, template);
	}
}

/*
 * Builds HttpTemplate objects from text loaded as a classpath resource or file.
 */
package jsl.templates;

public class HttpTemplateFactory extends FileTemplateFactory {
	public Template createTemplate(String templateName, String template) throws TemplateException {
		return new HttpTemplate(templateName, template);
	}
}

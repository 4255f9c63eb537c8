/*
 * Loads a template over HTTP by passing a direct, proxy-less URLTemplateFactory and a URL string
 * as the template name to the TemplateManager singleton. It then prints the rendered template and
 * the manager's status; any exception is only printed.
 */
package jsl.templates.examples;

import jsl.templates.Template;
import jsl.templates.TemplateManager;
import jsl.templates.URLTemplateFactory;

/**
 * Demonstrates the use of URL Templates.
 */
public class URLTemplateTest {
	public static void main(String[] args) {
		URLTemplateTest test = new URLTemplateTest();
		test.run(args);
	}
	public void run(String args[]) {
		try {
			URLTemplateFactory factory = new URLTemplateFactory();
			Template template = TemplateManager.getInstance().getTemplate("http://templates.example:90/S-Online/deutsch/JSL_Templates/SO_TemplateTest",factory);
			System.out.println(template.print());
			System.out.println(TemplateManager.getInstance().getStatus());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

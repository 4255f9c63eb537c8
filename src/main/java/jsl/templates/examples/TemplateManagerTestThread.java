/*
 * Loads one template by name through the shared TemplateManager singleton, prints its output
 * between separator lines and then the manager's status, so several instances running at once
 * exercise concurrent access.
 */
package jsl.templates.examples;

import jsl.templates.Template;
import jsl.templates.TemplateManager;

public class TemplateManagerTestThread extends Thread {
	String templateName = null;
	public TemplateManagerTestThread(String templateName) {
		this.templateName = templateName;
	}
	public void run() {
		try {
			Template template = TemplateManager.getInstance().getTemplate(templateName);
			System.out.println("------------------------");
			System.out.println(template.print());
			System.out.println("------------------------");
			System.out.println(TemplateManager.getInstance().getStatus());
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}
}

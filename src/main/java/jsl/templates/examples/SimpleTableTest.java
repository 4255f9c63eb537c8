package jsl.templates.examples;

import jsl.templates.Template;
import jsl.templates.TemplateManager;

/**
 * Tests to create simple tables with the TableGenerator.
 * 
 *  
 */
public class SimpleTableTest {
	public static void main(String[] args) {
		SimpleTableTest test = new SimpleTableTest();
		test.run(args);
	}
	public void run(String args[]) {
		try {
			// Loads the classpath resource, without passing a factory.
			Template template = TemplateManager.getInstance().getTemplate("jsl/templates/examples/tableTemplate.txt");
			System.out.println(template.print());
		} catch (Exception e) {
			// Failures are printed twice: message first, then stack trace.
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}
}

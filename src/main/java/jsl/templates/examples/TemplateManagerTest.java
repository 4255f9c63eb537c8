package jsl.templates.examples;

import jsl.templates.TemplateException;

/**
 * Tests some features of the TemplateManager.<br>
 * <ul>
 * <li>Tests the TemplateManagers ability to synchronize thread access
 * to templates</li>
 * </ul>
 *  
 */
public class TemplateManagerTest {
	public static void main(String [] argv) throws TemplateException {
		try {
			for (int i=0;i<30;++i) {
				new TemplateManagerTestThread("jsl/templates/examples/template2.txt").start();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}
}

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
				// nr is 2 on every pass, so each of the 30 iterations builds
				// jsl/templates/examples/template2.txt.
				long nr = 2;
				new TemplateManagerTestThread(new StringBuffer("jsl/templates/examples/template").append(nr).append(".txt").toString()).start();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}
}

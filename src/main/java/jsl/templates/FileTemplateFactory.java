/*
 * Loads template text by treating the source string as a resource path on the system classpath, or
 * failing that as a file path, then passes the text to the inherited createTemplate, so a subclass
 * that overrides createTemplate picks the Template type.
 */
package jsl.templates;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileTemplateFactory extends SimpleTemplateFactory implements TemplateFactory {

	public Template createTemplateFromSource(String templateName, String templateSource) throws TemplateException {
		return createTemplate(templateName, readFile(templateSource));
	}
	
	private String readFile(String file) throws TemplateException {
		BufferedReader in = null;
		StringBuffer templateContent = new StringBuffer();

		try {
			int c;
			// The lookup goes through the system class loader, not the loader of this class.
			InputStream temp = this.getClass().getClassLoader().getSystemResourceAsStream(file); 

			// fall back to the file system if the resource is not on the classpath
			if (temp == null)
				temp = new FileInputStream(new File(file));

			in = new BufferedReader(new InputStreamReader(temp));
			// Reads one character at a time, decoded with the platform default charset.
			while ((c = in.read()) != -1) {
				templateContent.append(String.valueOf((char) c));
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException, including a file that does not exist, is rethrown as a
			// TemplateException carrying the original text.
			throw new TemplateException("nested Exception is: " + e.toString());
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}

		return templateContent.toString();
	}
}

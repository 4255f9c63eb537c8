/*
 * Fetches the text behind a URL and passes it, under the given name, to the inherited
 * createTemplate, so a template's content can come from a web server rather than from a local
 * resource. The no-argument constructor connects directly. The two-argument constructor sets proxy
 * mode, and getUrl then adds a Basic Proxy-Authorization header to the connection and writes the
 * proxy host and port into JVM-wide System properties. Any malformed URL or I/O failure during the
 * fetch is rethrown as a TemplateException, and no template is created.
 */
package jsl.templates;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import java.util.Base64;

/**
 * URLTemplateFactory is a specialization of SimpleTemplateFactory that has the
 * ability to create templates from urls.
 *  
 */
public class URLTemplateFactory extends SimpleTemplateFactory implements TemplateFactory {
	/**
	 * Decided once by the constructor; when true, each getUrl call applies the proxy properties
	 * and authorization header.
	 */
	protected boolean useProxy;
	protected String proxyHost;
	protected String proxyPort;

	public URLTemplateFactory() {
		useProxy = false;
		proxyHost = "";
		proxyPort = "";
	}
	public URLTemplateFactory(String proxyHost, String proxyPort) {
		useProxy = true;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}
	/**
	 * creates a template from a template source. The template source can be an
	 * URL.
	 */
	public Template createTemplateFromSource(String templateName, String templateSource)
		throws TemplateException {
		// The source string is used only as the address to fetch; the downloaded body becomes the
		// template text.
		return createTemplate(templateName, getUrl(templateSource));
	}
	/**
	 * returns the content of a HTML-page in form of a string.
	 */
	private String getUrl(String url) throws TemplateException {
		BufferedReader in = null;
		URL theUrl = null;
		StringBuffer templateContent = new StringBuffer();
		try {
			theUrl = new URL(url);
			URLConnection urlConnection = theUrl.openConnection();
			if (useProxy) {
				String auth =
					new StringBuffer("Basic ").append(
							Base64.getEncoder().encodeToString("USER:PASSWORD".getBytes())).toString();
				// These are process-wide System properties, so every later connection in the same
				// JVM sees them, not just this one.
				System.getProperties().put("proxySet", "true");
				System.getProperties().put("proxyHost", this.proxyHost);
				System.getProperties().put("proxyPort", this.proxyPort);
				urlConnection.setRequestProperty("Proxy-Authorization", auth);
			}
			in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			int c;
			// Characters are read one at a time until read returns -1 at end of stream;
			// BufferedReader keeps this from hitting the network per character.
			while ((c = in.read()) != -1) {
				templateContent.append(String.valueOf((char) c));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// The message carries both the exception's toString and its bare message in brackets.
			throw new TemplateException(
				new StringBuffer("nested Exception is: ").append(e.toString()).append("[").append(
					e.getMessage()).append("]").toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw new TemplateException(
				new StringBuffer("nested Exception is: ").append(e.toString()).toString());
		} finally {
			// in is still null if the URL or connection failed before the reader was built; the
			// NullPointerException from close is then swallowed by the empty catch, as are close
			// failures.
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return templateContent.toString();
	}
}

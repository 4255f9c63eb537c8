/*
 * Runs the example programs with System.out captured and checks their printed output and the
 * changes in TemplateManager's static request and hit counters. The URL test starts a loopback
 * HTTP server that records each request's URI and Proxy-Authorization header and always answers
 * with one fixed template.
 */
package jsl.templates.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

import jsl.templates.TemplateManager;
import jsl.templates.URLTemplateFactory;
import jsl.tools.Console;

import org.junit.Test;

public class ExamplesTest {

	@Test
	public void simpleTableTestPrintsTheMainBlock() {
		String printed = Console.capture(() -> SimpleTableTest.main(new String[0]));
		assertTrue(printed, printed.startsWith("\nA table of the SimpleTableTest example"));
	}

	@Test
	public void templateManagerTestCountsHitsAndShowsTheCacheSize() throws Exception {
		TemplateManager.getInstance();
		// The counters are static and shared with other tests, so only the difference from this
		// baseline is checked.
		int requests = TemplateManager.requests;
		int hits = TemplateManager.hits;
		String printed = Console.capture(() -> {
			try {
				TemplateManagerTest.main(new String[0]);
				// main can return before its worker threads finish, so each live
				// TemplateManagerTestThread is joined to get all of its output before System.out
				// is restored.
				for (Thread t : Thread.getAllStackTraces().keySet())
					if (t instanceof TemplateManagerTestThread)
						t.join();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(30, printed.split("Hello World!").length - 1);
		assertEquals(30, TemplateManager.requests - requests);
		// Thirty requests for one template with 29 hits means only the first request misses the
		// cache.
		assertEquals(29, TemplateManager.hits - hits);
		String lastStatus = printed.substring(printed.lastIndexOf("total number of requests"));
		assertTrue(lastStatus, lastStatus.contains("performance increase: ") && lastStatus.contains("current cache size: ") && lastStatus.contains("maximum cache size: "));
	}

	@Test
	public void urlTemplatesAreFetchedDirectlyAndThroughTheProxy() throws Exception {
		final Vector seen = new Vector();
		// Port 0 lets the system pick a free port, read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// When the header is missing, getFirst returns null, which is recorded as the text
			// "null".
			seen.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Proxy-Authorization"));
			byte[] body = "<BLOCK:main>served <VAR:x>text</VAR></BLOCK>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		String port = "" + server.getAddress().getPort();
		try {
			String url = "http://127.0.0.1:" + port + "/S-Online/deutsch/JSL_Templates/SO_TemplateTest";
			assertEquals("served text", TemplateManager.getInstance().getTemplate(url, new URLTemplateFactory()).print());
			assertEquals("/S-Online/deutsch/JSL_Templates/SO_TemplateTest null", seen.elementAt(0));

			// Through the proxy, the request carries the full absolute URL, so the recorded URI is
			// the whole address.
			assertEquals("served text", new URLTemplateFactory("127.0.0.1", port).createTemplateFromSource("t", "http://templates.invalid/page").print());
			assertEquals("http://templates.invalid/page Basic VVNFUjpQQVNTV09SRA==", seen.elementAt(1));
		} finally {
			server.stop(0);
			// Removing the proxy properties keeps later tests from routing through the stopped
			// server.
			System.getProperties().remove("proxySet");
			System.getProperties().remove("proxyHost");
			System.getProperties().remove("proxyPort");
		}
	}
}

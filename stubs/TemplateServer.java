/*
 * Stand-in for the remote template server that jsl.templates.examples.URLTemplateTest fetches
 * from (http://templates.example:90/...). It serves the files below stubs/www by the request's
 * path, also when the request comes to it as a proxy, and answers 404 for the rest.
 * Start it from the project's root: java stubs/TemplateServer.java <port>
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class TemplateServer {
	public static void main(String[] args) throws Exception {
		Path root = Paths.get("stubs", "www").toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve("." + exchange.getRequestURI().getPath()).normalize();
			byte[] body = "not found\n".getBytes();
			int status = 404;
			if (file.startsWith(root) && Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
				status = 200;
			}
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		System.out.println("template server on 127.0.0.1:" + args[0] + ", serving " + root);
	}
}

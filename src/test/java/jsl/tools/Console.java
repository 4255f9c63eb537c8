package jsl.tools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Test helper: runs a job and returns what it printed to System.out.
 */
public class Console {
	public static String capture(Runnable job) {
		return capture(job, new Vector());
	}

	/**
	 * As above, and adds each thread that prints to printers.
	 */
	public static String capture(Runnable job, final Vector printers) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			public synchronized void write(byte[] b, int off, int len) {
				printers.add(Thread.currentThread());
				super.write(b, off, len);
			}
		};
		System.setOut(new PrintStream(out, true));
		try {
			job.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}
}

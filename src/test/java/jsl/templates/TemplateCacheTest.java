/*
 * Tests TemplateManager's cache of parsed templates: each lookup hands out its own copy, older
 * entries are evicted once a size budget is exceeded, concurrent misses for one source leave one
 * entry, and templates load from a registered directory. Assertions read the static counters hits
 * and cacheSize and the cacheEntries field directly.
 */
package jsl.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplateCacheTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The source string itself is the lookup key in these tests, so equal sources hit the same
	 * cache entry.
	 */
	private final SimpleTemplateFactory factory = new SimpleTemplateFactory();

	@Test
	public void cacheHandsOutIndependentCopies() throws Exception {
		TemplateManager manager = new TemplateManager();
		String source = "<BLOCK:main>Hi <VAR:who>all</VAR></BLOCK>";
		// The first call misses and the next two hit, making hits 2; setting a variable on one
		// copy changes neither of the others.
		Template first = manager.getTemplate(source, factory);
		first.getBlock("main").setVar("who", "Ann");
		Template second = manager.getTemplate(source, factory);
		Template third = manager.getTemplate(source, factory);
		second.getBlock("main").setVar("who", "Bob");
		assertEquals(2, TemplateManager.hits);
		assertNotSame(second, third);
		assertEquals("Hi Ann", first.print());
		assertEquals("Hi Bob", second.print());
		assertEquals("Hi all", third.print());
	}

	@Test
	public void oldestEntriesAreEvictedBeyondTheBudget() throws Exception {
		TemplateManager manager = new TemplateManager();
		manager.getTemplate("<BLOCK:main>A</BLOCK>", factory);
		// size is the cache cost of one entry; setCacheSize(1) returns that size, since the budget
		// is not set below what is already cached.
		int size = TemplateManager.cacheSize;
		// setCacheSize never goes below what is cached
		assertEquals(size, manager.setCacheSize(1));
		// A budget of two and a half entries holds two: after B and C, cacheSize is 2 * size and
		// A, the oldest, is gone.
		manager.setCacheSize(2 * size + size / 2);
		manager.getTemplate("<BLOCK:main>B</BLOCK>", factory);
		manager.getTemplate("<BLOCK:main>C</BLOCK>", factory);
		assertEquals(2 * size, TemplateManager.cacheSize);
		manager.getTemplate("<BLOCK:main>C</BLOCK>", factory);
		manager.getTemplate("<BLOCK:main>B</BLOCK>", factory);
		assertEquals(2, TemplateManager.hits);
		// C and B hit, but A misses and hits stays 2, which shows A was evicted.
		manager.getTemplate("<BLOCK:main>A</BLOCK>", factory);
		assertEquals(2, TemplateManager.hits);
	}

	@Test
	public void concurrentMissesOnOnePathCacheItOnce() throws Exception {
		final TemplateManager manager = new TemplateManager();
		// The sleep keeps the first creation running while the second thread asks for the same
		// source; hits of 1 and a single entry mean the second thread waited and then hit.
		final TemplateFactory slow = new SimpleTemplateFactory() {
			public Template createTemplateFromSource(String name, String source) throws TemplateException {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				return super.createTemplateFromSource(name, source);
			}
		};
		Thread[] threads = new Thread[2];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread(() -> {
				try {
					manager.getTemplate("<BLOCK:main>A</BLOCK>", slow);
				} catch (TemplateException e) {
					throw new RuntimeException(e);
				}
			});
			threads[i].start();
		}
		for (int i = 0; i < threads.length; i++)
			threads[i].join();
		assertEquals(1, TemplateManager.hits);
		assertEquals(1, manager.cacheEntries.size());
	}

	@Test
	public void templatesLoadFromARegisteredDirectory() throws Exception {
		TemplateManager manager = new TemplateManager();
		Files.write(new File(tmp.getRoot(), "page.txt").toPath(), "<BLOCK:main>from disk</BLOCK>".getBytes());
		File dir = manager.registerTemplateDir(tmp.getRoot().getPath());
		// The name is joined to the registered directory, hence the leading separator.
		assertEquals("from disk", manager.getTemplate(dir, File.separator + "page.txt").print());
		try {
			// Registering a directory that does not exist throws FileNotFoundException.
			manager.registerTemplateDir(new File(tmp.getRoot(), "missing").getPath());
			fail("a missing directory was registered");
		} catch (FileNotFoundException expected) {
		}
	}
}

/*
 * Runs BFStats end to end through its command-line options and checks the index.html it writes
 * into a JUnit temporary folder. Helpers write and read files as ISO-8859-1, so the bytes of a log
 * or template match on both sides, and run returns the console output so tests can assert on
 * printed messages. Fixture paths and the Player and Game builders come from StatisticModulesTest.
 * The last case writes a Logfile with toString, parses it through BFStats and requires the same
 * page as feeding those games straight into a Statistic.
 */
package de.weltenor.bfstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import jsl.tools.Console;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BFStatsTest {
	/**
	 * Every test log starts with these two header lines. headerOnlyLogWritesNoPage shows that a
	 * log holding only them counts as empty, so game lines always follow them.
	 */
	private static final String HEADER = "date,time,server,map,gamemode,rounds,timelimit\nplayer,team,score,frags,deaths,ping,ip\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Files go under the temporary root, which JUnit removes after each test, so tests never see
	 * each other's files.
	 */
	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	/**
	 * Loads the bundled template through the system class loader, so a test can change a copy with
	 * String.replace and write it to disk as its own template.
	 */
	private static String bundledTemplate() throws Exception {
		return new String(ClassLoader.getSystemResourceAsStream(StatisticModulesTest.TEMPLATE).readAllBytes(), "ISO-8859-1");
	}

	/** Runs BFStats with all three options and returns what it printed. */
	private static String run(String input, String template, File outDir) {
		// Uses the short forms -i, -t and -o; templateFileOnDiskWithLongOptions covers the long
		// forms in another order.
		return Console.capture(() -> new BFStats().run(new String[] { "-i", input, "-t", template, "-o", outDir.getPath() }));
	}

	@Test
	public void bundledTemplateMakesTheWholePage() throws Exception {
		run("stubs/Statistics.csv", StatisticModulesTest.TEMPLATE, tmp.getRoot());
		String page = read(new File(tmp.getRoot(), "index.html"));
		// ranking with medals
		assertTrue(page.contains("<td>1</td><td>Hawkeye</td><td>48</td><td>4</td><td>38</td><td>24</td><td>1,58</td><td>9,5</td><td>128</td><td><span class=\"gold\""));
		assertTrue(page.contains("<td>&lt;DarkFox&gt;</td>"));
		// team tables, in the page and in each map section
		assertEquals(3, page.split("<h3>Axis</h3>").length - 1);
		assertEquals(3, page.split("<h3>Allies</h3>").length - 1);
		assertTrue(page.contains("<div class=\"map\" id=\"gulf_of_oman\">\n<h3>Gulf of Oman</h3>\n<p>Rounds played: 3</p>"));
		assertTrue(page.contains("<div class=\"map\" id=\"el_alamein\">\n<h3>El Alamein (North Africa)</h3>"));
		// server summary
		assertTrue(page.contains("<th>First game logged</th><td>2003-05-17,&nbsp;19:30</td>"));
		assertTrue(page.contains("<th>Last game logged</th><td>2003-05-18,&nbsp;22:10</td>"));
		// Rounds logged is 4: three on Gulf of Oman plus one on El Alamein. Players logged counts
		// every player line across those rounds (18), unique players counts distinct names (6).
		assertTrue(page.contains("<th>Rounds logged</th><td>4</td>"));
		assertTrue(page.contains("<th>Players logged</th><td>18</td>"));
		assertTrue(page.contains("<th>Unique players</th><td>6</td>"));
		// The busiest hour, 19 with 5, gets the full 250px bar; Gulf of Oman, the map with most
		// rounds, gets the full 480px width.
		assertTrue(page.contains("style=\"height:250px\"></div>5<br>19"));
		assertTrue(page.contains("<th>Gulf of Oman</th><td><div class=\"bar\" style=\"width:480px\">"));
	}

	@Test
	public void templateFileOnDiskWithLongOptions() throws Exception {
		// The changed heading proves the page came from the file on disk and not from the bundled
		// template.
		File template = write("my.template", bundledTemplate().replace("Weltenor Game Server", "My Own Server"));
		File out = tmp.newFolder("out");
		Console.capture(() -> new BFStats().run(new String[] { "--outdir", out.getPath(), "--input", "stubs/Statistics.csv", "--template", template.getPath() }));
		assertTrue(read(new File(out, "index.html")).contains("<h1>My Own Server</h1>"));
	}

	@Test
	public void compressedOutputHasNoBreaksTabsOrRunsOfSpaces() throws Exception {
		// Switching the template variable COMPRESSED_OUTPUT from 0 to 1 makes BFStats strip line
		// breaks, tabs and runs of spaces from the page.
		File template = write("compressed.template", bundledTemplate().replace("<VAR:COMPRESSED_OUTPUT>0</VAR>", "<VAR:COMPRESSED_OUTPUT>1</VAR>"));
		run("stubs/Statistics.csv", template.getPath(), tmp.getRoot());
		String page = read(new File(tmp.getRoot(), "index.html"));
		assertTrue(page.contains("<h1>Weltenor Game Server</h1><p>"));
		assertFalse(page.contains("\n") || page.contains("\r") || page.contains("\t") || page.contains("  "));
	}

	@Test
	public void headerOnlyLogWritesNoPage() throws Exception {
		// A log with no games prints a message and writes no index.html at all.
		String printed = run(write("empty.csv", HEADER).getPath(), StatisticModulesTest.TEMPLATE, tmp.getRoot());
		assertTrue(printed.contains("logfile is empty!"));
		assertFalse(new File(tmp.getRoot(), "index.html").exists());
	}

	@Test
	public void shortPlayerLineIsReportedAndSkipped() throws Exception {
		// The Broken line has three of the seven player fields; it is reported with its text and
		// dropped, while the valid line in the same game still ranks first.
		File log = write("short.csv", HEADER + "2003-05-17,20:00,Test,Wake,conquest,1,30\nGood,axis,10,3,2,50,192.0.2.1\nBroken,axis,5\n");
		String printed = run(log.getPath(), StatisticModulesTest.TEMPLATE, tmp.getRoot());
		assertTrue(printed.contains("parsing line (entry will be ignored): Broken,axis,5"));
		String page = read(new File(tmp.getRoot(), "index.html"));
		assertTrue(page.contains("<td>1</td><td>Good</td>"));
		assertFalse(page.contains("Broken"));
	}

	@Test
	public void emptyFieldsKeepTheirPlace() throws Exception {
		File log = write("blank.csv", HEADER + "2003-05-17,20:00,,Wake,conquest,1,30\nGood,,10,3,2,50,192.0.2.1\n");
		run(log.getPath(), StatisticModulesTest.TEMPLATE, tmp.getRoot());
		String page = read(new File(tmp.getRoot(), "index.html"));
		// The row shows ping 50, 1 round, 3 kills and 2 deaths in their columns, so the empty team
		// field did not shift the later values; the empty server field likewise leaves the map as
		// Wake.
		assertTrue(page.contains("<h3>Wake</h3>") && page.contains("<td>1</td><td>Good</td><td>50</td><td>1</td><td>3</td><td>2</td>"));
		// An output directory that does not exist makes the write fail; the FileNotFoundException
		// is printed rather than thrown out of run.
		String printed = run(log.getPath(), StatisticModulesTest.TEMPLATE, new File(tmp.getRoot(), "missing"));
		assertTrue(printed, printed.contains("Error (java.io.FileNotFoundException") && printed.contains(") writing the page"));
	}

	@Test
	public void logfileToStringGivesTheSamePage() throws Exception {
		Logfile logfile = new Logfile();
		// Names with angle brackets must survive the CSV round trip and still be HTML-escaped on
		// the page.
		logfile.addGame(StatisticModulesTest.game("2003-05-17", "19:30", "Gulf of Oman", new Player[] {
			StatisticModulesTest.player("Hawkeye", "axis", 42, 12, 5), StatisticModulesTest.player("<Fox>", "allies", 25, 8, 7) }));
		logfile.addGame(StatisticModulesTest.game("2003-05-18", "21:05", "Wake", new Player[] {
			StatisticModulesTest.player("<Fox>", "axis", 30, 9, 4), StatisticModulesTest.player("Ironside", "allies", 17, 5, 9) }));
		run(write("roundtrip.csv", logfile.toString()).getPath(), StatisticModulesTest.TEMPLATE, tmp.getRoot());

		Statistic statistic = new Statistic(StatisticModulesTest.template());
		// Builds the expected page in memory: each game goes to parseGame before its players go to
		// parsePlayer.
		for (Enumeration eg = logfile.getGames(); eg.hasMoreElements(); ) {
			Game g = (Game) eg.nextElement();
			statistic.parseGame(g);
			for (Enumeration ep = g.getPlayers(); ep.hasMoreElements(); )
				statistic.parsePlayer((Player) ep.nextElement());
		}
		// Equality means parsing the written log restores everything the page shows about these
		// two games.
		assertEquals(statistic.toHTML(), read(new File(tmp.getRoot(), "index.html")));
	}
}

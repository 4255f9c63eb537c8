/*
 * Unit tests for the PlayerStatistic and ServerStatistic modules, each built from the bundled
 * template. The player and game builders fix ping, IP, server, mode, rounds and time limit, so
 * only the fields a test passes vary; BFStatsTest reuses them and the template path. Expected HTML
 * is matched piece by piece with contains and with count, which tallies occurrences of a fragment.
 * Cases cover the player filters and row limit, medals per game, rounding of ratios, bar scaling
 * for hours and maps, and the span of logged dates.
 */
package de.weltenor.bfstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jsl.templates.Template;
import jsl.templates.TemplateManager;

import org.junit.Test;

public class StatisticModulesTest {
	static final String TEMPLATE = "de/weltenor/bfstats/template/statistic.template";

	/**
	 * Ping is always 50, so in a ranking row the first number after the name is 50.
	 */
	static Player player(String name, String team, int score, int frags, int deaths) {
		Player p = new Player();
		p.setName(name);
		p.setTeam(team);
		p.setScore(score);
		p.setFrags(frags);
		p.setDeaths(deaths);
		p.setPing(50);
		p.setIp("192.0.2.9");
		return p;
	}

	/**
	 * Players are added in array order, which Game keeps; each game has one round and a time limit
	 * of 30.
	 */
	static Game game(String date, String time, String map, Player[] players) {
		Game g = new Game();
		g.setDate(date);
		g.setTime(time);
		g.setServerName("Test");
		g.setMap(map);
		g.setMode("conquest");
		g.setRounds(1);
		g.setTimeLimit(30);
		for (int i = 0; i < players.length; i++)
			g.addPlayer(players[i]);
		return g;
	}

	static Template template() throws Exception {
		// Fetched through the TemplateManager singleton, the same way the modules' tests and
		// BFStatsTest get it.
		return TemplateManager.getInstance().getTemplate(TEMPLATE);
	}

	private static int count(String text, String part) {
		int n = 0;
		// Each search restarts one character past the last match, so overlapping occurrences are
		// counted too.
		for (int i = text.indexOf(part); i != -1; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}

	/**
	 * A value of -1 turns that limit off, shown on the page as "any". The three players give
	 * kill/death ratios of 10/2 = 5, 12/8 = 1.5 and 1/6 ≈ 0.17.
	 */
	private static String players(int maxPlayers, int minKills, int minScore, double minKDRatio) throws Exception {
		PlayerStatistic stat = new PlayerStatistic(template(), "p", maxPlayers, minKills, minScore, minKDRatio);
		stat.parsePlayer(player("Strong", "axis", 50, 10, 2));
		stat.parsePlayer(player("Killer", "axis", 15, 12, 8));
		stat.parsePlayer(player("Weak", "allies", 5, 1, 6));
		return stat.toHTML();
	}

	@Test
	public void playerFiltersAndMaxPlayers() throws Exception {
		String all = players(-1, -1, -1, -1.0);
		assertEquals(3, count(all, "<tr class=\"odd\">") + count(all, "<tr class=\"even\">"));
		assertTrue(all.contains("at most any, score at least any"));

		// A minimum score of 10 keeps Strong (50) and Killer (15) and drops Weak (5).
		String byScore = players(-1, -1, 10, -1.0);
		assertTrue(byScore.contains("<td>Killer</td>"));
		assertFalse(byScore.contains("<td>Weak</td>"));
		assertTrue(byScore.contains("score at least 10"));

		// A minimum of 11 kills keeps only Killer (12).
		String byKills = players(-1, 11, -1, -1.0);
		assertTrue(byKills.contains("<td>Killer</td>"));
		assertFalse(byKills.contains("<td>Strong</td>"));

		// A minimum ratio of 2.0 keeps Strong (5) and drops Killer (1.5).
		String byRatio = players(-1, -1, -1, 2.0);
		assertTrue(byRatio.contains("<td>Strong</td>"));
		assertFalse(byRatio.contains("<td>Killer</td>"));

		// With two rows shown, the totals row adds only those: kills 10 + 12 = 22 and deaths 2 + 8
		// = 10, with Weak left out.
		String top2 = players(2, -1, -1, -1.0);
		assertTrue(top2.contains("<td>1</td><td>Strong</td>"));
		assertTrue(top2.contains("<td>2</td><td>Killer</td>"));
		assertFalse(top2.contains("<td>Weak</td>"));
		assertTrue(top2.contains("at most 2"));
		// totals cover only the rows shown
		assertTrue(top2.contains("<td>Total</td><td>50</td><td>0</td><td>22</td><td>10</td>"));
	}

	@Test
	public void medalsGoToTheFirstThreeOfEachGame() throws Exception {
		PlayerStatistic stat = new PlayerStatistic(template(), "p");
		for (int i = 0; i < 2; i++) {
			// Players are listed out of score order, so medals must follow score within each game;
			// across two identical games First, Second and Third each earn two.
			Game g = game("2003-05-17", "20:00", "Map", new Player[] {
				player("Fourth", "axis", 1, 0, 0), player("Second", "axis", 20, 0, 0),
				player("First", "allies", 30, 0, 0), player("Third", "allies", 10, 0, 0) });
			stat.parseGame(g);
		}
		String html = stat.toHTML();
		assertEquals(2, count(html, "title=\"gold medals: 2\""));
		assertEquals(2, count(html, "title=\"silver medals: 2\""));
		assertEquals(2, count(html, "title=\"bronze medals: 2\""));
		// only the fourth goes without a medal
		assertEquals(1, count(html, "<td>&nbsp;&nbsp;</td>"));
	}

	@Test
	public void kdRatioAndKillsPerRoundAreRounded() throws Exception {
		PlayerStatistic stat = new PlayerStatistic(template(), "p");
		// The module's round count, 2, is what the totals row divides by; Steady's two lines merge
		// into one row with 2 rounds.
		stat.setRoundsPlayed(2);
		stat.parsePlayer(player("Steady", "axis", 10, 3, 2));
		stat.parsePlayer(player("Steady", "axis", 10, 4, 1));
		stat.parsePlayer(player("Immortal", "allies", 5, 5, 0));
		// Decimals print with a comma: 7 / 3 = 2.333 shows as 2,33 and 7 / 2 = 3.5 as 3,5; the
		// total score is 10 + 10 + 5 = 25.
		String html = stat.toHTML();
		// 7 kills over 3 deaths, 7 kills in 2 rounds
		assertTrue(html.contains("<td>Steady</td><td>50</td><td>2</td><td>7</td><td>3</td><td>2,33</td><td>3,5</td>"));
		// zero deaths count as one
		assertTrue(html.contains("<td>Immortal</td><td>50</td><td>1</td><td>5</td><td>0</td><td>5</td><td>5</td>"));
		// totals: 12 kills over 3 deaths, 12 kills in the module's 2 rounds
		assertTrue(html.contains("<td>12</td><td>3</td><td>4</td><td>6</td><td>25</td>"));
	}

	@Test
	public void hourAndMapBarsAreScaledToTheBusiest() throws Exception {
		ServerStatistic stat = new ServerStatistic(template(), "s");
		// Hour bars count players: 4 at 18:30 is the busiest and gets 250px. Map bars count games:
		// Big has 3 and gets 480px, Small has 1 and gets 480 * 1 / 3 = 160px.
		Player[] four = { player("A", "axis", 1, 1, 1), player("B", "axis", 1, 1, 1), player("C", "allies", 1, 1, 1), player("D", "allies", 1, 1, 1) };
		stat.parseGame(game("2003-05-17", "18:30", "Big", four));
		stat.parseGame(game("2003-05-17", "7:05", "Big", new Player[] { player("A", "axis", 1, 1, 1) }));
		stat.parseGame(game("2003-05-17", "22:10", "Big", new Player[0]));
		stat.parseGame(game("2003-05-17", "23:10", "Small", new Player[0]));
		String html = stat.toHTML();
		assertTrue(html.contains("style=\"height:250px\"></div>4<br>18"));
		// 250 * 1 / 4 = 62.5, rounded up; "7" fills hour 07
		assertTrue(html.contains("style=\"height:63px\"></div>1<br>07"));
		// An hour with no games still gets a bar, 0px high.
		assertTrue(html.contains("style=\"height:0px\"></div>0<br>00"));
		// Map rows alternate, starting with the odd class.
		assertTrue(html.contains("<tr class=\"odd\"><th>Big</th><td><div class=\"bar\" style=\"width:480px\"></div></td><td>3</td></tr>"));
		assertTrue(html.contains("<tr class=\"even\"><th>Small</th><td><div class=\"bar\" style=\"width:160px\"></div></td><td>1</td></tr>"));
	}

	@Test
	public void dateSpanRunsFromTheFirstDayToTheLastGame() throws Exception {
		ServerStatistic stat = new ServerStatistic(template(), "s");
		// Games arrive out of date order: the first logged is the earliest date, the last logged
		// the latest date and time.
		stat.parseGame(game("2003-05-18", "10:00", "Map", new Player[0]));
		stat.parseGame(game("2003-05-17", "20:00", "Map", new Player[0]));
		// same day as the start: the start keeps the time first seen on that day
		stat.parseGame(game("2003-05-17", "08:00", "Map", new Player[0]));
		stat.parseGame(game("2003-05-18", "23:00", "Map", new Player[0]));
		String html = stat.toHTML();
		assertTrue(html.contains("<td>2003-05-17,&nbsp;20:00</td>"));
		assertTrue(html.contains("<td>2003-05-18,&nbsp;23:00</td>"));
	}
}

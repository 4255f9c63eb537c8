/*
 * Splits player entries by team, feeding each team's entries into its own PlayerStatistic, and
 * counts every parsed game as one round. toHTML renders one copy of the "main" block per team,
 * putting the team's label and that team's rendered rows into it. Thresholds for the per-team
 * statistics come from the constructor or from template constants in init, and they are only
 * passed on when a team is first seen.
 */
package de.weltenor.bfstats;

import java.util.Enumeration;
import java.util.Hashtable;

import jsl.templates.Template;
import jsl.templates.TemplateException;

/**
 * This class represents a team statistic.
 */
public class TeamStatistic extends StatisticModule {
	private static final String CLASS_NAME = "TeamStatistic";
	private Hashtable pStats = new Hashtable();
	private int maxPlayers = -1;
	private int minKills = -1;
	private int minScore = -1;
	private double minKDRatio = -1.0;
	private int roundsPlayed = 0;
	public TeamStatistic(Template template, String name) {
		// All thresholds are passed as -1; what that value means is decided by PlayerStatistic.
		this(template, name, -1, -1, -1, -1.0);
	}
	
	public TeamStatistic(Template template, String name, int maxPlayers, int minKills, int minScore, double minKDRatio) {
		super(template, CLASS_NAME, name);
		this.maxPlayers = maxPlayers;
		this.minKills = minKills;
		this.minScore = minScore;
		this.minKDRatio = minKDRatio;
	}
	
	public TeamStatistic() {
		setPrefix(CLASS_NAME);
	}

	public String toHTML() {
		StringBuffer retValue = new StringBuffer();
		try {
			for(Enumeration e = getTeamNames(); e.hasMoreElements(); ) {
				String name = (String) e.nextElement();
				PlayerStatistic pStat = getTeam(name);
				// Each team statistic is given the total game count from this module before
				// rendering, because it only ever sees player entries.
				pStat.setRoundsPlayed(getRoundsPlayed());
				// The same main block is reused for every team: its vars are overwritten and its
				// text is appended on each pass, so setting them must come before the append.
				getBlock("main").setVar("TEAM", getConstant("TEAM_" + name));
				getBlock("main").setVar("rows", pStat.toHTML());
				retValue.append(getBlock("main").toString());
			}
		} catch (TemplateException e) {
			e.printStackTrace();
		}
		return retValue.toString();
	}

	public void parseGame(Game g) {
		setRoundsPlayed(getRoundsPlayed() + 1);
	}

	public void parsePlayer(Player p) {
		String team = p.getTeam();
		PlayerStatistic pStat = (PlayerStatistic) pStats.get(team);
		if (pStat == null) {
			// Created on a team's first entry, under the name <module name>_<team>, with the
			// thresholds in force at that moment.
			pStat = new PlayerStatistic(getTemplate(), getName() + "_" + team, maxPlayers, minKills, minScore, minKDRatio);
			pStats.put(team, pStat);
		}
		pStat.parsePlayer(p);
	}

	public Enumeration getTeamNames() {
		return pStats.keys();
	}
	
	public PlayerStatistic getTeam(String name) {
		return((PlayerStatistic) pStats.get(name));
	}

	/**
	 * Called from the statistic parser when the template is loaded.
	 * Gets all parameters from the template.
	 */
	public void init() {
		// getConstant returns an empty string for a missing constant, so a missing or non-numeric
		// value makes parseInt or parseDouble throw NumberFormatException, which init does not
		// catch.
		maxPlayers = Integer.parseInt(getConstant("TEAM_MAX_PLAYERS"));
		minKills = Integer.parseInt(getConstant("TEAM_MIN_KILLS"));
		minScore = Integer.parseInt(getConstant("TEAM_MIN_SCORE"));
		minKDRatio = Double.parseDouble(getConstant("TEAM_MIN_KDRATIO"));
	}

	/**
	 * Returns the number of rounds played on the given server.
	 * @return int
	 */
	public int getRoundsPlayed() {
		return roundsPlayed;
	}

	/**
	 * Sets the number of rounds played on the given server.
	 * @param roundsPlayed The new rounds played.
	 */
	public void setRoundsPlayed(int roundsPlayed) {
		this.roundsPlayed = roundsPlayed;
	}

}

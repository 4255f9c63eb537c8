/*
 * Aggregates server-wide figures over all parsed games and players and renders them into the
 * template blocks prefixed with "ServerStatistic." (first and last logged date and time, round and
 * player totals, a player count per hour and a histogram of maps by rounds played). parseGame and
 * parsePlayer only update the counters and tables held in the fields; toHTML reads them
 * afterwards, so it should run once all games and players have been parsed. The template vars it
 * fills are overwritten on each call, not reset.
 */
package de.weltenor.bfstats;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jsl.templates.Template;
import jsl.templates.TemplateBlock;
import jsl.templates.TemplateException;

public class ServerStatistic extends StatisticModule {
	private static final String CLASS_NAME = "ServerStatistic";
	/**
	 * Hour string (as cut from the game time, without padding) to the number of player entries
	 * seen in games starting in that hour.
	 */
	private Hashtable playersPerHour = new Hashtable();
	/**
	 * Player name to how many player entries carried that name; only its size is used, as the
	 * unique player count.
	 */
	private Hashtable uniquePlayers = new Hashtable();
	/**
	 * Map name as given by the game to the number of rounds parsed on it.
	 */
	private Hashtable mostPlayedMaps = new Hashtable();
	private int roundsPlayed = 0;
	private int playersPlayed = 0;
	private String startDate;
	private String endDate;
	private String startTime;
	private String endTime;
	public ServerStatistic(Template template, String name) {
		super(template, CLASS_NAME, name);
	}
	
	/**
	 * Used when Statistic builds modules by reflection and sets template and name afterwards; the
	 * prefix is still needed here because getBlock builds every block name from it.
	 */
	public ServerStatistic() {
		setPrefix(CLASS_NAME);
	}
	public String toHTML() {
		String retValue = "";
		StringBuffer temp = new StringBuffer();
		TemplateBlock row = null;
		try {
			getBlock("main").setVar("START_SERVER", getStartDate() + ",&nbsp;" + getStartTime());
			getBlock("main").setVar("END_SERVER", getEndDate() + ",&nbsp;" + getEndTime());
			getBlock("main").setVar("ROUNDS_LOGGED", getRoundsPlayed());
			getBlock("main").setVar("PLAYERS_LOGGED", getPlayersPlayed());
			getBlock("main").setVar("UNIQUE_PLAYERS", uniquePlayers.size());
			// Average player entries per unique name, rounded to two places: 25 entries over 7
			// names gives 3.5714, shown as 3.57. With no names the divisor falls back to 1.
			getBlock("main").setVar("ROUNDS_PER_PLAYER", Math.round(((double) getPlayersPlayed() / (uniquePlayers.size() == 0 ? 1.0 : (double) uniquePlayers.size())) * 100.0) / 100.0);
			// players per hour
			int max = 0;
			Integer playerCount;
			// First pass finds the largest hourly count so the bars below can be scaled against
			// it.
			Enumeration e = playersPerHour.elements();
			while(e.hasMoreElements()) {
				playerCount = (Integer) e.nextElement();
				max = Math.max(max, playerCount.intValue());
			}
			e = playersPerHour.keys();
			while(e.hasMoreElements()) {
				String hour = (String) e.nextElement();
				Integer count = (Integer) playersPerHour.get(hour);
				if (count == null) {
					count = new Integer(0);
				}
				// Pads single-digit hours so "9" fills PPH09 and COUNT09.
				if (hour.length() < 2) {
					hour = "0" + hour;
				}
				// Bar height scaled to 250 for the busiest hour: 3 players against a maximum of 12
				// gives ceil(62.5) = 63.
				getBlock("main").setVar("PPH" + hour, Math.ceil(250.0 * (double) count.intValue() / (double) max));
				getBlock("main").setVar("COUNT" + hour, count.intValue());
			}
			// most played maps
			Vector sortedMaps = new Vector();
			max = 0;
			// Collects every map with its round count and tracks the highest count for scaling the
			// bar widths.
			e = mostPlayedMaps.keys();
			while(e.hasMoreElements()) {
				String name = (String) e.nextElement();
				Integer rounds = (Integer) mostPlayedMaps.get(name);
				max = Math.max(max, rounds.intValue());
				sortedMaps.add(new MapHistogramEntry(name, rounds.intValue()));
			}
			// MapHistogramEntry orders by descending count, so the most played map comes first.
			Collections.sort(sortedMaps);
			e = sortedMaps.elements();
			temp = new StringBuffer();
			// Rows alternate between the oddRow and evenRow blocks, starting with oddRow.
			boolean even = false;
			Integer count;
			while(e.hasMoreElements()) {
				MapHistogramEntry entry = (MapHistogramEntry) e.nextElement();
				String mapName = entry.name;
				count = new Integer(entry.count);
				if (count == null) {
					count = new Integer(0);
				}
				if (even) {
					row = getBlock("evenRow");
				} else {
					row = getBlock("oddRow");
				}
				even = !even;
				// A template constant MAP_<lowercased name> supplies a display title; when it
				// comes back empty the raw map name is shown.
				String title = getConstant("MAP_" + mapName.toLowerCase());
				row.setVar("MAP_NAME", (title.length() > 0 ? title : mapName));
				row.setVar("ROUNDS_PLAYED", count);
				// Bar width scaled to 480 for the top map: 5 rounds against a maximum of 8 gives
				// 300.
				row.setVar("WIDTH", Math.ceil(480.0 * (double) count.intValue() / (double) max));
				temp.append(row.toString());
			}
			getBlock("main").setVar("MAP_HISTOGRAM_ROWS", temp.toString());
			retValue = getBlock("main").toString();
		} catch (TemplateException e) {
			e.printStackTrace();
		}
		return retValue;
	}
	
	class MapHistogramEntry implements Comparable {
		public String name;
		public int count;
		public MapHistogramEntry(String name, int count) {
			this.name = name;
			this.count = count;
		}
		/**
		 * Returns the other count minus this one, giving descending order by count; ties keep no
		 * defined order.
		 */
		public int compareTo(Object obj) {
			if (obj instanceof MapHistogramEntry) {
				return (((MapHistogramEntry) obj).count - count);
			} else {
				return -1;
			}
		}
	}

	public void parseGame(Game g) {
		// set start date
		setStartDate(minDate(getStartDate(), g.getDate(), g.getTime()));
		// set end date
		setEndDate(maxDate(getEndDate(), g.getDate(), g.getTime()));
		// rounds played
		setRoundsPlayed(getRoundsPlayed() + 1);
		// number of games per map
		Integer mapRounds = (Integer) mostPlayedMaps.get(g.getMap());
		if (mapRounds == null) {
			mapRounds = new Integer(0);
		}
		mostPlayedMaps.put(g.getMap(), new Integer(1 + mapRounds.intValue()));
		// players per hour
		Player p;
		// Adds one to the bucket of the game's start hour for each player in the game, so a game
		// at "21:05" with 10 players adds 10 to bucket "21".
		for(Enumeration e = g.getPlayers(); e.hasMoreElements(); ) {
			p = (Player) e.nextElement();
			String hour = getHour(g.getTime());
			Integer playersOnline = (Integer) playersPerHour.get(hour);
			if (playersOnline == null) {
				playersOnline = new Integer(0);
			}
			playersPerHour.put(hour, new Integer(1 + playersOnline.intValue()));
		}
	}
	
	/**
	 * Called per player entry: every call raises playersPlayed, and repeated names only raise
	 * their own counter in uniquePlayers.
	 */
	public void parsePlayer(Player p) {
		setPlayersPlayed(getPlayersPlayed() + 1);
		Integer count = (Integer) uniquePlayers.get(p.getName());
		if (count == null) {
			count = new Integer(0);
		}
		uniquePlayers.put(p.getName(), new Integer(1 + count.intValue()));
	}

	/**
	 * Text before the first colon, e.g. "21:05:33" gives "21".
	 */
	private String getHour(String time) {
		return(time.substring(0, time.indexOf(":")));
	}

	/**
	 * Keeps the earlier of two yyyy-MM-dd dates and records the start time of whichever game
	 * supplied it. Only a strictly earlier date replaces the current one, so on equal dates the
	 * first game seen keeps its time.
	 */
	private String minDate(String d1, String d2, String t2) {
		try {
			if (d1 == null) {
				setStartTime(t2);
				return(d2);
			}
			if (d2 == null) {
				return(d1);
			}
			Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(d1);
			Date date2 = new SimpleDateFormat("yyyy-MM-dd").parse(d2);
			if (date2.compareTo(date1) < 0) {
				setStartTime(t2);
				return(d2);
			} else {
				return(d1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after a parse failure, which leaves the current start date unchanged.
		return(d1);
	}

	private String maxDate(String d1, String d2, String t2) {
		try {
			if (d1 == null) {
				setEndTime(t2);
				return(d2);
			}
			if (d2 == null) {
				return(d1);
			}
			Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(d1);
			Date date2 = new SimpleDateFormat("yyyy-MM-dd").parse(d2);
			// Equal dates also replace the end, so among games on the latest date the one parsed
			// last sets the end time; times are never compared.
			if (date2.compareTo(date1) >= 0) {
				setEndTime(t2);
				return(d2);
			} else {
				return(d1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(d1);
	}
	/**
	 * Returns the endDate.
	 * @return String
	 */
	public String getEndDate() {
		return endDate;
	}
	
	/**
	 * Returns the startDate.
	 * @return String
	 */
	public String getStartDate() {
		return startDate;
	}
	
	/**
	 * Sets the endDate.
	 * @param endDate The endDate to set
	 */
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	/**
	 * Sets the startDate.
	 * @param startDate The startDate to set
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	
	/**
	 * Returns the endTime.
	 * @return String
	 */
	public String getEndTime() {
		return endTime;
	}
	
	/**
	 * Returns the startTime.
	 * @return String
	 */
	public String getStartTime() {
		return startTime;
	}
	
	/**
	 * Sets the endTime.
	 * @param endTime The endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * Sets the startTime.
	 * @param startTime The startTime to set
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	/**
	 * Returns the roundsPlayed.
	 * @return int
	 */
	public int getRoundsPlayed() {
		return roundsPlayed;
	}

	/**
	 * Sets the roundsPlayed.
	 * @param roundsPlayed The roundsPlayed to set
	 */
	public void setRoundsPlayed(int roundsPlayed) {
		this.roundsPlayed = roundsPlayed;
	}

	/**
	 * Returns the playersPlayed.
	 * @return int
	 */
	public int getPlayersPlayed() {
		return playersPlayed;
	}

	/**
	 * Sets the playersPlayed.
	 * @param playersPlayed The playersPlayed to set
	 */
	public void setPlayersPlayed(int playersPlayed) {
		this.playersPlayed = playersPlayed;
	}

}

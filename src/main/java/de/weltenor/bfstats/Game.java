package de.weltenor.bfstats;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents one game (round) of the log file with its players.
 */
public class Game {
	private Vector players = new Vector();
	private String date;
	private String time;
	private String serverName;
	private String map;
	private String mode;
	private int rounds;
	private int timeLimit;

	/**
	 * Keeps the players in the order they were added.
	 */
	public void addPlayer(Player p) {
		players.add(p);
	}

	public Enumeration getPlayers() {
		return players.elements();
	}

	/**
	 * Sorts a copy by score, highest first, so getPlayers keeps the order added.
	 */
	public Enumeration getSortedPlayers() {
		Vector sortedPlayers = new Vector(players);
		Collections.sort(sortedPlayers);
		return sortedPlayers.elements();
	}

	/**
	 * Writes the game as BFStats.parseLogfile reads it: the line
	 * "date,time,server,map,mode,rounds,timelimit", then one line per player.
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(getDate() + "," + getTime() + "," + serverName + "," + getMap() + "," + mode + "," + rounds + "," + timeLimit + "\n");
		for (Enumeration e = getPlayers(); e.hasMoreElements(); ) {
			b.append(e.nextElement().toString() + "\n");
		}
		return b.toString();
	}

	/**
	 * Returns the date ("yyyy-MM-dd").
	 * @return String
	 */
	public String getDate() {
		return date;
	}

	/**
	 * Sets the date.
	 * @param date The date to set ("yyyy-MM-dd")
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Returns the start time ("HH:mm").
	 * @return String
	 */
	public String getTime() {
		return time;
	}

	/**
	 * Sets the start time.
	 * @param time The time to set ("HH:mm")
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Sets the server name.
	 * @param serverName The server name to set
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * Returns the map.
	 * @return String
	 */
	public String getMap() {
		return map;
	}

	/**
	 * Sets the map.
	 * @param map The map to set
	 */
	public void setMap(String map) {
		this.map = map;
	}

	/**
	 * Sets the game mode.
	 * @param mode The mode to set
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Sets the number of rounds.
	 * @param rounds The rounds to set
	 */
	public void setRounds(int rounds) {
		this.rounds = rounds;
	}

	/**
	 * Sets the time limit.
	 * @param timeLimit The time limit to set
	 */
	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

}

package de.weltenor.bfstats;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents a map statistic.
 */
public class StatisticMap {
	private Hashtable players = new Hashtable();
	private Vector sortedPlayers = new Vector();
	private String name;
	private int rounds;
	public StatisticMap(Game g) {
		setName(g.getMap());
	}
	
	/**
	 * The first entry for a name creates the player and adds it to both the lookup table and the
	 * sort list. Every call, including the first, adds that entry's stats.
	 */
	public void addPlayer(Player p) {
		// update internal table
		StatisticPlayer player;
		if ((player = (StatisticPlayer) players.get(p.getName())) == null) {
			player = new StatisticPlayer(p);
			players.put(p.getName(), player);
			sortedPlayers.add(player);
		}
		player.addStats(p);
	}
	
	public Enumeration getPlayers() {
		return players.elements();
	}
	
	/**
	 * Sorts by score, highest first, on every call.
	 */
	public Enumeration getSortedPlayers() {
		Collections.sort(sortedPlayers);
		return sortedPlayers.elements();
	}

	public String toString() {
		StringBuffer b = new StringBuffer();
		// rounds is changed only through setRounds.
		b.append("Map '" + getName() + "' (" + getRounds() + " Rounds played):\n");
		for (Enumeration e = getSortedPlayers(); e.hasMoreElements(); ) {
			StatisticPlayer p = (StatisticPlayer) e.nextElement();
			b.append(p.toString() + "\n");
		}
		return b.toString(); 
	}

	/**
	 * Returns the name.
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the rounds played on this map.
	 * @return int
	 */
	public int getRounds() {
		return rounds;
	}

	/**
	 * Sets the name.
	 * @param name The name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the rounds played on this map.
	 * @param rounds The rounds to set
	 */
	public void setRounds(int rounds) {
		this.rounds = rounds;
	}

}

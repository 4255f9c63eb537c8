package de.weltenor.bfstats;

import java.util.Hashtable;

/**
 * This class holds the accumulated information about a player:
 * score, frags, deaths, ping values and the IP numbers used.
 */
public class StatisticPlayer implements Comparable {
	private String name;
	private int score;
	private int frags;
	private int deaths;
	private int pingCounter = 0;
	private int sumPing = 0;
	/**
	 * Start at the extremes so the first entry sets both min and max. Until then they keep
	 * MAX_VALUE and MIN_VALUE.
	 */
	private int minPing = Integer.MAX_VALUE;
	private int maxPing = Integer.MIN_VALUE;
	private int avgPing;
	private int goldMedals = 0;
	private int silverMedals = 0;
	private int bronzeMedals = 0;
	private Hashtable ipNumbers;
	private int roundsPlayed = 0;

	public StatisticPlayer(Player p) {
		ipNumbers = new Hashtable();
		setName(p.getName());
	}

	/**
	 * Adds one entry's totals; each call counts as one round. Medals are not changed here.
	 */
	public void addStats(Player p) {
		setRoundsPlayed(getRoundsPlayed() + 1);
		setScore(getScore() + p.getScore());
		setFrags(getFrags() + p.getFrags());
		setDeaths(getDeaths() + p.getDeaths());
		if (p.getPing() < getMinPing()) {
			setMinPing(p.getPing());
		}
		if (p.getPing() > getMaxPing()) {
			setMaxPing(p.getPing());
		}
		setSumPing(getSumPing() + p.getPing());
		pingCounter ++;
		// Used as a set: duplicate IPs are stored once. Hashtable rejects a null key.
		ipNumbers.put(p.getIp(), "");
	}

	/**
	 * Returns the name.
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * @param name The name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the score.
	 * @return int
	 */
	public int getScore() {
		return score;
	}

	/**
	 * Sets the score.
	 * @param score The score to set
	 */
	private void setScore(int score) {
		this.score = score;
	}

	/**
	 * Returns the frags.
	 * @return int
	 */
	public int getFrags() {
		return frags;
	}

	/**
	 * Sets the frags.
	 * @param frags The frags to set
	 */
	private void setFrags(int frags) {
		this.frags = frags;
	}

	/**
	 * Returns the deaths.
	 * @return int
	 */
	public int getDeaths() {
		return deaths;
	}

	/**
	 * Sets the deaths.
	 * @param deaths The deaths to set
	 */
	private void setDeaths(int deaths) {
		this.deaths = deaths;
	}

	public int getMinPing() {
		return minPing;
	}
	
	private void setMinPing(int minPing) {
		this.minPing = minPing;
	}

	public int getAvgPing() {
		// Integer average, 0 before any entry. Example: pings 50 and 75 give 62.
		return (pingCounter != 0 ? sumPing / pingCounter : 0); 
	}
	
	public int getMaxPing() {
		return maxPing;
	}
	
	private void setMaxPing(int maxPing) {
		this.maxPing = maxPing;
	}
	
	public double getKDRatio() {
		// Zero deaths count as one. Example: 7 frags over 3 deaths gives 2.33.
		double retValue = (double) getFrags() / (getDeaths() == 0 ? 1.0 : (double) getDeaths());
		// round the ratio
		return(Math.round(retValue * 100.0) / 100.0);
	}

	public String toString() {
		return "["+ getName() + "] Score: " + getScore() + ", Frags: " + getFrags() + ", Deaths: " + getDeaths() + ", KD-Ratio: " + getKDRatio() + ", MinPing: " + getMinPing() + ", AvgPing: " + getAvgPing() + ", MaxPing: " + getMaxPing();
	}

	/**
	 * Returns the sumPing.
	 * @return int
	 */
	public int getSumPing() {
		return sumPing;
	}

	/**
	 * Sets the sumPing.
	 * @param sumPing The sumPing to set
	 */
	public void setSumPing(int sumPing) {
		this.sumPing = sumPing;
	}

	/**
	 * method from comparable interface
	 * @see java.lang.Comparable#compareTo(Object)
	 */
	public int compareTo(Object obj) {
		if (obj instanceof StatisticPlayer) {
			// Descending by score. Any other type of object sorts after this one.
			return ((StatisticPlayer) obj).getScore() - getScore();
		} else {
			return -1;
		}
	}

	/**
	 * Returns the gold medals.
	 * @return int
	 */
	public int getGoldMedals() {
		return goldMedals;
	}

	/**
	 * Returns the silver medals.
	 * @return int
	 */
	public int getSilverMedals() {
		return silverMedals;
	}

	/**
	 * Returns the bronze medals.
	 * @return int
	 */
	public int getBronzeMedals() {
		return bronzeMedals;
	}

	/**
	 * Sets the gold medals.
	 * @param goldMedals The goldMedals to set
	 */
	public void setGoldMedals(int goldMedals) {
		this.goldMedals = goldMedals;
	}

	/**
	 * Sets the silver medals.
	 * @param silverMedals The silverMedals to set
	 */
	public void setSilverMedals(int silverMedals) {
		this.silverMedals = silverMedals;
	}

	/**
	 * Sets the bronze medals.
	 * @param bronzeMedals The bronzeMedals to set
	 */
	public void setBronzeMedals(int bronzeMedals) {
		this.bronzeMedals = bronzeMedals;
	}

	/**
	 * Returns the roundsPlayed.
	 * @return int
	 */
	public int getRoundsPlayed() {
		return roundsPlayed;
	}

	/**
	 * Sets the num of rounds played.
	 * @param roundsPlayed The roundsPlayed to set
	 */
	public void setRoundsPlayed(int roundsPlayed) {
		this.roundsPlayed = roundsPlayed;
	}

}

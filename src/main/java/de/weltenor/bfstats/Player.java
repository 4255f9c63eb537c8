package de.weltenor.bfstats;

/**
 * This class holds one player line of a game in the log file:
 * name, team, score, frags, deaths, ping and IP number.
 */
public class Player implements Comparable {
	private String name;
	private String team;
	private int score;
	private int frags;
	private int deaths;
	private int ping;
	private String ip;

	/**
	 * Writes the player as BFStats.parseLogfile reads it: "name,team,score,frags,deaths,ping,ip".
	 */
	public String toString() {
		return getName() + "," + getTeam() + "," + getScore() + "," + getFrags() + "," + getDeaths() + "," + getPing() + "," + getIp();
	}

	/**
	 * method from comparable interface
	 * @see java.lang.Comparable#compareTo(Object)
	 */
	public int compareTo(Object obj) {
		if (obj instanceof Player) {
			// Descending by score. Any other type of object sorts after this one.
			return ((Player) obj).getScore() - getScore();
		} else {
			return -1;
		}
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
	 * Returns the team.
	 * @return String
	 */
	public String getTeam() {
		return team;
	}

	/**
	 * Sets the team.
	 * @param team The team to set
	 */
	public void setTeam(String team) {
		this.team = team;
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
	public void setScore(int score) {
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
	public void setFrags(int frags) {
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
	public void setDeaths(int deaths) {
		this.deaths = deaths;
	}

	/**
	 * Returns the ping.
	 * @return int
	 */
	public int getPing() {
		return ping;
	}

	/**
	 * Sets the ping.
	 * @param ping The ping to set
	 */
	public void setPing(int ping) {
		this.ping = ping;
	}

	/**
	 * Returns the IP number.
	 * @return String
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * Sets the IP number.
	 * @param ip The IP number to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

}

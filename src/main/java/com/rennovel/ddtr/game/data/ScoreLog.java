/*
 * One saved score with the local date and time it was logged.
 */
package com.rennovel.ddtr.game.data;

public class ScoreLog {
	public int day;
	public int month;
	public int year;
	public int hour;
	public int minute;
	public int score;
}

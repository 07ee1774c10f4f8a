/*
 * Defines constant category, event and label names for play tracking.
 */
package com.rennovel.ddtr.game.data;

public class TrackerEvent {
	public final static String CATEGORY_PLAY = "CATEGORY_PLAY";
	public static final String EVENT_PLAY = "EVENT_PLAY";
	public static final String LABEL_PLAY = "LABEL_PLAY";
}

/*
 * Reports game events and screen views to Google Analytics through one tracker, obtained once in
 * the constructor from the launcher's analytics instance; each call sends one hit.
 */
package vn.torvitra.ddtr;

import com.rennovel.ddtr.platform.GameTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class GameTrackerAndroid implements GameTracker {

    private static final String TRACK_ID = "UA-XXXXXXXX-X";
    private Tracker tracker;

    public GameTrackerAndroid(AndroidLauncher main) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(main);
        tracker = analytics.getTracker(TRACK_ID);
    }

    @Override
    public void sendEvent(String category, String action, String label, Long value) {
        tracker.send(MapBuilder.createEvent(category, action, label, value).build());
    }

    @Override
    public void sendScreenName(String screenName) {
        // The screen name is set on the tracker itself, so it would otherwise ride along on every
        // later hit.
        tracker.set("&cd", screenName);
        tracker.send(MapBuilder.createAppView().build());
        // Clearing it right after the app-view hit keeps later events from carrying a stale screen
        // name.
        tracker.set("&cd", null);
    }
}

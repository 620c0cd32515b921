package com.pelletix.pfizermedsredesign.analytics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

import java.util.HashMap;

/**
 * Holds our google analytics trackers.  The {@link com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker.TrackerId}
 * is used to distinguish between the types available.
 * @see #sendScreenView(String)
 * @see #sendEvent(ScreenName, UserAction, String, String)
 * @see com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker.TrackerId
 */
public final class AnalyticsTracker {
   /**
    * Created lazily in getInstance(). All access goes through that synchronized method, so there
    * is only one instance per process.
    */
   private static AnalyticsTracker instance;

   /**
    * This enum represents how a {@link Tracker} should behave.  See the xml files in
    * {@link #getTracker()}
    * @see #getTracker()
    */
   public enum TrackerId {GLOBAL_TRACKER}

   /**
    * Cache of trackers, so each TrackerId builds its Tracker only once per process.
    */
   private final HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

   private AnalyticsTracker() {
      //make this non-constructable
   }

   /**
    * Synchronized so that two threads calling it first cannot each create an instance.
    */
   public static synchronized AnalyticsTracker getInstance() {
      if (instance == null) {
         instance = new AnalyticsTracker();
      }
      return instance;
   }

   /**
    * If there is no tracker for this session, make one.
    * @return An {@link Tracker}
    */
   private synchronized Tracker getTracker() {
      // The switch always takes the GLOBAL_TRACKER case. The null return in default is only
      // reachable if that case is removed while the enum keeps new values.
      if (!trackers.containsKey(TrackerId.GLOBAL_TRACKER)) {
         GoogleAnalytics analytics = GoogleAnalytics.getInstance(PfizerMedsApplication.getAppContext());
         Tracker tracker;

         switch (TrackerId.GLOBAL_TRACKER) {
            case GLOBAL_TRACKER:
               tracker = analytics.newTracker(R.xml.global_tracker);
               break;
            default:
               return null;
         }
         trackers.put(TrackerId.GLOBAL_TRACKER, tracker);

      }
      return trackers.get(TrackerId.GLOBAL_TRACKER);
   }

   /**
    * Sends an event to the tracker and to
    * {@link com.pelletix.pfizermedsredesign.ui.AnalyticsTracker}, keyed via
    * {@link com.pelletix.pfizermedsredesign.ui.AnalyticsTracker#buildKey(String, String, String)}
    *
    * @param category   The event category
    * @param action     The event action
    * @param label      The event label
    * @param screenName The screen the event happened on
    */
   public synchronized void sendEvent(final ScreenName category, final UserAction action,
                                      final String label, String screenName) {
      // Both preferences default to true when unset, so tracking runs until either one is stored
      // as false. Each is cast to Boolean and unboxed, so a stored value of another type would
      // throw here.
      Boolean useGA = (Boolean) PreferenceStore.getPreference("use_google_analytics_pref_key", true);
      Boolean configGA = (Boolean) PreferenceStore.getPreference("googleAnalytics", true);
      if (useGA && configGA) {
         Tracker tracker;
         tracker = getTracker();
         if (tracker != null) {
            // The screen name is set on the shared Tracker and kept for later hits. Both send
            // methods are synchronized on this instance, so another thread cannot change it
            // between setScreenName and send.
            tracker.setScreenName(screenName);
            tracker.setAnonymizeIp(true);
            tracker.send(new HitBuilders.EventBuilder().setCategory(category.toString())
                    .setAction(action.toString()).setLabel(label)
                    .build());

         }
         // Runs even when the Google tracker is null, but only inside the preference check.
         // Turning either preference off stops both destinations.
         com.pelletix.pfizermedsredesign.ui.AnalyticsTracker.getInstance().trackAction(PfizerMedsApplication.
                 getAppContext(), screenName, com.pelletix.pfizermedsredesign.ui.AnalyticsTracker.buildKey(
                 category.toString(), action.toString(), label), "internal", null);
      }
   }

   /**
    * Sends a screen view to the tracker and to
    * {@link com.pelletix.pfizermedsredesign.ui.AnalyticsTracker}
    *
    * @param screenName The screen that was viewed
    */
   public synchronized void sendScreenView(final String screenName) {
      // Uses the same two preference gates as sendEvent, so a screen view is never sent when event
      // tracking is off.
      Boolean useGA = (Boolean) PreferenceStore.getPreference("use_google_analytics_pref_key", true);
      Boolean configGA = (Boolean) PreferenceStore.getPreference("googleAnalytics", true);
      if (useGA && configGA) {
         Tracker tracker;
         tracker = getTracker();
         if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.setAnonymizeIp(true);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
         }
         com.pelletix.pfizermedsredesign.ui.AnalyticsTracker.getInstance().trackPage(PfizerMedsApplication.
                 getAppContext(), screenName, null);
      }
   }
}

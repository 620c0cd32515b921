package com.pelletix.pfizermedsredesign.ui;

import android.content.Context;

import com.pelletix.au.PfizerMeds.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for tracking data forwarded to the analytics service accroding to
 * values provided through it's methods.
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    private AnalyticsTracker() {

    }

    /**
     * The instance is created on the first call and the same one is returned afterwards.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    private String getAppName(Context context) {
        return context.getString(R.string.ADOBE_APP_NAME);
    }

    /**
     * Example: ("Home", "Menu", "Tap") gives "Home|Menu|Tap". A null part appears as the text
     * "null".
     */
    public static String buildKey(String page, String context, String action) {
        return page + "|" + context + "|" + action;
    }

    /**
     * Initialise Adobe Analytics client with configuration from config file.
     * 
     * @param context Application context
     * @param configFile Asset path of the configuration file.
     */
    public void init(Context context, String configFile) {
        // Register App context with the analytics library
        com.adobe.mobile.Config.setContext(context);
        // Set Configuration file
        try {
            // If the asset cannot be opened, the exception is dropped and the call below still
            // runs.
            com.adobe.mobile.Config.overrideConfigStream(context.getAssets().open(configFile));
        }
        catch (IOException e) {
            // Ignored
        }
        com.adobe.mobile.Config.setDebugLogging(false);
    }

    /**
     * Report link clicks related to tracked data.
     * 
     * @param context
     * @param pageName
     * @param contextData
     */
    public void trackAction(Context context, String pageName, String contextData, String type, Map<String, Object> data) {
        // Retrieve Tracking variables
        String appName = getAppName(context);
        String prefix = context.getString(R.string.ADOBE_APP_KEY_PREFIX);

        // Adobe Analytics variable keys
        String linkNameKey = prefix + ".content.linkname";
        // Here pageName is stored under the pagename key, while contextData goes under linkname
        // and is also the first argument of the report call. With prefix "app" the keys are
        // "app.content.linkname" and so on.
        String pageNameKey = prefix + ".content.pagename";
        String appNameKey = prefix + ".content.appname";
        String typeKey = prefix + ".content.linktype";

        // Prepare data to be reported
        Map storeMap = new HashMap<String, Object>();
        storeMap.put(linkNameKey, contextData);
        storeMap.put(pageNameKey, pageName);
        storeMap.put(appNameKey, appName);
        storeMap.put(typeKey, type);
        // The caller's entries are added after the standard keys, so an entry with the same key
        // replaces the standard value.
        if (data != null && data.size() > 0) {
            storeMap.putAll(data);
        }

        // Send report to Analytics framework
        com.adobe.mobile.Analytics.trackAction(contextData, storeMap);
    }

    /**
     * Report screen events related to tracked data.
     * 
     * @param context
     * @param pageName
     */
    public void trackPage(Context context, String pageName, Map<String, Object> data) {
        // Retrieve Tracking variables
        String appName = getAppName(context);
        String country = context.getString(R.string.ADOBE_APP_COUNTRY);
        String language = context.getString(R.string.ADOBE_APP_LANGUAGE);
        String prefix = context.getString(R.string.ADOBE_APP_KEY_PREFIX);

        // Adobe Analytics variable keys
        String pageKey = prefix + ".content.pagename";
        String appNameKey = prefix + ".content.appname";
        String languageKey = prefix + ".content.language";
        String platformKey = prefix + ".content.platform";
        String countryKey = prefix + ".content.country";

        // Prepare data to be reported
        Map storeMap = new HashMap<String, Object>();
        storeMap.put(pageKey, pageName);
        storeMap.put(appNameKey, appName);
        storeMap.put(languageKey, language);
        // The platform value is fixed and not read from resources.
        storeMap.put(platformKey, "Android");
        storeMap.put(countryKey, country);
        // The caller's entries are added last and replace any standard key they share.
        if (data != null && data.size() > 0) {
            storeMap.putAll(data);
        }

        // Send report to Analytics framework
        com.adobe.mobile.Analytics.trackState(pageName, storeMap);
    }
}

/*
 * Stand-in for the analytics service's tracker, which is not rebuilt here: it logs each page
 * path and sends nothing.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, Context context) {
	}

	public void trackPageView(String pageUrl) {
		Log.d("GoogleAnalyticsTracker", "page view " + pageUrl);
	}

	/**
	 * Empty here, unlike the real tracker, which sends queued page views.
	 */
	public void dispatch() {
	}
}

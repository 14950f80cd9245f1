// Stand-in for the old Google Analytics SDK's tracker, which no registry serves; the app only
// declares a field of this type and calls none of its members.
package com.google.android.apps.analytics;

/**
 * It has no members, unlike the SDK's tracker.
 */
public class GoogleAnalyticsTracker {
}

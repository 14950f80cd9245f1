/*
 * Builds the notification texts from three localized prefixes, stamping each successful check with
 * the current time in hour:minute (day/month) form. The soldout and available builders record that
 * stamp, so a later check-failed text can still report when the page was last read.
 */
package com.obdenix.notifiers.android4instockalarm.service;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlertNotificationStrings
{
	private String mNotificationContentLastChecked;
	private String mNotificationContentAvailable;
	private String mNotificationContentCheckFailed;
	private String mLastChecked;

	public AlertNotificationStrings(String notificationContentLastChecked,
			String notificationContentAvailable,
			String notificationContentCheckFailed)
	{
		mNotificationContentLastChecked = notificationContentLastChecked;
		mNotificationContentAvailable = notificationContentAvailable;
		mNotificationContentCheckFailed = notificationContentCheckFailed;
		mLastChecked = null;
	}
	
	public String generateFormattedDate()
	{
		Date now = new Date();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm (dd/MM)");
		return df.format(now);
	}
	
	public String generateSoldoutString()
	{
		mLastChecked = generateFormattedDate();
		return getSoldoutString(mLastChecked);
	}
	
	private String getSoldoutString(String formattedDate)
	{
		return mNotificationContentLastChecked + " at " + formattedDate;
	}
	
	public String generateAvailableString()
	{
		mLastChecked = generateFormattedDate();
		return getAvailableString(mLastChecked);
	}
	
	private String getAvailableString(String formattedDate)
	{
		return mNotificationContentAvailable + " " + formattedDate;	
	}

	/**
	 * Before any successful check mLastChecked is null and only the failure prefix is returned;
	 * afterwards the soldout-style line for that time is appended directly to it.
	 */
	public String generateCheckFailedString()
	{
		String checkFailedString = mNotificationContentCheckFailed;
		if (mLastChecked != null)
		{
			checkFailedString += getSoldoutString(mLastChecked);
		}
		return checkFailedString;
	}
}

/*
 * Fires caller-numbered callbacks after a delay, using a Handler. startTimer posts a message that
 * carries the event number in arg1. When the message is due, the Handler hands that number to
 * onTimerDone. cancelTimers drops every pending message of this instance.
 */
package com.obdenix.library.timedevent;

import android.os.Handler;
import android.os.Message;

public class SimpleTimedEvent
{
	// /////////////////////////////////////////////////
	// //////////////// PRIVATE FIELDS
	// /////////////////////////////////////////////////
	private static final int TIMER_DONE = 0;
	/**
	 * A Handler built with no arguments binds to the Looper of the thread creating this object, so
	 * callbacks run on that thread. That thread must have a Looper.
	 */
	private Handler timerHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case TIMER_DONE:
				// The event number set in startTimer comes back unchanged in arg1.
				mSimpleTimedEventEvents.onTimerDone(msg.arg1);
				break;
			}
			super.handleMessage(msg);
		}
	};

	// //////////////////////////////////////////
	// //////////// PRIVATE MEMBERS
	// //////////////////////////////////////////
	SimpleTimedEventEvents mSimpleTimedEventEvents;

	// //////////////////////////////////////////
	// ///////////////// CONSTRUCTOR
	// //////////////////////////////////////////
	public SimpleTimedEvent(SimpleTimedEventEvents simpleTimedEventEvents)
	{
		mSimpleTimedEventEvents = simpleTimedEventEvents;
	}

	// /////////////////////////////////////////////////
	// //////////////// PUBLIC METHODS
	// /////////////////////////////////////////////////
	public void startTimer(long milliSeconds, int event)
	{
		// Start new timer
		Message msg = new Message();
		msg.what = TIMER_DONE;
		msg.arg1 = event;
		// Several timers can be pending at once, and each one fires separately.
		timerHandler.sendMessageDelayed(msg, milliSeconds);
	}

	public void cancelTimers()
	{
		// Removes all pending timers together; a single timer cannot be cancelled on its own.
		timerHandler.removeMessages(TIMER_DONE);
	}
}

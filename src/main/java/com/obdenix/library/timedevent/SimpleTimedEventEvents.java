/*
 * Receives the event number passed to SimpleTimedEvent.startTimer once its delay has elapsed.
 */
package com.obdenix.library.timedevent;

public interface SimpleTimedEventEvents
{
	void onTimerDone(int Event);
}

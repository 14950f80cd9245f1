/*
 * Callbacks that InPocketDetector calls when its combined pocket state flips or is resent.
 */
package com.obdenix.library.sensors.inpocket;

public interface InPocketDetectorEvents
{
	void onInPocket();
	void onOutPocket();
}

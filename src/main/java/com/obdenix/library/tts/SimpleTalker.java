/*
 * Wraps Android's TextToSpeech for speaking sentences in US English. The engine starts up
 * asynchronously in the constructor. Speech is allowed only after onInit reports success and the
 * language is usable. Until then, saySentence speaks nothing and returns false. dispose shuts the
 * engine down.
 */
package com.obdenix.library.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class SimpleTalker
{
	// ///////////////////////////////////////////
	// /////////////// PRIVATE FIELDS
	// ///////////////////////////////////////////
	private Context mContext;
	private TextToSpeech mTalker;
	private boolean mCanSpeak;
	
	// ////////////////////////////////////////
	// /////////////// PRIVATE METHODS
	// ////////////////////////////////////////
	private void initSpeech()
	{
		mTalker = new TextToSpeech(mContext, new TextToSpeech.OnInitListener()
		{
			@Override
			public void onInit(int status)
			{
				// The flag is reset first, so a failed status leaves speech disabled.
				mCanSpeak = false;
				if (status == TextToSpeech.SUCCESS)
				{
					int result = mTalker.setLanguage(Locale.US);
					// Any result other than missing data or not supported, such as the language or
					// the country being available, counts as usable.
					if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED)
					{
						mCanSpeak = true;
					}
				}
			}
		});
	}

	// //////////////////////////////////////////////
	// ///////////////// CONSTRUCTOR
	// //////////////////////////////////////////////
	public SimpleTalker(Context context)
	{
		super();
		mContext = context;
		// Stays false until the asynchronous onInit succeeds.
		mCanSpeak = false;
		initSpeech();
	}

	// /////////////////////////////////////////////
	// //////////////// PUBLIC METHODS
	// /////////////////////////////////////////////
	public boolean saySentence(String sentenceToSay)
	{
		boolean spoken = false;
		if (mCanSpeak)
		{
			// QUEUE_FLUSH drops any sentence still queued or speaking in favour of this one.
			mTalker.speak(sentenceToSay, TextToSpeech.QUEUE_FLUSH, null);
			spoken = true;
		}
		// A true result means the text was handed to the engine, not that it was heard.
		return spoken;
	}
	
	public void dispose()
	{
		mTalker.shutdown();
	}

}

/*
 * Checks that SimpleTalker speaks only after its TextToSpeech engine reports success and US
 * English is available. It also checks that it flushes the queue when it speaks and shuts the
 * engine down on dispose.
 */
package com.obdenix.library.tts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SimpleTalkerTest {

	private ShadowTextToSpeech engine() {
		// Robolectric keeps the most recently built engine, which in each test is the one
		// SimpleTalker created.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void speaksOnceTheEngineIsReadyUntilDisposed() {
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		SimpleTalker talker = new SimpleTalker(RuntimeEnvironment.getApplication());
		// saySentence returns false before the engine's init callback has run.
		assertFalse(talker.saySentence("Too early"));
		engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(talker.saySentence("In stock"));
		assertEquals("In stock", engine().getLastSpokenText());
		// The queue is flushed, so a new sentence replaces any speech still pending.
		assertEquals(TextToSpeech.QUEUE_FLUSH, engine().getQueueMode());
		assertEquals(Locale.US, engine().getCurrentLanguage());
		talker.dispose();
		assertTrue(engine().isShutdown());
	}

	@Test
	public void staysSilentWhenTheEngineFailsOrLacksTheLanguage() {
		SimpleTalker talker = new SimpleTalker(RuntimeEnvironment.getApplication());
		engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Init succeeded, but US English was not yet marked available, so nothing is said.
		assertFalse(talker.saySentence("No US English"));
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		// Now the language is available, but init reports an error, so it is still silent.
		engine().getOnInitListener().onInit(TextToSpeech.ERROR);
		assertFalse(talker.saySentence("Engine failed"));
		assertNull(engine().getLastSpokenText());
	}
}

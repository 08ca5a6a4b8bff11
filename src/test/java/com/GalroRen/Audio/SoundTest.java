/*
 * Robolectric tests that drive the audio classes the way the engine does: they post messages to
 * the Natives handlers and then idle the main looper, which runs them. Results are read from the
 * shadow MediaPlayer, SoundPool and MediaRecorder, from fields fetched by reflection, and from the
 * native calls ShadowNatives records. Effect loads finish only when a test calls notifyPathLoaded
 * on the shadow pool. That lets load callbacks and queued plays be checked both before and after
 * that moment.
 */
package com.GalroRen.Audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.EffectSound.BpEffectSound;
import com.GalroRen.JNI.JNIThread;
import com.GalroRen.JNI.Natives;
import com.GalroRen.JNI.ShadowNatives;
import com.GalroRen.NDKRender.ViewRenderer;
import com.ralnomex.ma92013tw.TestApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest
{
	/**
	 * Handler messages posted to the main looper run only when this is called.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void musicIsLoadedByNamePlayedPausedWithTheAppAndUnloaded() throws Exception
	{
		MainActivity activity = TestApp.launch();
		// Every data source reports a 60000 ms duration and no preparation delay, so the seek to
		// 15000 ms below lies inside the clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		File dir = new File(activity.getExternalFilePath(), "bgm");
		dir.mkdirs();
		// One-byte files are enough, since the shadow player does not decode them; they only need
		// to exist under the external files folder.
		Files.write(new File(dir, "title.ogg").toPath(), new byte[] {1});
		Files.write(new File(dir, "battle.ogg").toPath(), new byte[] {2});
		BpAudioTrack music = BpAudioTrack.GetInstance();

		// After message 2 and an idle, the clip is kept in m_ClipMap and playing, as after
		// OnStartSound below.
		Natives.m_Sound_Handler.obtainMessage(2, "bgm/title.ogg").sendToTarget();
		idle();
		JNIThread.GetInstance().OnStartSound("bgm/battle.ogg", true);
		idle();
		BpAudioTrackClip title = music.m_ClipMap.get("bgm/title.ogg");
		assertTrue(title.IsPlaying());
		assertTrue(music.m_ClipMap.get("bgm/battle.ogg").IsPlaying());

		// Instrumentation runs the activity's real pause and resume, and the playing clip pauses
		// and resumes with them.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		assertFalse(title.IsPlaying());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		assertTrue(title.IsPlaying());

		// The offset moves from where it plays; a stopped clip plays again.
		MediaPlayer player = ReflectionHelpers.getField(title, "m_MediaPlayer");
		// EMULATE makes the shadow player treat calls made in a wrong state as the real player
		// does, so the seeks below must be legal.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		title.PlayOffset_Set(10);
		idle();
		title.PlayOffset_Move(5);
		idle();
		// PlayOffset_Set(10) then PlayOffset_Move(5) gives 10 + 5 = 15 seconds, read back as 15000
		// ms.
		assertEquals(15000, player.getCurrentPosition());
		title.Stop();
		assertFalse(title.IsPlaying());
		title.Play();
		assertTrue(title.IsPlaying());

		// After message 1 and an idle, the clip is stopped and its key has left m_ClipMap.
		Natives.m_Sound_Handler.obtainMessage(1, "bgm/title.ogg").sendToTarget();
		idle();
		assertFalse(title.IsPlaying());
		assertFalse(music.m_ClipMap.containsKey("bgm/title.ogg"));

		// A name found neither in the files folder nor in the assets is not kept.
		Natives.m_Sound_Handler.obtainMessage(2, "bgm/none.ogg").sendToTarget();
		idle();
		// The name has no file under bgm and no asset, so loading leaves no entry.
		assertFalse(music.m_ClipMap.containsKey("bgm/none.ogg"));
		music.UnloadSound("bgm/battle.ogg");
	}

	@Test
	public void effectIsLoadedPlayedAndStoppedWithItsLoadCallbacks()
	{
		TestApp.launch();
		String path = "/sdcard/sfx/hit.ogg";
		// The array is the path, two values passed on as given, and an id. The id 77 comes back as
		// the second argument of the load callback.
		Natives.m_EffectSound_Handler.obtainMessage(BpEffectSound.e_LoadSound, new Object[] {path, 4, 1.0f, 77}).sendToTarget();
		idle();
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(BpEffectSound.GetInstance(), "m_BpEffectSoundCore"), "mSoundPool");
		// The load callback fires only on the pool's completion, which this simulates; idling
		// alone reports nothing, as the next test asserts.
		shadowOf(pool).notifyPathLoaded(path, true);
		assertArrayEquals(new Object[] {BpEffectSound.BpOpenAL_Event_LoadComplete, 77}, ShadowNatives.last("nativeBpEffectSoundLoadCompleteCallback"));

		Object[] play = {path, false, 1.0f, 77};
		Natives.m_EffectSound_Handler.obtainMessage(BpEffectSound.e_PlaySound, play).sendToTarget();
		idle();
		assertEquals(1, shadowOf(pool).getPathPlaybacks(path).size());
		// After a stop the stream is forgotten, so a resume starts a new playback.
		Natives.m_EffectSound_Handler.obtainMessage(BpEffectSound.e_StopSound, new Object[] {path}).sendToTarget();
		Natives.m_EffectSound_Handler.obtainMessage(BpEffectSound.e_ResumeSound, play).sendToTarget();
		idle();
		// Two playbacks in all: the first play and the one the resume started.
		assertEquals(2, shadowOf(pool).getPathPlaybacks(path).size());

		// A relative name with no file fails at once: LoadFail with 78 is reported after the idle,
		// with no notifyPathLoaded needed.
		Natives.m_EffectSound_Handler.obtainMessage(BpEffectSound.e_LoadSound, new Object[] {"sfx/missing.ogg", 4, 1.0f, 78}).sendToTarget();
		idle();
		assertArrayEquals(new Object[] {BpEffectSound.BpOpenAL_Event_LoadFail, 78}, ShadowNatives.last("nativeBpEffectSoundLoadCompleteCallback"));
	}

	@Test
	public void effectLoadsReportToEveryUnitAndAFirstPlayPlaysOnceAtItsVolume()
	{
		TestApp.launch();
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(BpEffectSound.GetInstance(), "m_BpEffectSoundCore"), "mSoundPool");
		String path = "/sdcard/sfx/boom.ogg";
		String callback = "nativeBpEffectSoundLoadCompleteCallback";
		Natives.m_EffectSound_Handler.obtainMessage(BpEffectSound.e_LoadSound, new Object[] {path, 4, 1.0f, 81}).sendToTarget();
		Natives.m_EffectSound_Handler.obtainMessage(BpEffectSound.e_LoadSound, new Object[] {path, 4, 1.0f, 82}).sendToTarget();
		idle();
		// Two loads of the same path are queued, yet nothing is reported until the pool says the
		// path loaded.
		assertTrue(ShadowNatives.calls(callback).isEmpty());
		shadowOf(pool).notifyPathLoaded(path, true);
		// One completion reports to both loads, in load order: 81, then 82.
		assertEquals(2, ShadowNatives.calls(callback).size());
		assertArrayEquals(new Object[] {BpEffectSound.BpOpenAL_Event_LoadComplete, 81}, ShadowNatives.calls(callback).get(0).args);
		assertArrayEquals(new Object[] {BpEffectSound.BpOpenAL_Event_LoadComplete, 82}, ShadowNatives.calls(callback).get(1).args);

		// Unloaded, it is loaded again by the next play, which starts once, at its own volume.
		Natives.m_EffectSound_Handler.obtainMessage(BpEffectSound.e_UnLoadSound, new Object[] {path}).sendToTarget();
		Natives.m_EffectSound_Handler.obtainMessage(BpEffectSound.e_PlaySound, new Object[] {path, false, 0.3f, 83}).sendToTarget();
		idle();
		// The play after the unload waits for the reload to finish instead of playing at once.
		assertTrue(shadowOf(pool).getPathPlaybacks(path).isEmpty());
		shadowOf(pool).notifyPathLoaded(path, true);
		assertEquals(1, shadowOf(pool).getPathPlaybacks(path).size());
		// The queued play keeps its own volume of 0.3, not the 1.0 of the earlier loads; the delta
		// of 0 demands an exact match.
		assertEquals(0.3f, shadowOf(pool).getPathPlaybacks(path).get(0).leftVolume, 0f);
	}

	@Test
	public void recorderStartsIntoTheGivenFolderAndTheRendererTellsTheEngine()
	{
		MainActivity activity = TestApp.launch();
		String folder = activity.getFilesDir() + "/voice";
		// The array is the file name, then its folder. The recorder writes to folder + "/" + name
		// and is already recording after the idle.
		Natives.m_AudioRecorder_Handler.obtainMessage(BpAudioRecorder.e_BpAudioRecorder_Initialize, new String[] {"rec.3gp", folder}).sendToTarget();
		idle();
		ShadowMediaRecorder recorder = shadowOf(BpAudioRecorder.GetInstance().mediaRecorder);
		assertEquals(folder + "/rec.3gp", recorder.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		// Ended and started again, it records to the same file.
		BpAudioRecorder.GetInstance().Record_End();
		BpAudioRecorder.GetInstance().Record_Start();
		// The recorder is fetched again after the restart and still writes to the same path.
		assertEquals(folder + "/rec.3gp", shadowOf(BpAudioRecorder.GetInstance().mediaRecorder).getOutputPath());

		// The name goes to the renderer and one frame runs. await then waits up to 5000 ms for the
		// engine callback and expects its single argument to be 0.
		ViewRenderer.GetRecorderString("rec.3gp");
		TestApp.frame();
		assertArrayEquals(new Object[] {0}, ShadowNatives.await("nativeBpAudioRecoderCallBack", 5000));
	}
}

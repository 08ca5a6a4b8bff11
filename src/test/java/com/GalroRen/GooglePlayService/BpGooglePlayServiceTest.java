/*
 * Exercises the Google Play Games bridge by calling the private static BpGooglePlayService_ entry
 * points of JNI_GooglePlayService through reflection, then reading the callbacks that
 * ShadowJNI_GooglePlayService records. Each test nulls the BpGooglePlayService singleton and
 * launches MainActivity with GooglePlayService_Module true, so a new service is built for that
 * test. Sign-in needs a "com.google" account in the shadow AccountManager. Without one, an
 * add-account screen starts with GOOGLEPLAYSERVICE_REQUEST_CODE, and its result comes back through
 * MainActivity. A callback array holds a code, a boolean and a payload: 0 with "mina" on sign-in,
 * 1 with null on a cancelled sign-in, and 2 and 3 with achievement and leaderboard JSON.
 */
package com.GalroRen.GooglePlayService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.provider.Settings;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.JNI_GooglePlayService;
import com.GalroRen.JNI.ShadowJNI_GooglePlayService;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.ralnomex.ma92013tw.TestApp;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.GalroRen.JNI.JNI_GooglePlayService", shadows = ShadowJNI_GooglePlayService.class)
public class BpGooglePlayServiceTest
{
	private MainActivity activity;
	private ShadowActivity screens;

	@Before
	public void start()
	{
		// No service is left from an earlier test: MainActivity sets it up.
		ReflectionHelpers.setStaticField(BpGooglePlayService.class, "m_BpGooglePlayService", null);
		ShadowJNI_GooglePlayService.clear();
		// Magumagu ships GooglePlayService_Module false; a launcher that uses the module sends it true.
		activity = TestApp.launch(TestApp.launcherIntent().putExtra("GooglePlayService_Module", true));
		// Screens started while launching are dropped, so assertScreen sees only the screens a
		// test triggers.
		screens = shadowOf(activity);
		screens.clearNextStartedActivities();
	}

	/** Calls a private static JNI_GooglePlayService entry point as the engine does, then runs the answers. */
	private static Object engine(String entry, Object... args) throws Exception
	{
		// The match is by name alone, so the first declared method with that name is invoked. A
		// null target is passed because the entry points are static.
		for (Method method : JNI_GooglePlayService.class.getDeclaredMethods())
		{
			if (method.getName().equals("BpGooglePlayService_" + entry))
			{
				method.setAccessible(true);
				Object result = method.invoke(null, args);
				// Idling after the call runs any work the entry point posted, so its callback is
				// recorded before this returns.
				shadowOf(Looper.getMainLooper()).idle();
				return result;
			}
		}
		// A misspelled entry name fails the test here instead of silently doing nothing.
		throw new NoSuchMethodException(entry);
	}

	private static Object[] lastCallback()
	{
		List<Object[]> callbacks = ShadowJNI_GooglePlayService.callbacks();
		// null means nothing was recorded, which no real callback array can equal.
		return callbacks.isEmpty() ? null : callbacks.get(callbacks.size() - 1);
	}

	private void addGoogleAccount()
	{
		shadowOf(AccountManager.get(activity)).addAccount(new Account("mina@example.com", "com.google"));
	}

	private void assertScreen(String action)
	{
		// Each call consumes the next queued screen, so two assertScreen calls check two separate
		// starts in order.
		ShadowActivity.IntentForResult screen = screens.getNextStartedActivityForResult();
		assertEquals(action, screen.intent.getAction());
		assertEquals(BpGooglePlayService.GOOGLEPLAYSERVICE_REQUEST_CODE, screen.requestCode);
	}

	/** A screen opened with request code 9001 returns to MainActivity. */
	private void screenResult(int resultCode)
	{
		// The result carries no data intent; only the request code and result code matter.
		screens.callOnActivityResult(BpGooglePlayService.GOOGLEPLAYSERVICE_REQUEST_CODE, resultCode, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playerSignsInUnlocksScoresAndOpensScreens() throws Exception
	{
		addGoogleAccount();
		engine("RequestLogin");
		// Code 0 means signed in, and the payload is the account name up to the @.
		assertArrayEquals(new Object[] { 0, false, "mina" }, lastCallback());
		assertEquals(true, engine("IsLogin"));

		engine("Achievement_Unlock", "ach_first");
		engine("Achievement_increment", "ach_steps", 3);
		engine("Leaderboard_SubmitScore", "lb_best", 1200);
		// Both the unlocked and the incremented achievement are listed, in the order sent, each
		// with its id also used as its name.
		engine("Request_AchievementsInfo");
		assertArrayEquals(new Object[] { 2, false, "[{\"AchievementName\":\"ach_first\",\"AchievementId\":\"ach_first\"},"
				+ "{\"AchievementName\":\"ach_steps\",\"AchievementId\":\"ach_steps\"}]" }, lastCallback());
		engine("Request_LeaderboardsInfo");
		assertArrayEquals(new Object[] { 3, false, "[{\"LeaderboardId\":\"lb_best\",\"LeaderboardName\":\"lb_best\"}]" }, lastCallback());

		engine("Request_onShowAchievements");
		// The show calls start a screen for result with the shared request code and the Games
		// action.
		assertScreen(Achievements.ACTION_SHOW_ACHIEVEMENTS);
		engine("Request_onShowLeaderboards");
		assertScreen(Leaderboards.ACTION_SHOW_LEADERBOARDS);
	}

	@Test
	public void signedOutCallsDoNothing() throws Exception
	{
		addGoogleAccount();
		engine("RequestLogin");
		engine("Achievement_Unlock", "ach_kept");
		// Logging out while ach_kept is held sets up the check that later sends are dropped.
		engine("Logout");
		assertEquals(false, engine("IsLogin"));

		// Clearing here lets assertNull prove that none of the signed-out calls below produced a
		// callback.
		ShadowJNI_GooglePlayService.clear();
		engine("Achievement_Unlock", "ach_lost");
		engine("Achievement_increment", "ach_lost_steps", 2);
		engine("Leaderboard_SubmitScore", "lb_lost", 50);
		engine("Request_onShowAchievements");
		engine("Request_onShowLeaderboards");
		engine("Request_AchievementsInfo");
		engine("Request_LeaderboardsInfo");
		// No signed-out call opens a screen or sends a callback.
		assertNull(screens.getNextStartedActivityForResult());
		assertNull(lastCallback());

		// Signed in again, the service holds only what was sent while signed in.
		engine("RequestLogin");
		engine("Request_AchievementsInfo");
		// Only ach_kept survives; ach_lost and ach_lost_steps were sent while signed out.
		assertArrayEquals(new Object[] { 2, false, "[{\"AchievementName\":\"ach_kept\",\"AchievementId\":\"ach_kept\"}]" }, lastCallback());
		engine("Request_LeaderboardsInfo");
		// The leaderboard list is empty because lb_best was never sent in this test and lb_lost
		// was sent signed out.
		assertArrayEquals(new Object[] { 3, false, "[]" }, lastCallback());
	}

	@Test
	public void signInWithoutAccountAsksForOneThroughTheResultCode() throws Exception
	{
		// With no account, sign-in opens the add-account screen and waits for its result before
		// any callback.
		engine("RequestLogin");
		assertScreen(Settings.ACTION_ADD_ACCOUNT);
		assertNull(lastCallback());
		screenResult(Activity.RESULT_CANCELED);
		// A cancelled add-account screen reports code 1 with a null payload and leaves the player
		// signed out.
		assertArrayEquals(new Object[] { 1, false, null }, lastCallback());
		assertEquals(false, engine("IsLogin"));

		engine("RequestLogin");
		assertScreen(Settings.ACTION_ADD_ACCOUNT);
		// The account exists before the OK result arrives, so the retried sign-in finds it.
		addGoogleAccount();
		screenResult(Activity.RESULT_OK);
		assertArrayEquals(new Object[] { 0, false, "mina" }, lastCallback());

		// A show screen returning with the same code leaves the player signed in.
		ShadowJNI_GooglePlayService.clear();
		// Returning this code while signed in sends no callback and keeps the login.
		screenResult(Activity.RESULT_CANCELED);
		assertNull(lastCallback());
		assertEquals(true, engine("IsLogin"));
	}

	@Test
	public void stopDisconnectsAndStartReconnectsThePlayer() throws Exception
	{
		addGoogleAccount();
		// The instrumentation drives the activity's stop and start directly.
		Instrumentation lifecycle = InstrumentationRegistry.getInstrumentation();
		// The start does not sign in before the player asks.
		lifecycle.callActivityOnStop(activity);
		lifecycle.callActivityOnStart(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(lastCallback());

		engine("RequestLogin");
		// Stop disconnects a signed-in player, so IsLogin turns false.
		lifecycle.callActivityOnStop(activity);
		assertEquals(false, engine("IsLogin"));
		ShadowJNI_GooglePlayService.clear();
		// The next start reconnects and reports sign-in again with the same name.
		lifecycle.callActivityOnStart(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new Object[] { 0, false, "mina" }, lastCallback());
		assertEquals(true, engine("IsLogin"));
	}
}

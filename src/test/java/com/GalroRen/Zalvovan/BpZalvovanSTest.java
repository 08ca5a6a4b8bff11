/*
 * Checks the BpZalvovanS bridge: requests go in as Handler messages, and answers come back as
 * nativeBpZalvovanSCallback calls that ShadowNatives records and waits for. The first argument is
 * a result code, and where present the second is a JSON string. Each test starts from a fresh
 * launch and Init. The tests cover sign-in with user, friend and talk requests, and a sign-in kept
 * across a restart until sign-out. They also cover banner placement and removal, the close-game
 * dialog, and the security detector, which must start once per process and forward only code 3.
 */
package com.GalroRen.Zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.GalroRen.JNI.ShadowNatives;
import com.ralnomex.ma92013tw.TestApp;

import net.zalvovan.m.platform.api.Banner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BpZalvovanSTest
{
	/**
	 * Set in start; used by tests that need the running activity's window, package manager or
	 * started intents.
	 */
	private MainActivity m_Activity;

	@Before
	public void start()
	{
		m_Activity = TestApp.launch();
		init();
	}

	/** Init as MainActivity calls it when ZalvovanS_Active is set; the engine hears Init_Success. */
	private static void init()
	{
		// Cleared first so the await sees this Init's callback, not one from the launch.
		ShadowNatives.clear();
		BpZalvovanS.GetInstance().Init();
		assertEquals(12, ShadowNatives.await("nativeBpZalvovanSCallback", 5000)[0]);
	}

	/** Posts a request to the platform Handler as the engine does; returns the engine's callback. */
	private static Object[] engine(int what, int arg1, int arg2, Object obj)
	{
		// Clearing before posting makes the await return this request's callback only.
		ShadowNatives.clear();
		Natives.m_ZalvovanS_Handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
		return ShadowNatives.await("nativeBpZalvovanSCallback", 5000);
	}

	private static JSONObject logIn() throws Exception
	{
		Object[] login = engine(2, 0, 0, null);
		assertEquals(1, login[0]);
		JSONObject json = new JSONObject((String) login[1]);
		// The cn in the reply must equal GetZalvovanCN, so login stores it in the singleton.
		assertEquals(json.getString("cn"), BpZalvovanS.GetInstance().GetZalvovanCN());
		assertTrue(json.getString("userToken").length() > 0);
		return json;
	}

	@Test
	public void signInUserFriendsAndTalkReachTheEngine() throws Exception
	{
		String cn = logIn().getString("cn");
		Object[] user = engine(9, 0, 0, null);
		assertEquals(8, user[0]);
		assertEquals(cn, new JSONObject((String) user[1]).getString("cn"));
		Object[] friends = engine(10, 0, 0, null);
		assertEquals(4, friends[0]);
		// A fresh account has an empty buddyList.
		assertEquals(0, new JSONObject((String) friends[1]).getJSONArray("buddyList").length());
		// Talk to one's own cn answers 10; talk to an unknown buddy after sign-out answers 11.
		assertEquals(10, engine(13, 0, 0, new String[] {cn, "hello"})[0]);
	}

	@Test
	public void keptSignInServesTheNextStartUntilSignOut() throws Exception
	{
		String token = logIn().getString("userToken");
		// A second launch and Init act as a restart; getting the same token back shows the sign-in
		// was kept.
		TestApp.launch();
		init();
		assertEquals(token, logIn().getString("userToken"));
		// Request 4 answers 6 and signs out, so the next login issues a different token.
		assertEquals(6, engine(4, 0, 0, null)[0]);
		assertEquals(11, engine(13, 0, 0, new String[] {"buddy", "hello"})[0]);
		assertNotEquals(token, logIn().getString("userToken"));
	}

	@Test
	public void bannerLoadsWithLocationAndSkinAndIsRemoved()
	{
		// arg1 carries the location type and arg2 the skin.
		post(11, BpZalvovanS.BPNMLOCATIONTYPE_BOTTOM_PORTRAIT, BpZalvovanS.BPNMSKIN_WHITE);
		Banner banner = find(m_Activity.getWindow().getDecorView());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		// Bottom portrait aligns the banner with its parent's bottom edge.
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(Color.WHITE, ((ColorDrawable) banner.getBackground()).getColor());
		post(12, 0, 0);
		assertNull(find(m_Activity.getWindow().getDecorView()));
	}

	/** The banner requests answer the engine nothing: post and run them. */
	private static void post(int what, int arg1, int arg2)
	{
		Natives.m_ZalvovanS_Handler.obtainMessage(what, arg1, arg2).sendToTarget();
		// Banner requests make no callback, so the looper is idled instead of awaiting one.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Banner find(View view)
	{
		// Depth-first search of the view tree; the first Banner found is returned, or null when
		// there is none.
		if (view instanceof Banner)
			return (Banner) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			Banner found = find(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void closeGameConfirmGoesHome()
	{
		BpZalvovanS.GetInstance().closeGame("Bye", "Leave?", false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Pressing OK must start an intent in the home category.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(m_Activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/** Starts the detector as a new process would, twice as the engine may ask, and runs its check. */
	private static void detect()
	{
		// Clearing the static instance acts as a new process. The two Initialize calls then check
		// that only one detector runs.
		ReflectionHelpers.setStaticField(BpZalvovanSecurity.class, "pInstance", null);
		BpZalvovanSecurity.GetInstance().Initialize("user");
		BpZalvovanSecurity.GetInstance().Initialize("user");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void securityStartsTheDetectorOnceAndForwardsOnlyCode3()
	{
		// A debuggable app alone is code 2, which the engine does not hear.
		m_Activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		detect();
		// Code 2 is not forwarded, so no security callback at all.
		assertTrue(ShadowNatives.calls("nativeBpZalvovanSecurityCallback").isEmpty());

		// A memory-editing tool alone is code 3.
		m_Activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		PackageInfo tool = new PackageInfo();
		tool.packageName = "com.cih.game_cih";
		// Installing a package under that name gives the detector a tool to find.
		shadowOf(m_Activity.getPackageManager()).installPackage(tool);
		detect();
		// One call despite two Initialize calls, carrying the hack-detected event.
		assertEquals(1, ShadowNatives.calls("nativeBpZalvovanSecurityCallback").size());
		assertEquals(BpZalvovanSecurity.BpNMSecurity_Event_HackDetected, ShadowNatives.last("nativeBpZalvovanSecurityCallback")[0]);
	}
}

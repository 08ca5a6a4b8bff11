/*
 * Drives the Facebook bridge through Natives.m_Facebook_Handler messages, as the engine would,
 * under Robolectric, and checks the event codes and data recorded for the native callbacks. setUp
 * seeds the "com.facebook.Session" preferences with user 1001 named Kim and two friends, and the
 * expected user info and friend lists follow from those values. send and press idle the main
 * looper after each message or click, so the handling is finished before an assertion reads
 * ShadowNatives. An operation needs startInit and then LogIn first, which logIn supplies. Posts
 * and requests open a dialog and end only when one of its buttons is pressed.
 */
package com.GalroRen.Facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.GalroRen.JNI.Natives;
import com.GalroRen.JNI.ShadowNatives;
import com.facebook.Session;
import com.ralnomex.ma92013tw.TestApp;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BpFacebookTest
{
	/**
	 * One shared instance serves every test, so its session state outlives a test; setUp and
	 * tearDown reset the active Session around it.
	 */
	private static final BpFacebook FB = BpFacebook.getInstance();

	@Before
	public void setUp()
	{
		// The session is process-wide; each test starts as a fresh process would.
		Session.setActiveSession(null);
		// Friend 2001 carries "installed":true and 2002 has no installed field; this decides which
		// friend lands in the non-app list and which in the app list below.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE).edit()
				.putString("user_id", "1001").putString("user_name", "Kim")
				.putString("friends", "[{\"id\":\"2001\",\"name\":\"Lee\",\"installed\":true},"
						+ "{\"id\":\"2002\",\"name\":\"Park\"}]").commit();
		// The launch comes after the preferences are written, and the native record is cleared
		// afterwards, so calls made while launching never reach lastEvent.
		TestApp.launch();
		ShadowNatives.clear();
	}

	@After
	public void tearDown()
	{
		// Clears a session left logged in by the test so it cannot leak into the next one.
		Session.setActiveSession(null);
	}

	private static void send(int what, Object obj)
	{
		// The operation code rides in what and its argument in obj; idling runs the handler and
		// anything it posts in turn.
		Natives.m_Facebook_Handler.obtainMessage(what, obj).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int lastEvent()
	{
		// args[0] is the event code; -1 stands for "no callback recorded yet", which matches no
		// event constant compared below.
		Object[] args = ShadowNatives.last("nativeBpFacebookSystemCallback");
		return args == null ? -1 : (Integer) args[0];
	}

	/** Presses a button of the dialog on screen and runs what it posted. */
	private static void press(int button)
	{
		// Only the most recent dialog is reachable, so each press acts on the dialog opened by the
		// last send.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void logIn()
	{
		// startInit must come before LogIn; logIn asserts the success event so a failed login
		// stops the test here.
		send(BpFacebook.e_BpFacebook_startInit, null);
		send(BpFacebook.e_BpFacebook_LogIn, null);
		assertEquals(BpFacebook.BpFacebookEvent_Login_Success, lastEvent());
	}

	@Test
	public void logInUserInfoFriendsAndLogOut() throws Exception
	{
		logIn();
		assertTrue(FB.isLogin());

		send(BpFacebook.e_BpFaceBook_UserInfo_Update, null);
		assertArrayEquals(new Object[] {"1001", "Kim", "https://graph.facebook.com/1001/picture"},
				ShadowNatives.last("nativeBpFacebookUserInfoGet"));
		// A reply without the name fails, and the friends below still run.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE).edit()
				.remove("user_name").commit();
		// With user_name removed the same request reports UserInfoGet_Fail.
		send(BpFacebook.e_BpFaceBook_UserInfo_Update, null);
		assertEquals(BpFacebook.BpFacebookEvent_UserInfoGet_Fail, lastEvent());

		// These updates are called directly rather than through the handler, so the looper is
		// idled by hand to deliver their callbacks.
		FB.BpFaceBook_NonAppFriends_Update();
		shadowOf(Looper.getMainLooper()).idle();
		Object[] friends = ShadowNatives.last("nativeFacebookFriend_Get");
		assertEquals(BpFacebook.BpFacebookEvent_NonAppFriendsUpdate_Success, friends[0]);
		// Only 2002, which has no installed flag, is a non-app friend; 2001 is left out, so the
		// list has length 1.
		assertEquals("2002", new JSONArray((String) friends[1]).getJSONObject(0).getString("id"));
		assertEquals(1, new JSONArray((String) friends[1]).length());

		FB.BpFaceBook_AppFriends_Update();
		shadowOf(Looper.getMainLooper()).idle();
		friends = ShadowNatives.last("nativeFacebookFriend_Get");
		assertEquals(BpFacebook.BpFacebookEvent_AppFriendsUpdate_Success, friends[0]);
		// One page holding both friends, in uid order.
		JSONArray pages = new JSONArray((String) friends[1]);
		assertEquals(1, pages.length());
		// Entry 0 has uid 2001 and entry 1 is Park (2002), both in the first and only page.
		assertEquals(2001L, pages.getJSONArray(0).getJSONObject(0).getLong("uid"));
		assertEquals("Park", pages.getJSONArray(0).getJSONObject(1).getString("name"));

		send(BpFacebook.e_BpFacebook_LogOut, null);
		assertEquals(BpFacebook.BpFacebookEvent_Logout_Success, lastEvent());
		assertFalse(FB.isLogin());
	}

	@Test
	public void postsAndRequestsReportWhatTheirDialogsEndWith()
	{
		logIn();
		// Each row is an operation code and its argument: none, a friend id, a five-string array,
		// and the same five strings with friend id 2001 appended as a sixth.
		Object[][] posts = {
				{BpFacebook.e_BpFacebook_PostWall, null},
				{BpFacebook.e_BpFacebook_PostWallToFriend, "2001"},
				{BpFacebook.e_BpFacebook_PostWallWithMessage, new String[] {"n", "c", "d", "http://i", "http://l"}},
				{BpFacebook.e_BpFacebook_PostWallToFriendWithMessage, new String[] {"n", "c", "d", "http://i", "http://l", "2001"}}};
		for (Object[] post : posts)
		{
			// Clearing per post makes lastEvent reflect only this post's dialog result.
			ShadowNatives.clear();
			send((Integer) post[0], post[1]);
			press(AlertDialog.BUTTON_POSITIVE);
			assertEquals(BpFacebook.BpFacebookEvent_Post_Success, lastEvent());
		}

		// The request message is set first as a two-string array, and both requests below use it.
		send(BpFacebook.e_BpFacebook_Request_Message_Set, new String[] {"Gift", "Play with me"});
		// The ids arrive comma-separated: "2001,2002" counts as 2 friends in
		// LastRequestFriendNumber_Get.
		send(BpFacebook.e_BpFacebook_Request_Friend, "2001,2002");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(BpFacebook.BpFacebookEvent_Request_Success, lastEvent());
		assertEquals(2, FB.LastRequestFriendNumber_Get());
		// The count follows the ids sent, not the operation: one id gives 1.
		send(BpFacebook.e_BpFacebook_Request_Friends, "2002");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(BpFacebook.BpFacebookEvent_Request_Success, lastEvent());
		assertEquals(1, FB.LastRequestFriendNumber_Get());

		// While a post dialog is open, a second operation fails at once; closing the dialog fails the post.
		send(BpFacebook.e_BpFacebook_PostWall, null);
		// This request is sent while the PostWall dialog is still open.
		send(BpFacebook.e_BpFaceBook_UserInfo_Update, null);
		assertEquals(BpFacebook.BpFacebookEvent_UserInfoGet_Fail, lastEvent());
		// The failed request never reaches the user-info callback.
		assertNull(ShadowNatives.last("nativeBpFacebookUserInfoGet"));
		// The negative button ends the open post as Post_Fail.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(BpFacebook.BpFacebookEvent_Post_Fail, lastEvent());
	}

	@Test
	public void keptTokenLogsInAgainAndClosedSessionRequestsFail()
	{
		logIn();
		// The app starts again: Initialize finds the kept token.
		Session.setActiveSession(null);
		// Starting again with the preferences still holding the token restores the login.
		send(BpFacebook.e_BpFacebook_startInit, null);
		// isLogin is already true after startInit alone, before any LogIn is sent.
		assertTrue(FB.isLogin());
		// Clearing here makes the success event below come from this LogIn and not the earlier
		// one.
		ShadowNatives.clear();
		send(BpFacebook.e_BpFacebook_LogIn, null);
		assertEquals(BpFacebook.BpFacebookEvent_Login_Success, lastEvent());

		send(BpFacebook.e_BpFacebook_LogOut, null);
		assertEquals(BpFacebook.BpFacebookEvent_Logout_Success, lastEvent());
		// After log-out, requests and user info fail at once, with no dialog to press.
		send(BpFacebook.e_BpFacebook_Request_Friend, "2001");
		assertEquals(BpFacebook.BpFacebookEvent_Request_Fail, lastEvent());
		send(BpFacebook.e_BpFaceBook_UserInfo_Update, null);
		assertEquals(BpFacebook.BpFacebookEvent_UserInfoGet_Fail, lastEvent());

		// After log-out the token is gone: a new start holds no session to restore.
		Session.setActiveSession(null);
		// A start after log-out finds nothing to restore, so isLogin stays false.
		send(BpFacebook.e_BpFacebook_startInit, null);
		assertFalse(FB.isLogin());
	}
}

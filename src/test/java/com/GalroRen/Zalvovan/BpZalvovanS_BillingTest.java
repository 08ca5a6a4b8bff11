/*
 * Runs whole in-app purchases against a local BillingServer, with the store's static paid flag set
 * per test through reflection. Each purchase calls SetInfo with the server's regist, verify and
 * consume URLs, sends code 5 and expects 17. It then sends code 6 and waits for the closing
 * callback. The server's list of received paths shows how far each flow got.
 */
package com.GalroRen.Zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.GalroRen.JNI.Natives;
import com.GalroRen.JNI.ShadowNatives;
import com.ralnomex.ma92013tw.TestApp;

import java.lang.reflect.Field;
import java.util.Arrays;

import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.network.BillingServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's SetInfo, then Handler code 5 (init) and code 6 (purchase). */
@RunWith(RobolectricTestRunner.class)
public class BpZalvovanS_BillingTest
{
	/**
	 * Started before each launch so its URLs answer when SetInfo uses them; stopped after each
	 * test.
	 */
	private BillingServer server;

	@Before
	public void setUp() throws Exception
	{
		server = BillingServer.start();
		TestApp.launch();
	}

	@After
	public void tearDown() throws Exception
	{
		// The flag is static, so it is reset after every test to keep a paid run from leaking into
		// the next.
		storePaid(false);
		server.stop();
	}

	/** The store stand-in answers unpaid; only a test may turn that. */
	private static void storePaid(boolean paid) throws Exception
	{
		Field field = IAP.class.getDeclaredField("paid");
		field.setAccessible(true);
		// The target is null because the field is static.
		field.setBoolean(null, paid);
	}

	/** SetInfo, code 5 (Google Play) which must report 17, then code 6 for user seq 42; returns the purchase's end. */
	private Object[] purchase(String registPath)
	{
		BpZalvovanS_Billing.GetInstance().SetInfo(server.url(registPath), server.url("/verify"), server.url("/consume"), "key");
		Message init = Message.obtain(Natives.m_ZalvovanS_Handler, 5);
		// arg1 0 selects the store that the purchase helper's comment names.
		init.arg1 = 0;
		init.sendToTarget();
		Object[] ready = ShadowNatives.await("nativeBpZalvovanSCallback", 5000);
		assertNotNull(ready);
		assertEquals(17, ready[0]);
		ShadowNatives.clear();
		// The strings are user seq, user id, item id and friend id; the seq "42" returns as the
		// int UserSeq.
		Message.obtain(Natives.m_ZalvovanS_Handler, 6, new String[] {"42", "user-1", "gem_100", "friend-7"}).sendToTarget();
		// A longer wait, since a paid purchase makes up to three HTTP calls.
		Object[] end = ShadowNatives.await("nativeBpZalvovanSCallback", 10000);
		assertNotNull(end);
		return end;
	}

	@Test
	public void unpaidPurchaseRegistersThenEndsIn15WithTheStoreMessage()
	{
		Object[] end = purchase("/regist");

		assertEquals(15, end[0]);
		assertNotNull(end[1]);
		assertEquals(Arrays.asList("/regist"), server.received());
		// An unpaid purchase stops after regist and never sets a purchase result.
		assertNull(ShadowNatives.last("nativeZalvovanSPurchaseResultSet"));
	}

	@Test
	public void paidPurchaseIsVerifiedConsumedAndReports14WithGameData() throws Exception
	{
		storePaid(true);
		Object[] end = purchase("/regist");

		assertEquals(14, end[0]);
		assertEquals(Arrays.asList("/regist", "/verify", "/consume"), server.received());
		JSONObject gameData = new JSONObject((String) ShadowNatives.last("nativeZalvovanSPurchaseResultSet")[0]);
		assertEquals(42, gameData.getInt("UserSeq"));
		assertEquals("friend-7", gameData.getString("FrndKakaoID"));
		assertEquals("gem_100", gameData.getJSONArray("Items").getJSONObject(0).getString("ItemId"));
	}

	@Test
	public void unparsableServerReplyReports15()
	{
		Object[] end = purchase("/no-such-path");

		assertEquals(15, end[0]);
		assertNull(end[1]);
		// The unserved path is still requested once. Its reply cannot be parsed, so the end code
		// is 15 with no message.
		assertEquals(Arrays.asList("/no-such-path"), server.received());
	}
}

/*
 * Checks Network's register, multi-confirm, consume and verify sends against BillingServer on a
 * free loopback port. Each callback pushes its answer's fields onto a queue that the test reads.
 * The main test chains the sends: registering gives a transaction id, multi-confirm verifies it,
 * consume then consumes it, and a later verify reports it as consumed. An unparsable body and null
 * callbacks are checked in separate tests.
 */
package net.zalvovan.m.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Network's four public sends against the billing-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest
{
	private BillingServer server;
	private final Network network = new Network("key");
	/**
	 * Lets the test thread wait for each callback's fields, in the order they arrive.
	 */
	private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();

	@Before
	public void setUp() throws Exception
	{
		server = BillingServer.start();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private Object[] next() throws InterruptedException
	{
		// Waits at most 5 seconds, so a callback that never comes fails the test instead of
		// hanging it.
		Object[] answer = answers.poll(5, TimeUnit.SECONDS);
		assertTrue("no callback", answer != null);
		return answer;
	}

	@Test
	public void eachSendReachesItsCallback() throws Exception
	{
		assertTrue(network.sendRegist(server.url("/regist"), "{\"UserSeq\":7,\"ItemId\":\"gem\"}", "gem",
				(code, tid, item, raw) -> answers.add(new Object[] {code, tid, item})));
		Object[] regist = next();
		// The id comes from the server's own counter, so it is read from the answer before the
		// whole array is compared.
		long tid = (Long) regist[1];
		assertArrayEquals(new Object[] {0, tid, "gem"}, regist);

		String purchases = "{\"UserSeq\":7,\"Purchases\":[{\"productId\":\"gem\",\"transactionId\":" + tid + "}]}";
		assertTrue(network.sendMultiConfirm(server.url("/verify"), purchases, (code, results) ->
				answers.add(new Object[] {code, results.size(), results.get(0).result, results.get(0).transactionId})));
		// Code 0, one result, result 0 (registered for user 7 and product gem, not yet consumed)
		// and the same id.
		assertArrayEquals(new Object[] {0, 1, 0, tid}, next());

		assertTrue(network.sendConsume(server.url("/consume"), "{\"transactionIds\":[{\"transactionId\":\"" + tid + "\"}]}",
				(code, result) -> answers.add(new Object[] {code, result.result, result.transactionId})));
		assertArrayEquals(new Object[] {0, 0, tid}, next());

		// Verifying a consumed transaction again is accepted with result 2.
		assertTrue(network.sendVerify(server.url("/verify"), tid, purchases,
				(code, result) -> answers.add(new Object[] {code, result.result, result.transactionId})));
		assertArrayEquals(new Object[] {0, 2, tid}, next());
	}

	@Test
	public void unparsableReplyGivesMinus999WithTheKnownTransactionId() throws Exception
	{
		network.sendVerify(server.url("/verify"), 55, "not json",
				(code, result) -> answers.add(new Object[] {code, result.result, result.transactionId}));
		// The server answers "not json" with status 400 and plain text; the callback still gets
		// the id 55 passed in, as a long.
		assertArrayEquals(new Object[] {-999, -999, 55L}, next());
	}

	@Test
	public void nullCallbackReturnsFalseAndSendsNothing() throws Exception
	{
		assertFalse(network.sendRegist(server.url("/regist"), "{}", "gem", null));
		assertFalse(network.sendVerify(server.url("/verify"), 1, "{}", null));
		assertFalse(network.sendConsume(server.url("/consume"), "{}", null));
		assertFalse(network.sendMultiConfirm(server.url("/verify"), "{}", null));
		// Gives any request that had been sent time to reach the server before its list is
		// checked.
		Thread.sleep(200);
		assertTrue(server.received().isEmpty());
	}
}

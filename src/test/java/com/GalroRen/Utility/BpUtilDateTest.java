/*
 * Checks that getLocalTimeZone returns the default zone's offset in seconds, positive east of UTC,
 * restoring the caller's default zone afterwards.
 */
package com.GalroRen.Utility;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BpUtilDateTest
{
	@Test
	public void offsetIsInSecondsEastOfUtc()
	{
		TimeZone zone = TimeZone.getDefault();
		try
		{
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
			assertEquals(8 * 3600, BpUtilDate.getLocalTimeZone());
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
			// West offsets keep their sign and half hours count: -(3·3600 + 1800) = -12600.
			assertEquals(-(3 * 3600 + 1800), BpUtilDate.getLocalTimeZone());
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}
}

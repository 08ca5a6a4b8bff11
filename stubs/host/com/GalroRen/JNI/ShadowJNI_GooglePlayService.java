package com.GalroRen.JNI;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine's side of JNI_GooglePlayService (a host program, not rebuilt): a
 * Robolectric shadow that records each nativeBpGooglePlayServiceSystemCallback as {code, flag,
 * value} and prints it as "engine: ...", as ShadowNatives does for Natives.
 */
@Implements(JNI_GooglePlayService.class)
public class ShadowJNI_GooglePlayService
{
	private static final List<Object[]> CALLBACKS = new ArrayList<Object[]>();

	@Implementation
	protected static void nativeBpGooglePlayServiceSystemCallback(int nCode, boolean bFlag, String sValue)
	{
		synchronized (CALLBACKS)
		{
			CALLBACKS.add(new Object[] { nCode, bFlag, sValue });
		}
		if (!ShadowNatives.quiet) System.out.println("engine: nativeBpGooglePlayServiceSystemCallback(" + nCode + ", " + bFlag + ", " + sValue + ")");
	}

	/** The callbacks received, oldest first. */
	public static List<Object[]> callbacks()
	{
		synchronized (CALLBACKS)
		{
			return new ArrayList<Object[]>(CALLBACKS);
		}
	}

	public static void clear()
	{
		synchronized (CALLBACKS)
		{
			CALLBACKS.clear();
		}
	}
}

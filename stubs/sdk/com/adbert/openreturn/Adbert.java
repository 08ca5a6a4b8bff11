// Stand-in for the Adbert ad SDK's open-return call: counts the app's opens (after sign-in) for
// the game and apply IDs, with the time of the first one, on the device, for the open report the
// real SDK sends (there is no Adbert server here).
package com.adbert.openreturn;

import android.content.Context;
import android.content.SharedPreferences;

public class Adbert
{
	public static void openReturn(Context context, String gameId, String applyId)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.adbert.openreturn", Context.MODE_PRIVATE);
		String key = gameId + "/" + applyId;
		prefs.edit()
			.putInt(key + ".opens", prefs.getInt(key + ".opens", 0) + 1)
			.putLong(key + ".first", prefs.getLong(key + ".first", System.currentTimeMillis()))
			.apply();
	}
}

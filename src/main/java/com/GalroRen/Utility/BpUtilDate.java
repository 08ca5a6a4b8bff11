/*
 * Reports the current local time zone offset and the Unix epoch base year.
 */
package com.GalroRen.Utility;

import com.BPApp.MainActivity.MainActivity;

import java.util.Date;
import java.util.GregorianCalendar;

public class BpUtilDate {
	public static final int BpTime_Since_Year_Android = 1970;
	
	BpUtilDate () {
		
	}

	public static int  getLocalTimeZone() {
			
		GregorianCalendar gcalendar = new GregorianCalendar();
		Date localdate = gcalendar.getTime();
		// getTimezoneOffset gives minutes west of UTC for now, so UTC+9 gives -540, which becomes
		// 32400 seconds east.
		int nLocalTimeZoneOffset = (-localdate.getTimezoneOffset())*60;
		MainActivity.JAVALOG("Local Time Zone Offset :" + nLocalTimeZoneOffset);
		
		return nLocalTimeZoneOffset;
	}
	
	public static int getAndroidSinceYear() {
		return BpTime_Since_Year_Android;
	}
	
}

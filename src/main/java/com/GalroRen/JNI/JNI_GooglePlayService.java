/*
 * Bridges to Google Play Games features: each private static method forwards one request, such as
 * sign-in, an achievement or a leaderboard action, to the BpGooglePlayService singleton and
 * returns what it returns. Being private, these methods cannot be called from other Java classes,
 * though JNI can still invoke them. The class also declares one native method that takes a code, a
 * flag and a string.
 */
package com.GalroRen.JNI;

import com.GalroRen.GooglePlayService.BpGooglePlayService;

public   class JNI_GooglePlayService 
{

	private static void BpGooglePlayService_RequestLogin()
	{
		BpGooglePlayService.GetInstance().Request_Login();
	}
	private static void BpGooglePlayService_Logout()
	{
		BpGooglePlayService.GetInstance().Request_Logout();
	}
	
	private static boolean BpGooglePlayService_IsLogin()
	{
		// Reports the singleton's isSignedIn state.
		return BpGooglePlayService.GetInstance().isSignedIn();
	}
	
	private static void BpGooglePlayService_Request_onShowAchievements()
	{
		BpGooglePlayService.GetInstance().Request_onShowAchievements();
	}
	
	private static void BpGooglePlayService_Request_onShowLeaderboards()
	{
		BpGooglePlayService.GetInstance().Request_onShowLeaderboards();
	}
	
    private static void BpGooglePlayService_Achievement_Unlock(String sAchivement_ID)
    {
    	BpGooglePlayService.GetInstance().Achievement_Unlock(sAchivement_ID);
    }
    
    private static void BpGooglePlayService_Achievement_increment(String sAchivement_ID, int nProgress)
    {
    	// The progress count is passed on unchanged; its meaning is up to BpGooglePlayService.
    	BpGooglePlayService.GetInstance().Achievement_increment(sAchivement_ID,nProgress);
    }
    
    private static void BpGooglePlayService_Leaderboard_SubmitScore(String sLeaderboard_ID, int nScore)
    {
    	BpGooglePlayService.GetInstance().Leaderboard_SubmitScore(sLeaderboard_ID,nScore);
    }
    
	private static void BpGooglePlayService_Request_AchievementsInfo()
	{
		BpGooglePlayService.GetInstance().Request_AchievementsInfo();
	}
	
	private static void BpGooglePlayService_Request_LeaderboardsInfo()
	{
		BpGooglePlayService.GetInstance().Request_LeaderboardsInfo();
	}
	
	/**
	 * Implemented in the loaded native library; calling it before that library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native void nativeBpGooglePlayServiceSystemCallback(int nCode, boolean bFlag, String sValue);
}

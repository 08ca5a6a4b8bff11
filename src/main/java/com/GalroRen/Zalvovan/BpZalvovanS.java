/*
 * Bridges the native game to a mobile platform SDK for init, sign-in, sign-out, profile, buddy
 * list, messaging and banners, through one lazily created shared instance. Each request records a
 * state code, calls the SDK with a listener, and the listener hops to the UI thread to read the
 * Result. The outcome then goes through processCallback, which resets the state to none and queues
 * a native callback with an event code and an optional JSON string onto the GL thread of
 * ViewGLSurface. That view must therefore exist before any SDK result arrives.
 */
package com.GalroRen.Zalvovan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.widget.RelativeLayout;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.GalroRen.NDKRender.ViewGLSurface;
import com.adbert.openreturn.Adbert;

import net.zalvovan.m.platform.api.Banner;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.BuddyListListener;
import net.zalvovan.m.platform.api.listener.InitializeListener;
import net.zalvovan.m.platform.api.listener.SendMessageListener;
import net.zalvovan.m.platform.api.listener.SignInListener;
import net.zalvovan.m.platform.api.listener.SignOutListener;
import net.zalvovan.m.platform.api.listener.UserListener;
import net.zalvovan.m.platform.api.model.BuddyList;
import net.zalvovan.m.platform.api.model.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class BpZalvovanS {
	String m_strZalvovanCN;
	
	String m_strGameCode;
	
	private static BpZalvovanS m_BpZalvovanS = null;
	
	public static BpZalvovanS GetInstance()
	{
		if(m_BpZalvovanS == null)
			m_BpZalvovanS = new BpZalvovanS();
		return m_BpZalvovanS;
	}
	
	public String GetGameCode()
	{
		return m_strGameCode;
	}
	
	public String GetZalvovanCN()
	{
		return m_strZalvovanCN;
	}
	
	/**
	 * Holds the request in progress, such as a persisted sign-in attempt; processCallback resets
	 * it to none, so it is meaningful only between a request and its result.
	 */
	public int m_eState = eBPNETMARBLES_STATE_NONE;
	
	public static final int eBPNETMARBLES_STATE_NONE					= -1;
	public static final int eBPNETMARBLES_STATE_INIT					= 0;
	public static final int eBPNETMARBLES_STATE_PERSISTEDSIGNIN		    = 1;
	public static final int eBPNETMARBLES_STATE_SIGNIN				    = 2;
	public static final int eBPNETMARBLES_STATE_SIGNIN_AUTHTOKEN		= 3;
	public static final int eBPNETMARBLES_STATE_SIGNOUT				    = 4;
	public static final int eBPNETMARBLES_STATE_BILLING_INIT			= 5;
	public static final int eBPNETMARBLES_STATE_BILLING_PURCHASE		= 6;
	public static final int eBPNETMARBLES_STATE_RequestProfile		    = 9;
	public static final int eBPNETMARBLES_STATE_RequestFriendList	    = 10;
	public static final int eBPNETMARBLES_STATE_LoadBanner			    = 11;
	public static final int eBPNETMARBLES_STATE_RemoveBanner			= 12;
	public static final int eBPNETMARBLES_STATE_SendTalk				= 13;
	
	/**
	 * Event codes passed to the native callback as its first argument; success, failure and cancel
	 * of each request get distinct values.
	 */
	public static final int BpZalvovanSEvent_Login_Success			= 1;
	public static final int BpZalvovanSEvent_Login_Fail				= 2;
	public static final int BpZalvovanSEvent_Login_Cancel			= 3;
	public static final int BpZalvovanSEvent_FriendInfo_Success	= 4;
	public static final int BpZalvovanSEvent_FriendInfo_Fail		= 5;
	public static final int BpZalvovanSEvent_Logout_Success		= 6;
	public static final int BpZalvovanSEvent_Logout_Fail			= 7;
	public static final int BpZalvovanSEvent_UserInfoGet_Success	= 8;
	public static final int BpZalvovanSEvent_UserInfoGet_Fail		= 9;
	public static final int BpZalvovanSEvent_SendTalk_Success		= 10;
	public static final int BpZalvovanSEvent_SendTalk_Fail			= 11;
	public static final int BpZalvovanSEvent_Init_Success			= 12;
	public static final int BpZalvovanSEvent_Init_Fail				= 13;
	public static final int BpZalvovanSEvent_Purchase_Success		= 14;
	public static final int BpZalvovanSEvent_Purchase_Fail			= 15;
	public static final int BpZalvovanSEvent_Purchase_Cancel		= 16;
	public static final int BpZalvovanSEvent_Purchase_Ready		= 17;
	
	public static final int BpZalvovanS_Fail						= 0;
	
	private RelativeLayout 	m_BannerLayout = null;
	private Banner		  	m_banner = null;
	
	public static final int BPNMLOCATIONTYPE_TOP_LANDSCAPE			=0;
	public static final int BPNMLOCATIONTYPE_TOP_PORTRAIT			=1;
	public static final int BPNMLOCATIONTYPE_BOTTOM_LANDSCAPE		=2;
	public static final int BPNMLOCATIONTYPE_BOTTOM_PORTRAIT		=3;
	
	public static final int BPNMSKIN_BLACK							=0;
	public static final int BPNMSKIN_WHITE							=1;
	
	SignInListener persistedSignInListener;
	SignInListener signInListener;
	SignOutListener signOutListener;
	
	
	/**
	 * Set to true after a sign-in that reports response 0, and set back to false after a
	 * successful sign-out.
	 */
	boolean isSignIn = false;
	
	/**
	 * The native side is always called on the rendering thread through queueEvent, never directly
	 * from the UI thread or an SDK thread.
	 */
	private void processCallback(final int state, final String data) 
	{	
		m_eState = eBPNETMARBLES_STATE_NONE;
		ViewGLSurface.GetInstance().queueEvent(new Runnable() 
		{ 
			// Called on the rendering thread
			public void run() 
			{
				Natives.nativeBpZalvovanSCallback(state,data);
			}
		});
	}
	
	/**
	 * The parse and the SDK initialize run on the UI thread; the result arrives later through the
	 * listener and becomes Init_Success or Init_Fail.
	 */
	public void Init()
	{
		MainActivity.GetInstance().runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					m_eState = eBPNETMARBLES_STATE_INIT;
					
					XmlResourceParser xmlParser = MainActivity.GetInstance().getResources().getXml( MainActivity.GetResID("configuration", "xml") );
					
					if(xmlParser != null)
					{
						int eventType = xmlParser.getEventType();
						String tagName = null;
						
						// The label lets the gameCode case leave the whole parse loop, not just
						// the switch, once the code has been read.
						STAGE:
						while( XmlPullParser.END_DOCUMENT != eventType )
						{
							switch( eventType )
							{
								case XmlPullParser.START_TAG:
									tagName = xmlParser.getName();
									
									break;
									
								// tagName keeps the most recent start tag, so the first text
								// inside a gameCode element is the value taken.
								case XmlPullParser.TEXT:
	
									if ( tagName.equals( "gameCode" ) ) 
									{
										m_strGameCode = xmlParser.getText();
										
										break STAGE;
									}
									
									break;
									
								default:
									break;
							}
							
							eventType = xmlParser.next(); 
						}
						// Reached only when the parser was not null, so the parser is closed
						// whether the loop ended at the document end or at the break.
						xmlParser.close();
					}
					
					// Runs whether or not a game code was found; the code is stored for
					// GetGameCode and is not passed here.
					MobilePlatform.initialize( 
							MainActivity.GetInstance(), 
							new InitializeListener()
					{	
						@Override
						public void onInitialized(final Result result) 
						{
							MainActivity.GetInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if ( result.isSuccess() ) 
									{
										processCallback(BpZalvovanSEvent_Init_Success, null);
									}
									else
									{
										processCallback(BpZalvovanSEvent_Init_Fail, null);
									}
									
								}
							});
						}
					});
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Tries a persisted sign-in first with the same listener, which falls back to an interactive
	 * sign-in if that attempt fails.
	 */
	public void LogIn()
	{		
		signInListener = new SignInListener()
		{
			@Override
			public void onSignIn( final Result result, final String userKey )
			{
				MainActivity.GetInstance().runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						if(result.getResponse() == 0)
						{
							// The user key is kept for GetZalvovanCN and also sent to the native
							// side as "cn" next to the platform user token, for example
							// {"cn":key,"userToken":token}.
							m_strZalvovanCN = userKey;
							
							String userToken = MobilePlatform.getUserToken();
							
							JSONObject serverData = new JSONObject();
							try 
							{
								serverData.put("cn", userKey);
								serverData.put("userToken", userToken);
								
								Adbert_SDK();
																
								processCallback(BpZalvovanSEvent_Login_Success, serverData.toString());
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
							}
							
							isSignIn = true;
						}
						else
						{
							// This response code is reported as Login_Cancel and does not trigger
							// the fallback sign-in.
							if(69635 == result.getResponse())
							{
								// 유저 취소 로그인 진행.
								processCallback(BpZalvovanSEvent_Login_Cancel, null);
							}
							else
							{
								// Persisted sign-in failed: fall back to Facebook sign-in
								if ( m_eState == eBPNETMARBLES_STATE_PERSISTEDSIGNIN ) 
								{
									// Moving the state off PERSISTEDSIGNIN before retrying makes a
									// second failure reach the Login_Fail branch instead of
									// retrying again.
									m_eState = eBPNETMARBLES_STATE_SIGNIN;
									
									MobilePlatform.signIn("facebook", MainActivity.GetInstance(), signInListener);
								}
								else
								{
									processCallback(BpZalvovanSEvent_Login_Fail, null);
								}
							}
						}
					}
				});
			}
		};
		
		// Set before the call so a failing result can tell that it came from the persisted
		// attempt.
		m_eState = eBPNETMARBLES_STATE_PERSISTEDSIGNIN;
		
		MobilePlatform.persistedSignIn( MainActivity.GetInstance(), signInListener );
	}
	
	/**
	 * Success is judged by response 0 and only then is isSignIn cleared; the End log marks the
	 * return of signOut, not the arrival of its result.
	 */
	public void LogOut()
	{
		MainActivity.JAVALOG("[BpZalvovanS] LogOut Start");

		m_eState = eBPNETMARBLES_STATE_SIGNOUT;
		
		signOutListener = new SignOutListener() 
		{
			@Override
			public void onSignOut(final Result result) {
				MainActivity.GetInstance().runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						if(result.getResponse() == 0)
						{
							isSignIn = false;
							
							processCallback(BpZalvovanSEvent_Logout_Success, null );
						}
						else
						{
							processCallback(BpZalvovanSEvent_Logout_Fail, null );
						}
					}
				});
			}
		};
		
		MobilePlatform.signOut(MainActivity.GetInstance(),signOutListener);
		MainActivity.JAVALOG("[BpZalvovanS] LogOut End");
	}
	
	/**
	 * On response 0 the User is serialized with toJSONObject and its string sent with
	 * UserInfoGet_Success; if serialization throws, the exception is printed and no event is sent.
	 */
	public void Get_User_Info()
	{
		MainActivity.JAVALOG("[BpZalvovanS] Get_User_Info Start");

		m_eState = eBPNETMARBLES_STATE_RequestProfile;
		
		MobilePlatform.getUser(MainActivity.GetInstance(), new UserListener() 
		{
			@Override
			public void onReceiveUser(final Result result, final User user) {
				MainActivity.GetInstance().runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						if( result.getResponse() == 0 ) 
						{
							try 
							{
								processCallback(BpZalvovanSEvent_UserInfoGet_Success, user.toJSONObject().toString());
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
							}
						}
						else 
						{
							processCallback(BpZalvovanSEvent_UserInfoGet_Fail, null );
						}
					}
				});
			}
		});
		MainActivity.JAVALOG("[BpZalvovanS] Get_User_Info End");
	}
	
	/**
	 * Same pattern as Get_User_Info, with the BuddyList serialized to JSON for FriendInfo_Success
	 * and FriendInfo_Fail sent for any nonzero response.
	 */
	public void Get_Friend_Info()
	{
		MainActivity.JAVALOG("[BpZalvovanS] Get_Friend_Info Start");
		m_eState = eBPNETMARBLES_STATE_RequestFriendList;
		
		MobilePlatform.getBuddyList( MainActivity.GetInstance(), new BuddyListListener()
		{
			@Override
			public void onReceiveBuddyList(final Result result, final BuddyList buddyList) {
				MainActivity.GetInstance().runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						if(result.getResponse() == 0)
						{
							try 
							{
								processCallback(BpZalvovanSEvent_FriendInfo_Success, buddyList.toJSONObject().toString() );
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
							}
						}
						else
						{
							processCallback(BpZalvovanSEvent_FriendInfo_Fail, null );
						}
					}
				});
			}
		});
		MainActivity.JAVALOG("[BpZalvovanS] Get_Friend_Info End");
	}
	
	/**
	 * Unlike the other requests, success here is read from Result.isSuccess rather than from
	 * response 0.
	 */
	public void SendTalk(String buddyCn, String message)
	{
		MainActivity.JAVALOG("[BpZalvovanS] SendTalk Start");
		m_eState = eBPNETMARBLES_STATE_SendTalk;
		
		MobilePlatform.sendMessage( buddyCn, message, new SendMessageListener()
		{
			@Override
			public void onSend( final Result result ) 
			{
				MainActivity.GetInstance().runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						if( result.isSuccess() )
						{
							processCallback(BpZalvovanSEvent_SendTalk_Success, null);
						}
						else
						{
							processCallback(BpZalvovanSEvent_SendTalk_Fail, null);
						}
					}
				});
			}
		}, null);
		MainActivity.JAVALOG("[BpZalvovanS] SendTalk End");
	}

	/**
	 * These lifecycle methods pass the application context, not the activity, to the SDK;
	 * ActivityResult passes its arguments through unchanged.
	 */
	public void onResume()
	{
		MobilePlatform.onResume(MainActivity.GetInstance().getApplicationContext());
	}
	
	public void onPause()
	{
		MobilePlatform.onPause(MainActivity.GetInstance().getApplicationContext());
	}
		
	public void onStop()
	{
		MobilePlatform.onStop(MainActivity.GetInstance().getApplicationContext());
	}
	
	public void onDestroy()
	{
		MobilePlatform.destroy(MainActivity.GetInstance().getApplicationContext());
	}
	
	public void ActivityResult(Activity a_Activity, int requestCode, int resultCode, Intent data) 
	{
		MobilePlatform.onActivityResult( a_Activity, requestCode, resultCode, data );
	}
	
	/**
	 * The dialog has a single confirm button whose label comes from the "confirm" string resource;
	 * cancelable decides whether it can be dismissed without pressing it.
	 */
	public void closeGame(String a_title, String a_Message, boolean cancelable)
	{
		final Activity activity = MainActivity.GetInstance();
		final Dialog dialog = new AlertDialog.Builder(activity)
		.setTitle( a_title )
		.setMessage( a_Message )
		.setCancelable( cancelable )
		.setPositiveButton( MainActivity.GetResString("confirm","string"), 
		new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss();
				// The home screen is brought up first and then the process kills itself, so
				// pressing the button always ends the app.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				activity.startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} ).create();
		dialog.show();
	}
	
	//--------------------------------------------------------------------
	//Banner
	//--------------------------------------------------------------------
	public void LoadBanner(int BannerLocationType, int BannerSkinType)
	{
		MainActivity.JAVALOG("[BpZalvovanS] LoadBanner");
		m_BannerLayout = new RelativeLayout(MainActivity.GetInstance());
		m_banner = new Banner(MainActivity.GetInstance());
		m_BannerLayout.addView(m_banner);
		MainActivity.GetInstance().addContentView(m_BannerLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		SetBannerLocationType(BannerLocationType);
		SetBannerSkinType(BannerSkinType);
	}
	
	/**
	 * Each step checks for null, so calling this again, or before any banner was loaded, does
	 * nothing beyond the log line.
	 */
	public void RemoveBanner()
	{
		MainActivity.JAVALOG("[BpZalvovanS] removeBanner");
		
		if (m_banner != null)
			m_banner.close();
		
		m_banner = null;
		
		if (m_BannerLayout != null)
		{
			m_BannerLayout.removeAllViewsInLayout();
			m_BannerLayout.removeAllViews();
		}
		
		m_BannerLayout = null;
	}
	
	/**
	 * Maps the location constants one to one onto Banner.Type; any other value leaves the banner's
	 * type unchanged.
	 */
	public void SetBannerLocationType(int BannerLocationType)
	{
		switch(BannerLocationType)
		{
			case BPNMLOCATIONTYPE_TOP_LANDSCAPE:
				m_banner.setType(Banner.Type.TOP_LANDSCAPE);
				break;
			case BPNMLOCATIONTYPE_TOP_PORTRAIT:
				m_banner.setType(Banner.Type.TOP_PORTRAIT);
				break;
			case BPNMLOCATIONTYPE_BOTTOM_LANDSCAPE:
				m_banner.setType(Banner.Type.BOTTOM_LANDSCAPE);
				break;
			case BPNMLOCATIONTYPE_BOTTOM_PORTRAIT:
				m_banner.setType(Banner.Type.BOTTOM_PORTRAIT);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Maps the skin constants onto Banner.DefaultImage; values other than 0 and 1 are ignored.
	 */
	public void SetBannerSkinType(int BannerSkinType)
	{
		switch(BannerSkinType)
		{
			case BPNMSKIN_BLACK:
				m_banner.setDefaultImage(Banner.DefaultImage.BLACK);
				break;
			case BPNMSKIN_WHITE:
				m_banner.setDefaultImage(Banner.DefaultImage.WHITE);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Called from the sign-in success path; the two identifiers are read from string resources at
	 * call time.
	 */
	private void Adbert_SDK()
	{
		Adbert.openReturn(
				MainActivity.GetInstance(), 
				MainActivity.GetResString("ADBERT_GameID", "string"),
				MainActivity.GetResString("ADBERT_ApplyID", "string"));
	}
}

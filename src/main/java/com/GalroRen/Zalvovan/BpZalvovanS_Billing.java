/*
 * Runs an in-app purchase through a store billing SDK and a payment server, and reports each
 * outcome to native code. SetInfo must come before Billing_Init, because the Network object is
 * built with the stored encryption key, and Billing_Init must come before Billing_Purchase. A
 * purchase is registered with the server, then bought in the store, then verified by the server,
 * then consumed in the store, then confirmed consumed by the server. Each step is started from the
 * previous step's listener or callback. The listeners share the user fields, purchaseTID and
 * purchasedItems, and every result reaches native code through processCallback.
 */
package com.GalroRen.Zalvovan;

import android.util.Log;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.GalroRen.NDKRender.ViewGLSurface;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.StoreType;
import net.zalvovan.m.network.IAPConsts;
import net.zalvovan.m.network.Network;
import net.zalvovan.m.network.callback.OnConfirmCallback;
import net.zalvovan.m.network.callback.OnConsumeCallback;
import net.zalvovan.m.network.callback.OnRegistCallback;
import net.zalvovan.m.network.data.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpZalvovanS_Billing extends IAPConsts
{
	/**
	 * Indexed by m_eMarketType, so the order must match the E_ constants 0, 1 and 2; any other
	 * market type throws ArrayIndexOutOfBoundsException when sendRegist or sendVerify builds its
	 * request.
	 */
	public static final String[] NETMARBLES_HTTPSEND_VALUE_STORETYPE = 
	{
		"googleplay",
		"cayenne",
		"fet"
	};
	
	private final int E_NETMARBLES_MARKET_TYPE_GOOGLE_PLAY = 0;
	private final int E_NETMARBLES_MARKET_TYPE_CAYENNE = 1;
	private final int E_NETMARBLES_MARKET_TYPE_FAREASTONE = 2;
	
	private final String TAG = "Zalvovan Raven Billing";
	
	/**
	 * Created lazily on the first GetInstance call and kept for the life of the process.
	 */
	private static BpZalvovanS_Billing m_Instance = null;
	
	
	/**
	 * Static, and read only when Billing_Init constructs the Network, so calling SetInfo again
	 * later does not change an existing Network.
	 */
	private static String m_strEncryptionKey;		// 암호화키
	private String m_strRegistUrl;					// 결제정보요청 Url
	private String m_strVerifyUrl;					// 결제승인요청 Url
	private String m_strConsumeItemUrl;				// 아이템 제거요청 Url
	private String m_strUserID;					
	private String m_strProductID;
	private String m_strReceiverID;
	private int m_eMarketType;
	private int m_userSeq;
	/**
	 * Set from the registration response or from a remaining store transaction; the confirm and
	 * consume callbacks accept a server result only when its transactionId equals this value.
	 */
	private long purchaseTID;						// 구글마켓의 거래 정보
	
	private Network network;
	/**
	 * Holds the purchase being verified; sendVerify replaces it, and the confirm and consume steps
	 * read this same list.
	 */
	private List<Purchase> purchasedItems = new ArrayList<Purchase>();
	
	public static BpZalvovanS_Billing GetInstance()
	{
		if(m_Instance == null)
		{	
			m_Instance = new BpZalvovanS_Billing();
		}
		
		return m_Instance;		
	}
	
	
	/**
	 * Queued onto the GL surface's event queue so the native callback runs on the renderer thread
	 * rather than on the SDK or network callback thread; message may be null.
	 */
	private void processCallback(final int state, final String message)
    {
    	ViewGLSurface.GetInstance().queueEvent(new Runnable()
    	{
			@Override
			public void run() 
			{
				Natives.nativeBpZalvovanSCallback(state, message);			
			}    		
    	});
    }
    
	// 결제 정보 Setting
	public void SetInfo(String strRegistUrl, String strVerifyUrl, String strConsumeItemUrl, String strEncryptionKey)
	{
		MainActivity.JAVALOG("strRegistUrl : " + strRegistUrl + ", strVerifyUrl : " + strVerifyUrl);
		MainActivity.JAVALOG("strConsumeItemUrl : " + strConsumeItemUrl);
		
		m_strRegistUrl = strRegistUrl;
		m_strVerifyUrl = strVerifyUrl;
		m_strConsumeItemUrl = strConsumeItemUrl;
		m_strEncryptionKey = strEncryptionKey;
	}
	
	/* 결재 초기화 */	
	public void Billing_Init(int eMarketType)
	{
		m_eMarketType = eMarketType;
		MainActivity.JAVALOG("[BpZalvovanS] Billing_Init, marketType : " + m_eMarketType);
		
		/* Network Component */
		network = null;
		// A fresh Network is built on each Billing_Init, using whatever key SetInfo stored last.
		network = new Network(m_strEncryptionKey);
		
		/* Raven Component */
		String appId = null;
		// For a market type outside 0 to 2, no IAP is created and appId stays null, yet initialize
		// is still called below.
		switch(m_eMarketType)
		{
		case E_NETMARBLES_MARKET_TYPE_GOOGLE_PLAY :
			IAP.createIAP(StoreType.GooglePlay, false);
			appId = MainActivity.GetInstance().getPackageName();
			break;
		case E_NETMARBLES_MARKET_TYPE_CAYENNE :
			IAP.createIAP(StoreType.Cayenne, false);
			appId = "zalvovan";
			break;
		case E_NETMARBLES_MARKET_TYPE_FAREASTONE :
			IAP.createIAP(StoreType.FET, false);
			appId = "zalvovan";
			break;
		}
		
		// The result arrives in initializeListener, which sends state 17 on success and 15 on
		// failure.
		IAP.initialize(MainActivity.GetInstance(), appId, initializeListener);		
	}
	

	// 결재 시작
	public void Billing_Purchase(String strUserSeq, String strUserID, String strProductID, String strReceiverID)
	{
		MainActivity.JAVALOG("[BpZalvovanS] Billing_Purchase Start " + strUserSeq + " : " + strUserID + " : " + strProductID + " : " + strReceiverID);
		
		// A non-numeric strUserSeq throws NumberFormatException out of this method before the
		// other user fields are updated.
		m_userSeq = Integer.parseInt(strUserSeq);
		m_strUserID = strUserID;
		m_strProductID = strProductID;
		m_strReceiverID = strReceiverID;
		
		// Only Google Play looks for an unfinished store transaction first; for example, market
		// type 1 goes straight to server registration.
		if(m_eMarketType == E_NETMARBLES_MARKET_TYPE_GOOGLE_PLAY)
		{
			/* if a transaction already exists */
			IAP.getRemainTransactions(MainActivity.GetInstance(), remainListener);
		} 
		else
		{
			sendRegist();
		}
	}
	
	// 결제 정보 등록 요청
	private void sendRegist()
	{
		try 
		{
			JSONObject JSON_Object = new JSONObject();
			
			JSON_Object.put("UserSeq", m_userSeq);
			JSON_Object.put("KakaoID", m_strUserID);
			JSON_Object.put("PacketCode", "0");
			JSON_Object.put("StoreType", NETMARBLES_HTTPSEND_VALUE_STORETYPE[m_eMarketType]);
			JSON_Object.put("GameCode", BpZalvovanS.GetInstance().GetGameCode());
			JSON_Object.put("ItemId", m_strProductID);
			JSON_Object.put("UserType", "zalvovan");
			JSON_Object.put("UserKey", BpZalvovanS.GetInstance().GetZalvovanCN());
			JSON_Object.put("UserPhoneNumber", "0");
			JSON_Object.put("UserIP", "0");
			
			// The server's reply, including the transaction id it assigns, goes to registCallback.
			network.sendRegist(m_strRegistUrl, JSON_Object.toString(), m_strProductID, registCallback);
		} 
		catch(JSONException e) 
		{
			e.printStackTrace();
			
			// A failure to build the JSON is reported as state 15, the same state used for every
			// other failure in this class.
			processCallback(15, null);
		}
	}
	
	// 결제 정보 승인 요청
	private void sendVerify(Purchase purchase)
	{
		// Rebuilt as a one-element list, so the later consume step covers only this purchase.
		purchasedItems = null;
		purchasedItems = new ArrayList<Purchase>();
		purchasedItems.add(purchase);
		
		try 
		{
			JSONObject JSON_Object = new JSONObject();
			
			JSON_Object.put("UserSeq", m_userSeq);
			JSON_Object.put("KakaoID", m_strUserID);
			JSON_Object.put("FrndKakaoID", m_strReceiverID);
			JSON_Object.put("PacketCode", "0");
			JSON_Object.put("StoreType", NETMARBLES_HTTPSEND_VALUE_STORETYPE[m_eMarketType]);
			JSON_Object.put("ApplicationId", (m_eMarketType == E_NETMARBLES_MARKET_TYPE_GOOGLE_PLAY) ? MainActivity.GetInstance().getPackageName() : "zalvovan");
			JSON_Object.put("UserType", "zalvovan");
			JSON_Object.put("UserKey", BpZalvovanS.GetInstance().GetZalvovanCN());
			JSON_Object.put("UserPhoneNumber", "0");
					
			// The SDK's JSON string is parsed back into an object so it nests in the Purchases
			// array as an object and not as a quoted string; a parse error falls into the generic
			// catch below.
			JSONObject JSON_Purchase = new JSONObject(purchase.toJSONString());
			JSONArray JSONpurchases = new JSONArray();
			JSONpurchases.put(JSON_Purchase);
			JSON_Object.put("Purchases", JSONpurchases);
			
			// The server's answer goes to confirmCallback.
			network.sendVerify(m_strVerifyUrl, purchase.getTransactionId(), JSON_Object.toString(), confirmCallback);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			processCallback(15, null);
		}
	}
	
	
	private OnInitializeListener initializeListener =
			new OnInitializeListener()
			{
		@Override
		public void onInitialize(IAPResult iapResult)
		{
			MainActivity.JAVALOG("onInitialize: " + iapResult.getResponse() + " : " + iapResult.getMessage());
			
			if (!iapResult.isSuccess())
			{
				processCallback(15, null);	
			}
			else
			{
				processCallback(17, null);	
			}
		}
			};
			
			// 남은 거래 조회 리스너
			private OnGetRemainTransactionsListener remainListener = 
					new OnGetRemainTransactionsListener()
					{

				@Override
				public void onGetRemainTransactions(IAPResult iapResult, List<Purchase> purchases) 
				{
					MainActivity.JAVALOG("onGetRemainTransactions: " + iapResult.getResponse());
					MainActivity.JAVALOG("message: " + iapResult.getMessage());

					/* if the transaction is completed(Consuming), the list does not exist. */
					if (iapResult.isSuccess() && (purchases != null) && (purchases.size() > 0))
					{
						purchaseTID = purchases.get(0).getTransactionId();

						sendVerify(purchases.get(0));
					}
					else
					{
						sendRegist();
					}
				}

					};

					// 아이템 제거요청 callback
					private OnConsumeCallback consumeCallback = new OnConsumeCallback() 
					{
			
						@Override
						public void onConsume(int httpStatus, Result result) 
						{
							// httpStatus 0, result 0 and a matching transaction id are all
							// required; for example, result 0 with a different transactionId still
							// sends state 15.
							if((httpStatus == 0) && (result.result == 0) && (purchaseTID == result.transactionId))	// 완전히 성공
							{
								MainActivity.JAVALOG("[BpZalvovanS] ConsumeItem Success");
								
								processCallback(14, null);
							}
			    			else
			    			{
			    				MainActivity.JAVALOG("[BpZalvovanS] ConsumeItem Fail");
			    				
			    				processCallback(15, null);
			    			}
						}  
					};


					// 구매한 아이템 소비 리스너
					private OnConsumeItemsListener consumeListener = new OnConsumeItemsListener()
					{

						// 아이템 제거요청
						@Override
						public void onConsumeItems(IAPResult iapResult)
						{
							Log.d(TAG, "onConsumeItems: " + iapResult.getResponse());
							Log.d(TAG, "message: " + iapResult.getMessage());

							if (iapResult.isSuccess())
							{
								long[]	transactionIds;
								int		j = 0;

								// The array has one slot per purchase in purchasedItems, and only
								// non-zero ids are copied into it.
								transactionIds = new long[purchasedItems.size()];
								for (Purchase purchase : purchasedItems)
								{
									long tid = purchase.getTransactionId();
									if (tid != 0)
									{
										transactionIds[j] = tid;
										j++;
									}
								}

								if (transactionIds.length != 0)
								{
									try 
									{
										JSONObject	JSON_Purchase = new JSONObject();

										JSON_Purchase.put("UserSeq", m_userSeq);
										JSON_Purchase.put("KakaoID", m_strUserID);
										JSON_Purchase.put("PacketCode", "0");
										JSON_Purchase.put("UserType", "zalvovan");
										JSON_Purchase.put("UserKey", BpZalvovanS.GetInstance().GetZalvovanCN());
										JSON_Purchase.put("UserPhoneNumber", "0");

										JSONArray JSON_transactionIds = new JSONArray();						
										for (int k = 0; k < transactionIds.length; k++)
										{
											JSONObject JSON_objTransactionID = new JSONObject();
											// Each id is written as a JSON string through
											// numberToString rather than as a number.
											JSON_objTransactionID.put("transactionId", JSONObject.numberToString(transactionIds[k]));
											JSON_transactionIds.put(JSON_objTransactionID);
										}
										JSON_Purchase.put("transactionIds", JSON_transactionIds);

										// consumeCallback reports the final outcome; the return
										// keeps control from reaching the failure report below.
										network.sendConsume(m_strConsumeItemUrl, JSON_Purchase.toString(), consumeCallback);
										
										return;
									} 
									catch (JSONException e) 
									{
										e.printStackTrace();
										processCallback(15, null);
										return;
									}
								}
								
								// Reached when purchasedItems is empty, so there is nothing to
								// send to the server.
								processCallback(15, null);
							}
						}
					};

					private OnConfirmCallback confirmCallback = new OnConfirmCallback() 
					{
						@Override
						public void onConfirm(int httpStatus, Result result) 
						{
							// Result codes 0 and 2 are both accepted, but only when httpStatus is
							// 0 and the transaction id equals purchaseTID.
							if((httpStatus == 0) && ((0 == result.result) || (2 == result.result)) && (purchaseTID == result.transactionId))	// 완전히 성공
							{
								MainActivity.JAVALOG("[BpZalvovanS] Verify Success");
								
								// The store consume call is posted to the Android UI thread rather
								// than made on the network callback's thread.
								MainActivity.GetInstance().runOnUiThread(new Runnable() 
								{
									@Override
									public void run() 
									{
										// Consumes the list that sendVerify filled, and its result
										// arrives in consumeListener.
										IAP.consumeItems(MainActivity.GetInstance(), purchasedItems, consumeListener);
									}
								});
							}
			    			else
			    			{
			    				MainActivity.JAVALOG("[BpZalvovanS] Verify Fail");

			    				processCallback(15, null);
			    			}
						}
					};
					
					private OnPurchaseListener purchaseListener = new OnPurchaseListener() 
					{
			
						@Override
						public void onPurchase(IAPResult iapResult, Purchase purchase) 
						{
							Log.d(TAG, "onPurchase: " + iapResult.getResponse());
							Log.d(TAG, "message: " + iapResult.getMessage());
			
							// On a store failure, the store's message is passed on to native code
							// together with state 15.
							if (!iapResult.isSuccess()) {
								//구글에서 사용자 구매 실패 오류를 받음//
								processCallback(15, iapResult.getMessage());
								
							}
							else {
								//구글에서 사용자 구매 성공을 받음//
								if(purchase != null)
								{
									MainActivity.JAVALOG(purchase.toString());
									//구매한 아이템 승인 요청 //
									sendVerify(purchase);
								}
								else
								{
									// Success without a Purchase object is also treated as a
									// failure.
									processCallback(15, iapResult.getMessage());
								}
							}
						}
					};
			
					private OnRegistCallback registCallback = new OnRegistCallback() 
					{

						@Override
						public void onRegist(int httpStatus, long transactionId, String productId, String responseString)
						{
							MainActivity.JAVALOG("OnRegistCallback");
							Log.d(TAG, "ErrorCode: " + httpStatus);

							// A zero status means registration succeeded; the store purchase
							// payload is then built for the current market.
							if (0 == httpStatus)
							{
								/* if successful */
								purchaseTID = transactionId;
								try 
								{
									JSONObject JSON_Object = new JSONObject();
									JSON_Object.put("productId", productId);

									JSONObject JSON_Object_Etc = null;
									// Google Play sends only productId. Cayenne adds amount,
									// parsed as an int from Etc01, and accessToken from strMac.
									// FET adds accessToken from token. A missing key raises
									// JSONException, which reports state 15.
									switch(m_eMarketType)
									{
									case E_NETMARBLES_MARKET_TYPE_GOOGLE_PLAY :
										break;
									case E_NETMARBLES_MARKET_TYPE_CAYENNE :
										JSON_Object_Etc = new JSONObject(responseString);
										JSON_Object_Etc = JSON_Object_Etc.getJSONObject("Etc01");
										JSON_Object.put("amount", Integer.parseInt(JSON_Object_Etc.getString("amount")));
										JSON_Object.put("accessToken", JSON_Object_Etc.getString("strMac"));
										break;
									case E_NETMARBLES_MARKET_TYPE_FAREASTONE :
										JSON_Object_Etc = new JSONObject(responseString);
										JSON_Object_Etc = JSON_Object_Etc.getJSONObject("Etc01");
										JSON_Object.put("accessToken", JSON_Object_Etc.getString("token"));
										break;
									}

									// The server's transaction id is passed to the store with the
									// payload, and the store's result comes back in
									// purchaseListener.
									IAP.purchase(MainActivity.GetInstance(), JSON_Object.toString(), transactionId, purchaseListener);

								} catch (JSONException e) 
								{
									e.printStackTrace();
									processCallback(15, null);
								}
							}
							else
							{
								processCallback(15, null);
							}
						}
					};
}

/*
 * Connects the Facebook Android SDK to native code. A single shared instance wraps the active
 * Session for login, logout, profile lookup, feed posts, app requests and friend lists, and
 * reports each outcome to Natives as a numeric event code. Most public entry points first check
 * the shared FacebookState guard, then set it and hand the work to the UI thread through
 * MainActivity.runOnUiThread. There an FB-prefixed helper builds a Graph request or a WebDialog,
 * and its completion listener resets the guard and calls nativeBpFacebookSystemCallback,
 * nativeBpFacebookUserInfoGet or nativeFacebookFriend_Get. Initialize sets the active session that
 * the other methods read, and the host activity forwards onResume, onPause and onActivityResult so
 * that session changes reach native code through statusCallback.
 */
package com.GalroRen.Facebook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through getInstance, which creates one instance on first use and returns that same
 * object afterwards, so the guard, the friend paging cursor and the request counter are shared by
 * every caller.
 */
public class BpFacebook {
    ProgressDialog dialog;

    /**
     * Event codes sent as the first argument of the native callbacks. Each operation has a Success
     * and Fail pair, so native code can match a result to the call that produced it.
     */
    public static final int BpFacebookEvent_Fail = 0;
    public static final int BpFacebookEvent_Login_Success = 1;
    public static final int BpFacebookEvent_Login_Fail = 2;
    public static final int BpFacebookEvent_Logout_Success = 3;
    public static final int BpFacebookEvent_Logout_Fail = 4;
    public static final int BpFacebookEvent_UserInfoGet_Success = 5;
    public static final int BpFacebookEvent_UserInfoGet_Fail = 6;

    public static final int BpFacebookEvent_AppFriendsUpdate_Success = 7;
    public static final int BpFacebookEvent_AppFriendsUpdate_Fail = 8;

    public static final int BpFacebookEvent_NonAppFriendsUpdate_Success = 9;
    public static final int BpFacebookEvent_NonAppFriendsUpdate_Fail = 10;

    public static final int BpFacebookEvent_Post_Success = 11;
    public static final int BpFacebookEvent_Post_Fail = 12;

    public static final int BpFacebookEvent_Request_Success = 13;
    public static final int BpFacebookEvent_Request_Fail = 14;

    /**
     * Values of the FacebookState guard. None means idle, and any other value names the operation
     * that currently holds the guard until its completion path sets None again.
     */
    public static final int FacebookState_None = 0;
    public static final int FacebookState_MyInfo_Get = 1;
    public static final int FacebookState_NonAppFriends_Get = 2;
    public static final int FacebookState_AppFriends_Get = 3;

    public static final int FacebookState_PostToMe = 4;
    public static final int FacebookState_Request = 5;
    public static final int FacebookState_PostToFriend = 6;

    public static final int FacebookState_PostToMeWithMessage = 7;
    public static final int FacebookState_PostToFriendWithMessage = 8;

    public static final int e_BpFacebook_LogIn = 1;
    public static final int e_BpFacebook_PostWall = 2;
    public static final int e_BpFacebook_LogOut = 3;
    public static final int e_BpFacebook_isLogin = 4;
    public static final int e_BpFacebook_startInit = 5;
    public static final int e_BpFacebook_PostTailSet = 6;
    public static final int e_BpFacebook_PostWallNoParam = 7;
    public static final int e_BpFacebook_Request_Message_Set = 8;
    public static final int e_BpFacebook_Request_Friend = 9;
    public static final int e_BpFacebook_Request_Friends = 10;
    public static final int e_BpFaceBook_LastRequestFriendNumber_Get = 11;
    public static final int e_BpFaceBook_Request_SelectedUser = 12;
    public static final int e_BpFacebook_Friends_Update = 13;
    public static final int e_BpFaceBook_UserInfo_Update = 14;
    public static final int e_BpFacebook_PostWallToFriend = 15;
    public static final int e_BpFacebook_PostWallWithMessage = 16;
    public static final int e_BpFacebook_PostWallToFriendWithMessage = 17;

    /**
     * Set to zero by Initialize and at the start of every request dialog, and set to the result
     * key count minus one when a request succeeds. Native code reads it through
     * LastRequestFriendNumber_Get.
     */
    public int lastRequestNumber;

    /**
     * Lazily created singleton, filled in the first time getInstance runs.
     */
    private static BpFacebook m_BpFacebook = null;
    /**
     * Threshold used by IsLastPage: a friend page with fewer rows than this counts as the final
     * page.
     */
    private static final int Friend_Limit = 900;

    Session.StatusCallback call;
    /**
     * Paging cursor for the friend query, holding the uid of the last row of the previous page.
     * BpFaceBook_AppFriends_Update resets it to 0, and each page's callback updates it.
     */
    private long FriendLastID = 0;

    /**
     * Row limit placed in the LIMIT clause of the friend query, so one page holds at most this
     * many rows.
     */
    private static  final  int RequestFriend_Limit = 1000;
    /**
     * Shared busy flag. It is written on the calling thread by the public methods and on the UI
     * thread by completion listeners, and it only returns to None through those listeners,
     * Initialize, LogIn or LogOut.
     */
    private int FacebookState = FacebookState_None;

    /**
     * Static defaults for the app request dialog text. Request_Msg_Set replaces them, and the
     * request methods copy them into the dialog bundle.
     */
    static String RequestMsg = "Hi";
    static String RequestTitle = "HI";

    /**
     * Forwards every session state change the SDK reports to onSessionStateChange, which turns it
     * into native login and logout events.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    }

    /**
     * One callback instance is registered with sessions and removed in onPause. Because it is the
     * same object each time, removeCallback matches the callback that addCallback or the open
     * calls registered.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    /**
     * Gathers friend pages across repeated queries. Each page array is appended as a single
     * element, so two pages produce an array of two arrays rather than one flat list.
     */
    private JSONArray m_FriendListArray = null;
    /**
     * Not synchronized. It relies on the first call happening before any concurrent use.
     */
    public static BpFacebook getInstance(){
        if(m_BpFacebook == null){
            m_BpFacebook = new BpFacebook();
        }

        return m_BpFacebook;
    }

    public Facebook mFacebook;

    /**
     * Maps three session states to native events: OPENED to login success, CLOSED_LOGIN_FAILED to
     * login failure, and CLOSED to logout success. Any other state, such as OPENING or a token
     * update, sends nothing, and the exception argument is not read.
     */
    private void onSessionStateChange(Session session, SessionState state,
                                      java.lang.Exception exception) {

        switch (state) {
            case OPENED:
                Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Login_Success, true);
                break;
            case CLOSED_LOGIN_FAILED:
                Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Login_Fail, true);
                break;
            case CLOSED:
                Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Logout_Success, true);
                break;
        }
    }

    public int LastRequestFriendNumber_Get(){
        return lastRequestNumber;
    }

    /**
     * Resets the request counter and the guard, then makes sure an active session exists. It keeps
     * an existing one, otherwise tries to restore one from a cached token, and otherwise creates a
     * new unopened session.
     */
    public  void Initialize()
    {
        lastRequestNumber = 0;
        FacebookState = FacebookState_None;
        Session session = Session.getActiveSession();

        if(session == null){
            session = Session.restoreSession(MainActivity.GetInstance(), null, statusCallback, null);
            // restoreSession gives null when no cached token can be restored, which is why a plain
            // new Session is created as the fallback.
            if (session == null) {
                session = new Session(MainActivity.GetInstance());
            }

            // Publishing the session here is what makes Session.getActiveSession non-null for
            // LogIn, LogOut and the FB helpers, so Initialize has to run before them.
            Session.setActiveSession(session);
        }

        MainActivity.JAVALOG("Init End");
    }

    /**
     * The login result is not returned. It arrives later through statusCallback and
     * onSessionStateChange as Login_Success or Login_Fail.
     */
    public  void LogIn()
    {
        MainActivity.JAVALOG("Log In Start");
        // Clears the guard so that an operation left unfinished earlier does not block the calls
        // made after login.
        FacebookState = FacebookState_None;
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                Session session = Session.getActiveSession();
                // A session in CREATED_TOKEN_LOADED already holds a cached token and can be opened
                // directly. Otherwise openActiveSession with allowLoginUI set to true may show the
                // login screen.
                if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                    session.openForRead(new Session.OpenRequest(MainActivity.GetInstance()).setCallback(statusCallback));
                } else {
                    Session.openActiveSession(MainActivity.GetInstance(), true, statusCallback);
                }
            }
        });

        MainActivity.JAVALOG("LogIn End");
    }

    /**
     * Closing the session and clearing its cached token moves it to CLOSED. The callback
     * registered on that session then reports Logout_Success, and after this isLogin returns
     * false.
     */
    public  void LogOut(){
        MainActivity.JAVALOG("LogOut Start");
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                FacebookState = FacebookState_None;
                Session session = Session.getActiveSession();
                session.closeAndClearTokenInformation();
            }
        });

        MainActivity.JAVALOG("LogOut End");
    }

    /**
     * Removing the callback while paused stops native login and logout events from firing when the
     * activity is in the background. onResume adds the callback again.
     */
    public void onPause(){
        if(statusCallback != null)
        {
            Session session = Session.getActiveSession();
            session.removeCallback(statusCallback);
        }
    }

    /**
     * Registers the callback again and, if a cached token is loaded but the session is not yet
     * open, opens it without an explicit OpenRequest so that the user is logged in again silently.
     */
    public void onResume(){
        Session session = Session.getActiveSession();

        if (session != null) {
            session.addCallback(statusCallback);
        }

        if (session != null && SessionState.CREATED_TOKEN_LOADED.equals(session.getState())) {
            session.openForRead(null);
        }
    }

    /**
     * getIdentifier returns 0 when no string resource with that name exists in the package, so the
     * string is read only when the resource is present.
     */
    public static void publishInstall() {
        int fbAppIdResource = MainActivity.GetInstance().getResources().getIdentifier
                ("facebook_app_id", "string", MainActivity.GetInstance().getPackageName());

        if (fbAppIdResource != 0) {
            MainActivity.GetInstance().getString(fbAppIdResource);
        }
    }

    public void onDestory(){

    }

    /**
     * Only results that carry the SDK's default authorize request code are forwarded. This
     * completes a login flow started by LogIn, and the session then reports the outcome through
     * statusCallback.
     */
    public void onActivityResult(final int requestCode, final int resultCode,final Intent intent) {
        if (Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE
                == requestCode) {
            Session session = Session.getActiveSession();
            if (session != null) {
                session.onActivityResult(MainActivity.GetInstance(), requestCode, resultCode, intent);
            }
        }
    }

    /**
     * While another operation holds the guard, this sends UserInfoGet_Fail at once with true as
     * the second argument and returns. Otherwise it claims the guard and fetches the profile on
     * the UI thread.
     */
    public  void requestUserData(){
        if(FacebookState != FacebookState_None)
        {
            MainActivity.JAVALOG("Facebook.java connot process getting MyInfo");
            Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_UserInfoGet_Fail, true);
            return;
        }

        FacebookState = FacebookState_MyInfo_Get;
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                FBrequestUserData();
            }
        });
    }

    /**
     * Requests the "me" Graph node limited to picture, id and name. On success it reads the nested
     * picture URL and sends the three strings to nativeBpFacebookUserInfoGet. Parse errors and
     * request errors both send UserInfoGet_Fail, and every path resets the guard.
     */
    private void FBrequestUserData() {
        Bundle params = new Bundle();
        params.putString("fields", "picture,id,name");
        Request request = new Request(Session.getActiveSession(), "me", params,
                HttpMethod.GET, new Request.Callback() {
            public void onCompleted(Response response) {

                if (response.getError() == null) {
                    GraphObject go = response.getGraphObject();
                    final JSONObject jso = go.getInnerJSONObject();
                    try {
                        // Walks picture, then data, then url. If any of these keys is missing,
                        // getJSONObject or getString throws JSONException, and the catch branch
                        // reports a failure.
                        String userPicURL = jso.getJSONObject("picture").getJSONObject("data").getString("url");
                        String userID = jso.getString("id");
                        String userName = jso.getString("name");

                        MainActivity.JAVALOG("Facebook MyInfo ID : " + userID + " Name : " + userName + " PICURL : " + userPicURL);

                        Natives.nativeBpFacebookUserInfoGet(userID,userName,userPicURL);
                        FacebookState = FacebookState_None;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_UserInfoGet_Fail,false);
                        FacebookState = FacebookState_None;
                    }
                } else {
                    MainActivity.JAVALOG("Facebook UserData Fail");
                    MainActivity.JAVALOG(response.getError().toString());
                    Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_UserInfoGet_Fail,false);
                    FacebookState = FacebookState_None;
                }
            }
        });
        // Queues the request and returns immediately, so the result only arrives in onCompleted.
        Request.executeBatchAsync(request);
    }

    /**
     * Uses the same guard pattern as requestUserData. A busy guard gives an immediate Post_Fail,
     * and otherwise the feed dialog is shown on the UI thread.
     */
    public  void PostWall() {
        if(FacebookState != FacebookState_None)
        {
            MainActivity.JAVALOG("Facebook.java cannot process posting wall");
            Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Fail, true);
            return;
        }

        FacebookState = FacebookState_PostToMe;
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                FBPostWall();
            }
        });
    }

    /**
     * Opens the feed dialog with an empty parameter bundle, so the dialog starts with no prefilled
     * content. If the session is not open, the guard is reset and native code receives no event on
     * this path.
     */
    private void FBPostWall() {
        if (Session.getActiveSession().isOpened()) {
            try {
                Bundle params = new Bundle();


                WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
                        MainActivity.GetInstance(), Session.getActiveSession(), params)).setOnCompleteListener(
                        new WebDialog.OnCompleteListener() {
                            public void onComplete(Bundle values, FacebookException error) {
                                if (error != null) {
                                    FacebookState = FacebookState_None;
                                    Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Fail, false);
                                } else {
                                    // A completion with no error but without post_id is counted as
                                    // a failure, as happens when the dialog closes without a post
                                    // being made. Only a returned post_id counts as success.
                                    if (values.getString("post_id") == null) {
                                        FacebookState = FacebookState_None;
                                        Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Fail, false);
                                    } else {
                                        FacebookState = FacebookState_None;
                                        Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Success, true);
                                    }
                                }
                            }
                        }).build();

                feedDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                FacebookState = FacebookState_None;
            }
        }
        else
        {
            FacebookState = FacebookState_None;
        }
    }

    /**
     * friendID is final so that the runnable can capture it for the UI thread.
     */
    public  void PostWallToFriend(final String friendID) {
        if (FacebookState != FacebookState_None) {
            MainActivity.JAVALOG("Facebook.java cannot process posting wall");
            Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Fail, true);
            return;
        }

        FacebookState = FacebookState_PostToFriend;
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                FBPostWallToFriend(friendID);
            }
        });
    }

    /**
     * Works like FBPostWall, except that the "to" parameter points the feed dialog at the given
     * user id instead of the current user's own feed.
     */
    private void FBPostWallToFriend(String friendID) {
        if (Session.getActiveSession().isOpened()) {
            try {
                Bundle params = new Bundle();

                params.putString("to", friendID);

                WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
                        MainActivity.GetInstance(), Session.getActiveSession(), params)).setOnCompleteListener(
                        new WebDialog.OnCompleteListener() {
                            public void onComplete(Bundle values, FacebookException error) {
                                if (error != null) {
                                    FacebookState = FacebookState_None;
                                    Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Fail,false);
                                } else {
                                    if (values.getString("post_id") == null) {
                                        FacebookState = FacebookState_None;
                                        Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Fail, false);
                                    } else {
                                        FacebookState = FacebookState_None;
                                        Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Success, true);
                                    }
                                }
                            }
                        }).build();

                feedDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                FacebookState = FacebookState_None;
            }
        } else {
            FacebookState = FacebookState_None;
        }
    }

    /**
     * The five strings are captured for the UI thread and become the feed dialog's name, caption,
     * description, picture and link parameters.
     */
    public void PostWallWithMessage(final String linkName, final String Caption, final String Description, final String ImageLink, final String LinkURL){
        if(FacebookState != FacebookState_None)
        {
            MainActivity.JAVALOG("Facebook.java cannot process posting wall");
            Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Fail, true);
            return;
        }

        FacebookState = FacebookState_PostToMeWithMessage;
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                FBPostWallWithMessage(linkName,Caption,Description,ImageLink,LinkURL);
            }
        });
    }

    /**
     * Uses the same completion rules as FBPostWall: an error or a missing post_id counts as
     * Post_Fail, and a present post_id counts as Post_Success.
     */
    private void FBPostWallWithMessage(String linkName, String Caption, String Description,String ImageLink, String LinkURL) {
        if (Session.getActiveSession().isOpened()) {
            try {
                Bundle params = new Bundle();

                params.putString("name", linkName);
                params.putString("caption", Caption);
                params.putString("description", Description);
                params.putString("picture", ImageLink);
                params.putString("link", LinkURL);

                WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
                        MainActivity.GetInstance(), Session.getActiveSession(), params)).setOnCompleteListener(
                        new WebDialog.OnCompleteListener() {
                            public void onComplete(Bundle values, FacebookException error) {
                                if (error != null) {
                                    FacebookState = FacebookState_None;
                                    Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Fail, false);
                                } else {
                                    if (values.getString("post_id") == null) {
                                        FacebookState = FacebookState_None;
                                        Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Fail,false);
                                    } else {
                                        FacebookState = FacebookState_None;
                                        Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Success,true);
                                    }
                                }
                            }
                        }).build();

                feedDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                FacebookState = FacebookState_None;
            }
        }
        else
        {
            FacebookState = FacebookState_None;
        }
    }

    /**
     * Combines the prefilled link fields of PostWallWithMessage with the friend target of
     * PostWallToFriend, under the PostToFriendWithMessage guard value.
     */
    public void PostWallToFriendWithMessage(final String linkName, final String Caption, final String Description, final String ImageLink, final String LinkURL,final String FriendID){
        if(FacebookState != FacebookState_None)
        {
            MainActivity.JAVALOG("Facebook.java cannot process posting wall");
            Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Fail, true);
            return;
        }

        FacebookState = FacebookState_PostToFriendWithMessage;
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                FBPostWallToFriendWithMessage(linkName,Caption,Description,ImageLink,LinkURL,FriendID);
            }
        });
    }

    /**
     * Fills the five link fields and also sets "to", so the prefilled post goes to FriendID's
     * feed. The error and post_id handling match the other feed dialogs.
     */
    private void FBPostWallToFriendWithMessage(String linkName, String Caption, String Description,String ImageLink, String LinkURL,String FriendID) {
        if (Session.getActiveSession().isOpened()) {
            try {
                Bundle params = new Bundle();

                params.putString("name", linkName);
                params.putString("caption", Caption);
                params.putString("description", Description);
                params.putString("picture", ImageLink);
                params.putString("link", LinkURL);
                params.putString("to", FriendID);

                WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
                        MainActivity.GetInstance(), Session.getActiveSession(), params)).setOnCompleteListener(
                        new WebDialog.OnCompleteListener() {
                            public void onComplete(Bundle values, FacebookException error) {
                                if (error != null) {
                                    FacebookState = FacebookState_None;
                                    Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Fail, false);
                                } else {
                                    if (values.getString("post_id") == null) {
                                        FacebookState = FacebookState_None;
                                        Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Fail, false);
                                    } else {
                                        FacebookState = FacebookState_None;
                                        Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Post_Success, true);
                                    }
                                }
                            }
                        }).build();

                feedDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                FacebookState = FacebookState_None;
            }
        }
        else
        {
            FacebookState = FacebookState_None;
        }
    }

    /**
     * Returns true for a session that is already open and also for one that only holds a cached
     * token and is not yet opened. A true result therefore does not mean that requests can run
     * right now, and a null session gives false.
     */
    public  boolean isLogin() {
        boolean IsActivated = false;
        Session session = Session.getActiveSession();

        if (session != null) {
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                IsActivated = true;
            } else if (session.isOpened()) {
                IsActivated = true;
            }
        }

        return IsActivated;
    }

    /**
     * Writes static fields, so the new text applies to every request bundle built afterwards but
     * not to one that is already queued.
     */
    public void Request_Msg_Set(String title, String Message){
        RequestMsg = Message;
        RequestTitle = title;
    }

    /**
     * The "to" parameter addresses the request directly to friendID. It then goes through the
     * shared FBRequest_ToFriends dialog.
     */
    public void Request_ToFriend(String friendID){
        if(FacebookState != FacebookState_None)
        {
            MainActivity.JAVALOG("Facebook.java cannot process Request_ToFriend");
            Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Request_Fail, true);
            return;
        }

        FacebookState = FacebookState_Request;
        // The bundle is built on the calling thread. It captures RequestMsg and RequestTitle as they are
        // now, so a later Request_Msg_Set does not change a dialog already queued.
        final Bundle postParams = new Bundle();
        postParams.putString("message", RequestMsg);
        postParams.putString("title", RequestTitle);
        postParams.putString("to",friendID);


        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                FBRequest_ToFriends(postParams);
            }
        });
    }

    /**
     * Puts friendID into "suggestions" instead of "to", so the dialog offers that id as a
     * suggested recipient and does not address it directly. The message and title are captured the
     * same way as in Request_ToFriend.
     */
    public void Request_ToFriends(String friendID){
        if(FacebookState != FacebookState_None)
        {
            MainActivity.JAVALOG("Facebook.java cannot process Request_ToFriends");
            Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Request_Fail, true);
            return;
        }

        FacebookState = FacebookState_Request;
        final Bundle postParams = new Bundle();
        postParams.putString("message", RequestMsg);
        postParams.putString("title", RequestTitle);
        postParams.putString("suggestions",friendID);

        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                FBRequest_ToFriends(postParams);
            }
        });
    }

    /**
     * Used by both request entry points. It resets the counter, shows the requests dialog with the
     * given bundle, and in the listener turns the result into Request_Success or Request_Fail
     * while always releasing the guard.
     */
    private void FBRequest_ToFriends(Bundle postParams) {
        lastRequestNumber = 0;

        WebDialog requestDialog = (
                new WebDialog.RequestsDialogBuilder(MainActivity.GetInstance(),
                        Session.getActiveSession(),
                        postParams))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        if (error != null) {
                            FacebookState = FacebookState_None;
                            Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Request_Fail,false);

                            error.printStackTrace();
                        } else {
                            // A completion without the "request" key, such as a dialog closed
                            // without sending, is reported as Request_Fail.
                            if (values.getString("request") == null) {
                                FacebookState = FacebookState_None;
                                Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Request_Fail,false);
                            } else {
                                // The result bundle holds the request id plus one entry per
                                // recipient, so subtracting one gives the recipient count. For
                                // example, three keys (the request id and two recipients) give
                                // lastRequestNumber 2.
                                Set<String> keys = values.keySet();
                                int count = keys.size();

                                if(count > 0)
                                    lastRequestNumber = count -1;

                                FacebookState = FacebookState_None;
                                Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_Request_Success,false);
                            }
                        }
                    }

                })
                .build();
        requestDialog.show();
    }

    /**
     * If the guard is busy, this only logs the fact and carries on, replacing the state with
     * NonAppFriends_Get and starting the fetch anyway.
     */
    public void BpFaceBook_NonAppFriends_Update(){
        if(FacebookState != FacebookState_None)
        {
            MainActivity.JAVALOG("Cannot process getting Friends_Update");
        }

        FacebookState = FacebookState_NonAppFriends_Get;

        FBNonAppFriends_Update();

    }

    /**
     * Fetches one page of the me/invitable_friends edge on the UI thread and sends its data array,
     * serialized as a string, to nativeFacebookFriend_Get with NonAppFriendsUpdate_Success. No
     * further pages are requested.
     */
    private void FBNonAppFriends_Update(){
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                Session session = Session.getActiveSession();

                // With a closed session, the guard is released and nothing is sent to native code.
                if(!session.isOpened())
                {
                    MainActivity.JAVALOG("Facebook.java cannot process getting Friends_Update");
                    FacebookState = FacebookState_None;
                }
                else
                {
                    Request request = new Request(session, "me/invitable_friends", null, HttpMethod.GET, new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            if(response.getError() == null)
                            {
                                GraphObject go = response.getGraphObject();
                                JSONObject innerJSONObject = go.getInnerJSONObject();
                                try {
                                    JSONArray friendArray = innerJSONObject.getJSONArray("data");
                                    if(friendArray.length() >= 0)
                                    {
                                        FacebookState = FacebookState_None;
                                        Natives.nativeFacebookFriend_Get(BpFacebookEvent_NonAppFriendsUpdate_Success,friendArray.toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                FacebookState = FacebookState_None;
                                Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_NonAppFriendsUpdate_Fail,false);
                            }
                        }
                    });
                    Request.executeBatchAsync(request);
                }


            }
        });
    }

    /**
     * Starts a fresh paged friend fetch: it empties the accumulator, moves the uid cursor back to
     * 0, and requests the first page. A busy guard is only logged, as in the non-app update.
     */
    public  void BpFaceBook_AppFriends_Update()
    {
        if(FacebookState != FacebookState_None)
        {
            MainActivity.JAVALOG("Cannot process getting Friends_Update");
        }

        FacebookState = FacebookState_AppFriends_Get;
        m_FriendListArray = new JSONArray();
        FriendLastID = 0;
        FBAppFriends_Update();
        
    }

    /**
     * Runs one FQL page query on the UI thread. Its callback appends the page and either delivers
     * the whole list or calls this method again for the next page, so the loop goes on until
     * IsLastPage reports true or a request fails.
     */
    private void FBAppFriends_Update() {
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                Session session = Session.getActiveSession();

                if(!session.isOpened())
                {
                    MainActivity.JAVALOG("Facebook.java cannot process getting Friends_Update");
                    FacebookState = FacebookState_None;
                }
                else
                {
                    // Selects friends whose uid is greater than the cursor, ordered by uid and
                    // capped at 1000 rows. The first query uses uid2 > 0, and if that page's last
                    // row has uid 5000, the next query asks for uid2 > 5000, so pages never
                    // overlap.
                    String fqlQuery = "SELECT name, uid, pic_square FROM user WHERE uid IN ( SELECT uid2 FROM friend WHERE uid1 = me() and uid2 > " +FriendLastID+" ORDER BY uid2 limit "+RequestFriend_Limit+")";
                    MainActivity.JAVALOG(fqlQuery);
                    Bundle params = new Bundle();
                    params.putString("q", fqlQuery);

                    Request request = new Request(session,
                            "/fql",
                            params,
                            HttpMethod.GET,
                            new Request.Callback() {
                                // A field of this one callback object, starting at 0. If parsing
                                // fails before it is set, IsLastPage(0) returns true and whatever
                                // has been gathered so far is delivered.
                                int m_FriendsCount;
                                public void onCompleted(Response response) {
                                    if(response.getError() == null)
                                    {
                                        GraphObject go = response.getGraphObject();
                                        JSONObject innerJSONObject = go.getInnerJSONObject();
                                        try {
                                            JSONArray friendArray = innerJSONObject.getJSONArray("data");
                                            if(friendArray.length() >= 0)
                                            {
                                                // The rows are sorted by uid, so the last row holds
                                                // the largest uid and becomes the next cursor. For
                                                // an empty page the index is -1, getJSONObject
                                                // throws JSONException, the count stays 0, and the
                                                // loop ends without appending that page.
                                                JSONObject lastFriend = friendArray.getJSONObject(friendArray.length() -1);
                                                FriendLastID = lastFriend.getLong("uid");
                                                m_FriendsCount = friendArray.length();

                                                MainActivity.JAVALOG("Facebook FriendsUpdate FriendLastID : " + FriendLastID);
                                                MainActivity.JAVALOG("Facebook FriendsUpdate Count : " +m_FriendsCount);
                                            }

                                            // put adds the page as one nested element, which gives
                                            // the array-of-pages shape that native code receives.
                                            m_FriendListArray.put(friendArray);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // IsLastPage returns true when the page is short, which
                                        // here means the last page has been reached and the list
                                        // is delivered. A page of 1000 (or any count of 900 or
                                        // more) fetches another page instead; a page of 350 ends
                                        // the loop.
                                        if(IsLastPage(m_FriendsCount))
                                        {
                                            FacebookState = FacebookState_None;
                                            // The accumulator is serialized here and then set to
                                            // null. The next fetch must go through
                                            // BpFaceBook_AppFriends_Update, which allocates a new
                                            // one.
                                            Natives.nativeFacebookFriend_Get(BpFacebookEvent_AppFriendsUpdate_Success,m_FriendListArray.toString());
                                            m_FriendListArray = null;
                                        }
                                        else
                                        {
                                            // The guard stays set while the next page is
                                            // fetched; the accumulated list and FriendLastID
                                            // carry over.
                                            FacebookState = FacebookState_AppFriends_Get;
                                            FBAppFriends_Update();
                                        }
                                    }
                                    else
                                    {
                                        // A failed page ends the loop with AppFriendsUpdate_Fail.
                                        // Pages gathered before the failure are not delivered.
                                        FacebookState = FacebookState_None;
                                        Natives.nativeBpFacebookSystemCallback(BpFacebookEvent_AppFriendsUpdate_Fail,false);
                                    }
                                }
                            });
                    Request.executeBatchAsync(request);
                }
            }
        });

    }

    /**
     * Returns true only when the count is below Friend_Limit: 899 gives true, and 900 gives false.
     */
    private boolean IsLastPage(int currentCount){

        if(currentCount < Friend_Limit)
        {
            return true;
        }

        return false;
    }
};

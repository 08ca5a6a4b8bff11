/*
 * Sends a purchase-verification request and reports the server's verdict for one transaction.
 * setParameters must run before send, because send posts the stored content and the response
 * handler writes into the Result created there. When the response arrives, parseResult fills
 * resCode and the Result fields and forwards the game-data object to native code. requestFinished
 * then reports these values, or the callback receives -999 if parsing failed.
 */
package net.zalvovan.m.network.request;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;

import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.network.IAPConsts;
import net.zalvovan.m.network.NetworkCallback;
import net.zalvovan.m.network.NetworkEnvironment;
import net.zalvovan.m.network.NetworkThread;
import net.zalvovan.m.network.callback.OnConfirmCallback;
import net.zalvovan.m.network.data.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmRequest extends GameServerRequest {
    private OnConfirmCallback callback;

    public ConfirmRequest(String url, OnConfirmCallback callback)
    {
        this.url = url;
        this.callback = callback;
    }

    public void setParameters(String content, long transactionId)
    {
        // The Result starts with the caller's transaction id and result -999, so a failure
        // callback still identifies the transaction.
        this.result = new Result(transactionId);
        this.content = content;
    }

    protected boolean parseResult(String jsonData)
    {
        boolean success = true;

        if (jsonData == null) {
            success = false;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(jsonData);

                JSONObject JSONbody = jsonObj.getJSONObject(IAPConsts.NETMARBLES_HTTPRECEIVE_KEY_RAVENBILLINGDATA);
                this.resCode = JSONbody.getInt(IAPConsts.NETMARBLES_HTTPRECEIVE_KEY_RESCODE);

                // Only the first element of results is read, and an empty array throws
                // JSONException. For example,
                // {"RavenBillingData":{"resCode":0,"results":[{"result":2,"transactionId":55}]},"GameData":{...}}
                // gives resCode 0, result 2 and transaction id 55.
                JSONObject result = (JSONObject) JSONbody.getJSONArray(IAPConsts.NETMARBLES_HTTPRECEIVE_KEY_RESULTS).get(0);

                this.result.result = result.getInt(IAPConsts.NETMARBLES_HTTPRECEIVE_KEY_RESULT);
                this.result.transactionId = result.getLong(IAPConsts.NETMARBLES_HTTPSEND_KEY_TRANSACTIONID);

                JSONObject purchaseResult = jsonObj.getJSONObject(IAPConsts.NETMARBLES_HTTPRECEIVE_KEY_GAMEDATA);

                // This runs only after every earlier field has parsed. If GameData is missing, the
                // result fields are already overwritten, yet the callback still gets -999.
                Natives.nativeZalvovanSPurchaseResultSet(purchaseResult.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
            }
        }

        return success;
    }

    @Override
    public boolean send(String strEncryptionKey, ThreadPoolExecutor threadPool)
    {
        boolean success = true;

        if (this.callback == null) {
            success = false;
        } else {
            NetworkCallback callback = new NetworkCallback() {
                @Override
                public void onReceive(int errorCode, String jsonData) {
                    MainActivity.JAVALOG("Confirm response : " + jsonData);
                    // A successful parse is the only path to requestFinished. A null or malformed
                    // response goes to the failure branch.
                    if (ConfirmRequest.this.parseResult(jsonData)) {
                        ConfirmRequest.this.requestFinished();
                    } else {
                        // This passes the same Result object, which may be partly filled if
                        // parsing stopped midway.
                        ConfirmRequest.this.callback.onConfirm(-999, result);
                    }
                }
            };

            NetworkEnvironment environment = new NetworkEnvironment(this.url, "POST");
            NetworkThread thread = new NetworkThread(environment, strEncryptionKey, threadPool, callback);

            MainActivity.JAVALOG("Confirm request : " + this.content);
            thread.start(this.content);
        }

        return success;
    }

    @Override
    protected void requestFinished()
    {
        this.callback.onConfirm(this.resCode, this.result);
    }
}

/*
 * Confirms several transactions in one POST and reports them through OnMultiConfirmCallback.
 * setParameters must run before send, because it creates the results list that parseResult appends
 * to. send builds a NetworkThread whose callback runs on a pool thread: it parses the reply, hands
 * the GameData object to the engine, then calls onMultiConfirm with the parsed resCode and
 * results. When parsing fails it passes -999 instead.
 */
package net.zalvovan.m.network.request;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.network.IAPConsts;
import net.zalvovan.m.network.NetworkCallback;
import net.zalvovan.m.network.NetworkEnvironment;
import net.zalvovan.m.network.NetworkThread;
import net.zalvovan.m.network.callback.OnMultiConfirmCallback;
import net.zalvovan.m.network.data.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a confirm request for several transactions and reports resCode and one Result for each
 * entry of the answer through OnMultiConfirmCallback. A null or unparsable response is reported
 * with resCode -999.
 */
public class MultiConfirmRequest extends GameServerRequest {
    private OnMultiConfirmCallback callback;
    private List<Result> results;

    public MultiConfirmRequest(String url, OnMultiConfirmCallback callback)
    {
        this.url = url;
        this.callback = callback;
    }

    public void setParameters(String content)
    {
        // A fresh list on each call, so a request set up again does not carry entries from an
        // earlier answer.
        this.results = new ArrayList<Result>();
        this.content = content;
    }

    /**
     * Expects the same shape as ConfirmRequest: RavenBillingData holding resCode and a results
     * array, plus a top-level GameData object, which is handed to the engine.
     */
    protected boolean parseResult(String jsonData)
    {
        boolean success = true;

        // NetworkThread passes null when no answer arrived. The HTTP status is not checked here,
        // so a non-200 reply with a well-formed body is parsed like a 200.
        if (jsonData == null) {
            success = false;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(jsonData);

                // A missing key or wrong type throws JSONException, and that turns the whole
                // answer into a failure.
                JSONObject JSONbody = jsonObj.getJSONObject(IAPConsts.NETMARBLES_HTTPRECEIVE_KEY_RAVENBILLINGDATA);
                this.resCode = JSONbody.getInt(IAPConsts.NETMARBLES_HTTPRECEIVE_KEY_RESCODE);

                JSONArray JSONresults = JSONbody.getJSONArray(IAPConsts.NETMARBLES_HTTPRECEIVE_KEY_RESULTS);
                // Take three entries where the second lacks its result. The first Result is
                // already in the list when the exception ends the loop, so the callback gets -999
                // with one entry.
                for (int i = 0; i < JSONresults.length(); i++) {
                    JSONObject entry = JSONresults.getJSONObject(i);
                    Result result = new Result(entry.getLong(IAPConsts.NETMARBLES_HTTPSEND_KEY_TRANSACTIONID));
                    result.result = entry.getInt(IAPConsts.NETMARBLES_HTTPRECEIVE_KEY_RESULT);
                    this.results.add(result);
                }

                // Read only after every entry parsed. The engine therefore gets game data only
                // from an answer whose results all parsed, and it gets it before onMultiConfirm is
                // called.
                JSONObject purchaseResult = jsonObj.getJSONObject(IAPConsts.NETMARBLES_HTTPRECEIVE_KEY_GAMEDATA);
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
            // Without a callback nothing is sent, and send reports false.
            success = false;
        } else {
            NetworkCallback callback = new NetworkCallback() {
                @Override
                public void onReceive(int errorCode, String jsonData) {
                    MainActivity.JAVALOG("MultiConfirm response : " + jsonData);
                    if (MultiConfirmRequest.this.parseResult(jsonData)) {
                        MultiConfirmRequest.this.requestFinished();
                    } else {
                        // resCode may already hold the parsed value, but -999 is passed in its
                        // place.
                        MultiConfirmRequest.this.callback.onMultiConfirm(-999, results);
                    }
                }
            };

            NetworkEnvironment environment = new NetworkEnvironment(this.url, "POST");
            NetworkThread thread = new NetworkThread(environment, strEncryptionKey, threadPool, callback);

            MainActivity.JAVALOG("MultiConfirm request : " + this.content);
            thread.start(this.content);
        }

        return success;
    }

    @Override
    protected void requestFinished()
    {
        this.callback.onMultiConfirm(this.resCode, this.results);
    }
}

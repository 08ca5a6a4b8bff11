/*
 * Sends a consume request and reports the server's result for one transaction. setParameters must
 * come first: it stores the body and a fresh Result whose fields start at -999. On response,
 * parseResult reads resCode and results from the top level of the JSON. Parse success leads to
 * requestFinished with those values; otherwise onConsume gets -999.
 */
package net.zalvovan.m.network.request;

import com.BPApp.MainActivity.MainActivity;

import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.network.IAPConsts;
import net.zalvovan.m.network.NetworkCallback;
import net.zalvovan.m.network.NetworkEnvironment;
import net.zalvovan.m.network.NetworkThread;
import net.zalvovan.m.network.callback.OnConsumeCallback;
import net.zalvovan.m.network.data.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeRequest extends GameServerRequest {
    private OnConsumeCallback callback;

    public ConsumeRequest(String url, OnConsumeCallback callback)
    {
        this.url = url;
        this.callback = callback;
    }

    public void setParameters(String content)
    {
        // No transaction id is known before the reply, so a failure callback reports transaction
        // id -999 unless parsing got as far as reading it.
        this.result = new Result();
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

                this.resCode = jsonObj.getInt(IAPConsts.NETMARBLES_HTTPRECEIVE_KEY_RESCODE);

                // As with confirm, only the first result is used. For example,
                // {"resCode":0,"results":[{"result":2,"transactionId":7}]} sets resCode 0, result
                // 2 and transaction id 7.
                JSONObject result = (JSONObject) jsonObj.getJSONArray(IAPConsts.NETMARBLES_HTTPRECEIVE_KEY_RESULTS).get(0);

                this.result.result = result.getInt(IAPConsts.NETMARBLES_HTTPRECEIVE_KEY_RESULT);
                this.result.transactionId = result.getLong(IAPConsts.NETMARBLES_HTTPSEND_KEY_TRANSACTIONID);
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
                    MainActivity.JAVALOG("Consume response : " + jsonData);
                    // resCode and the Result must be filled before requestFinished reads them,
                    // which is why parseResult runs first.
                    if (ConsumeRequest.this.parseResult(jsonData)) {
                        ConsumeRequest.this.requestFinished();
                    } else {
                        // The -999 code replaces any resCode already parsed, so the caller sees a
                        // failure even if only a later field was missing.
                        ConsumeRequest.this.callback.onConsume(-999, result);
                    }
                }
            };

            NetworkEnvironment environment = new NetworkEnvironment(this.url, "POST");
            NetworkThread thread = new NetworkThread(environment, strEncryptionKey, threadPool, callback);

            MainActivity.JAVALOG("Consume request : " + this.content);
            thread.start(this.content);
        }

        return success;
    }

    @Override
    protected void requestFinished()
    {
        this.callback.onConsume(this.resCode, this.result);
    }
}

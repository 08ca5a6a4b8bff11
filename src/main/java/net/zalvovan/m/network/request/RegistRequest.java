/*
 * Registers a purchase with the server before payment and returns the transaction id the server
 * assigns. setParameters stores the request body and the item id, which are echoed back in the
 * callback. On response, the raw text is kept, then resCode and transactionId are read from the
 * top-level JSON. onRegist receives either the parsed values or -999, along with the item id and
 * the raw text.
 */
package net.zalvovan.m.network.request;

import com.BPApp.MainActivity.MainActivity;

import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.network.IAPConsts;
import net.zalvovan.m.network.NetworkCallback;
import net.zalvovan.m.network.NetworkEnvironment;
import net.zalvovan.m.network.NetworkThread;
import net.zalvovan.m.network.callback.OnRegistCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistRequest extends GameServerRequest {
    private OnRegistCallback callback;
    private String itemId;
    private long transactionId;
    /**
     * This holds the raw response so both the success and failure callbacks can hand it to the
     * caller.
     */
    private String responseString;

    public RegistRequest(String url, OnRegistCallback callback)
    {
        this.url = url;
        this.callback = callback;
    }

    public void setParameters(String Content, String itemId)
    {
        this.itemId = itemId;
        this.content = Content;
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
                // For example, {"resCode":0,"transactionId":123} leads to onRegist(0, 123, itemId,
                // raw text). If this key is missing, transactionId keeps its previous value, 0 for
                // a fresh request.
                this.transactionId = jsonObj.getLong(IAPConsts.NETMARBLES_HTTPSEND_KEY_TRANSACTIONID);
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
                    MainActivity.JAVALOG("Regist response : " + jsonData);
                    // The raw text is stored before parsing, so it survives a parse failure.
                    RegistRequest.this.responseString = jsonData;

                    if (RegistRequest.this.parseResult(jsonData)) {
                        RegistRequest.this.requestFinished();
                    } else {
                        // On failure, transactionId is 0 unless parsing read it before throwing.
                        RegistRequest.this.callback.onRegist(-999, RegistRequest.this.transactionId, RegistRequest.this.itemId, RegistRequest.this.responseString);
                    }
                }
            };

            NetworkEnvironment environment = new NetworkEnvironment(this.url, "POST");
            NetworkThread thread = new NetworkThread(environment, strEncryptionKey, threadPool, callback);

            MainActivity.JAVALOG("Regist request : " + this.content);
            thread.start(this.content);
        }

        return success;
    }

    @Override
    protected void requestFinished()
    {
        this.callback.onRegist(this.resCode, this.transactionId, this.itemId, this.responseString);
    }
}

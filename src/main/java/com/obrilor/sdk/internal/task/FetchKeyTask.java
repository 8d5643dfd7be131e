/*
 * Fetches the app's key with a GET to KEY_URL carrying the package name; BaseTask decodes and
 * decrypts the body before parsing it. When retCode is 200, the "data" string of the decrypted
 * JSON goes to the callback inside a KeyResponse. Any other retCode is left to BaseTask, which
 * reports it. The task takes no param.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.text.TextUtils;

import com.obrilor.sdk.internal.model.HttpResult;
import com.obrilor.sdk.internal.response.KeyResponse;
import com.obrilor.sdk.internal.util.HttpUtils;
import com.obrilor.sdk.pay.PayCallback;
import com.obrilor.sdk.pay.PayErrorCode;

import org.json.JSONObject;

public final class FetchKeyTask extends BaseTask<KeyResponse> {

    public FetchKeyTask(Context context, PayCallback<KeyResponse> callback) {
        super(context, callback);
    }

    @Override
    protected final HttpResult buildRequest() {
        HttpResult result = new HttpResult();
        String encoded = "appPkgName=" + packageName;

        String json = HttpUtils.get(KEY_URL + encoded);
        if (!TextUtils.isEmpty(json)) {
            // One trailing CRLF is cut off before the body reaches decoding, so "abc\r\n" becomes
            // "abc"; only a single pair is removed.
            if (json.endsWith("\r\n")) {
                json = json.substring(0, json.length() - 2);
            }
        }

        result.content = json;
        // Marked OK even when the GET returned nothing; that case runs into BaseTask's
        // empty-content path and ends as ERROR_UNKNOWN.
        result.code = PayErrorCode.STATUS_OK;
        return result;
    }

    @Override
    protected final boolean handleResponse(JSONObject json) {
        int err = json.optInt("retCode");
        if (err == PayErrorCode.STATUS_OK) {
            String data = json.optString("data");

            if (callback != null) {
                callback.onSuccess(new KeyResponse("", data));
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final boolean needsDecrypt() {
        return true;
    }

    @Override
    protected final boolean isParamValid() {
        return true;
    }
}

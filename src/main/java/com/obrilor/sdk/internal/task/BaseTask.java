/*
 * Template for the SDK's background HTTP tasks, run through AsyncTask so that doInBackground, and
 * with it the callback calls made in runTask, happen on a worker thread. runTask takes the first
 * execute argument as param, checks it with isParamValid, fetches with buildRequest, and decrypts
 * the body when needsDecrypt says so. It then parses the JSON and passes it to handleResponse.
 * Each failure path in runTask reports through callback.onError when a callback is set.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.obrilor.sdk.internal.SdkConfig;
import com.obrilor.sdk.internal.model.HttpResult;
import com.obrilor.sdk.internal.util.CryptoUtils;
import com.obrilor.sdk.pay.PayCallback;
import com.obrilor.sdk.pay.PayErrorCode;

import org.json.JSONObject;

abstract class BaseTask<T> extends AsyncTask {
    protected PayCallback<T> callback;
    protected Context context;
    protected T param;
    protected String key;
    protected String packageName;

    /**
     * KEY_URL ends in "?", so FetchKeyTask appends its query straight after it.
     */
    protected static final String KEY_URL = SdkConfig.BASE_URL + "/app/v1/key?";
    protected static final String PAY_URL = SdkConfig.BASE_URL + "/api/sdk_pay/url";

    public BaseTask(Context context, PayCallback<T> callback) {
        this(context, null, callback);
    }

    /**
     * The package name is read at once, so context must not be null; key may be null, as the
     * two-argument constructor passes.
     */
    public BaseTask(Context context, String key, PayCallback<T> callback) {
        this.context = context;
        this.callback = callback;
        this.key = key;
        this.packageName = this.context.getPackageName();
    }

    /**
     * Gives null both for empty text and for text that is not a JSON object, so callers need only
     * a null check; parse errors are printed, not thrown.
     */
    protected static JSONObject parseJson(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(s);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return json;
    }

    private Void runTask(T... params) {
        // Only the first argument counts; with none, as after a bare execute(), param keeps its
        // earlier value, which is null on a fresh task.
        if (params != null && params.length > 0) {
            param = params[0];
        }

        if (!isParamValid()) {
            if (callback != null) {
                callback.onError(PayErrorCode.ERROR_PARAM_INVALID, null);
            }
            Log.i("BaseTask", "param is invalid. ");
            return null;
        }

        HttpResult result = buildRequest();
        // Any code but STATUS_OK (200) is passed to onError as the code, with no message.
        if (result.code != PayErrorCode.STATUS_OK) {
            if (callback != null) {
                callback.onError(result.code, null);
            }
            Log.i("BaseTask", "result is empty. ");
            return null;
        }

        // decrypt
        if (needsDecrypt()) {
            // Starting from an empty string means that an empty body, a failed decode or a failed
            // decrypt all leave content empty; parseJson then yields null and the task reports
            // ERROR_UNKNOWN.
            String decrypted = "";
            String key = this.key;

            String content = result.content;
            if (TextUtils.isEmpty(content)) {
                Log.i("AESUtils", "decode, content: " + content);
            } else {
                if (TextUtils.isEmpty(key)) {
                    key = "REPLACE_WITH_KEY";
                }

                // The body is first turned into bytes by CryptoUtils.decode and then decrypted
                // with the key; either step returning null stops the chain.
                byte[] decode = CryptoUtils.decode(content);
                if (decode != null) {
                    byte[] ret = CryptoUtils.decrypt(decode, key);
                    if (ret != null) {
                        decrypted = new String(ret);
                    }
                }
            }
            result.content = decrypted;
        }

        Log.i("BaseTask", "doInBackground, result = " + result.content);

        // A true from handleResponse means it has answered the callback itself. On false, the
        // server's retCode and retMsg go to onError, read with optInt and optString, so missing
        // fields give 0 and an empty string.
        JSONObject json = parseJson(result.content);
        if (json != null) {
            if (!handleResponse(json)) {
                if (callback != null) {
                    callback.onError(json.optInt("retCode"), json.optString("retMsg"));
                }
            }
        } else {
            if (callback != null) {
                callback.onError(PayErrorCode.ERROR_UNKNOWN, null);
            }
        }

        return null;
    }

    protected abstract HttpResult buildRequest();

    protected abstract boolean handleResponse(JSONObject json);

    protected abstract boolean isParamValid();

    protected abstract boolean needsDecrypt();

    @Override
    protected Object doInBackground(Object[] params) {
        // Under erasure this cast checks nothing, so param can hold any object; isParamValid is
        // where a subclass checks its type.
        return runTask((T[]) params);
    }
}

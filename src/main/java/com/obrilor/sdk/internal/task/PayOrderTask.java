/*
 * Creates a pay order on the server and returns the page to pay on. buildRequest reads the
 * OrderInfo param and signs a concatenation of order fields, the package name, a millisecond
 * timestamp and the key. It then POSTs a form body of the order, the sign and device details to
 * PAY_URL. The answer is plain JSON; on retCode 200 its "data" object becomes a PayPageInfo with
 * appOrderCode and payUrl, handed to the callback in a PayOrderResponse. The class extends the raw
 * BaseTask, so param is an Object and isParamValid guards the cast.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.obrilor.sdk.internal.model.HttpResult;
import com.obrilor.sdk.internal.order.OrderInfo;
import com.obrilor.sdk.internal.response.PayOrderResponse;
import com.obrilor.sdk.internal.util.DeviceUtils;
import com.obrilor.sdk.internal.util.HttpUtils;
import com.obrilor.sdk.internal.util.SignUtils;
import com.obrilor.sdk.pay.PayCallback;
import com.obrilor.sdk.pay.PayErrorCode;
import com.obrilor.sdk.pay.callback.PayPageInfo;

import org.json.JSONObject;

public final class PayOrderTask extends BaseTask {

    public PayOrderTask(Context context, String key, PayCallback<PayOrderResponse> callback) {
        super(context, key, callback);
    }

    @Override
    protected final HttpResult buildRequest() {
        HttpResult result = new HttpResult();
        // This cast cannot fail, since runTask calls isParamValid first and stops on any param
        // that is not an OrderInfo.
        OrderInfo info = (OrderInfo) param;

        // One timestamp feeds both the sign source and the ctime field, so the two always match;
        // reading the clock twice could split them.
        long ctime = System.currentTimeMillis();
        // Fields are joined with no separator, in a fixed order that differs from the body's, and
        // a null text field or key turns into the word "null" here. For example, payMoney 6.00
        // contributes "6.00" and orderType 1 contributes "1".
        String signSource = info.accountId + info.orderCode + packageName + info.orderType + info.productId + info.productType + info.payMoney + ctime + key;
        String sign = SignUtils.sign(signSource);
        // Text values are URL-encoded (UTF-8), so an "&", "=", "+" or non-ASCII letter inside a
        // field reaches the server as it is; the sign stays over the raw values.
        String body = "accountId=" + Uri.encode(info.accountId)
                + "&appPkgName=" + Uri.encode(packageName)
                + "&appOrderCode=" + Uri.encode(info.orderCode)
                + "&orderType=" + info.orderType
                + "&payMoney=" + info.payMoney
                + "&commodityName=" + Uri.encode(info.productName)
                + "&commodityId=" + Uri.encode(info.productId)
                + "&commodityCount=" + info.productCount
                + "&commodityType=" + info.productType
                + "&serverId=" + Uri.encode(info.serverId)
                + "&serverName=" + Uri.encode(info.serverName)
                + "&mac=" + Uri.encode(DeviceUtils.getMac())
                + "&brand=obrilor"
                + "&ctime=" + ctime
                + "&sign=" + sign
                + "&haveFunLauncher=" + DeviceUtils.isPackageInstalled(context,
                "com.bestv.ott")
                + "&osBrand=" + Uri.encode(Build.BRAND)
                + "&manufacturer=" + Uri.encode(Build.MANUFACTURER)
                + "&model=" + Uri.encode(Build.MODEL)
                + "&product=" + Uri.encode(Build.PRODUCT)
                + "&device=" + Uri.encode(Build.DEVICE);
        // The full body, sign and device fields included, goes to the debug log.
        Log.d("BaseTask", "PayOrderTask, doRequest, object = " + body);
        Log.i("BaseTask", "package: " + packageName);
        String response = HttpUtils.post(PAY_URL, body);
        Log.d("BaseTask", "result:" + response);
        result.content = response;
        // Set to OK whatever the POST returned; a null or empty reply then surfaces as
        // ERROR_UNKNOWN in BaseTask.
        result.code = PayErrorCode.STATUS_OK;
        return result;
    }

    @Override
    public final boolean handleResponse(JSONObject json) {
        int err = json.optInt("retCode");
        if (err == PayErrorCode.STATUS_OK) {
            // optString returns a nested object as its JSON text, so "data" parses here whether
            // the server sends it as an object or as a string holding JSON.
            JSONObject dataJson = parseJson(json.optString("data"));
            if (dataJson == null) {
                if (callback != null) {
                    callback.onError(PayErrorCode.ERROR_DATA_EMPTY, null);
                }
                // Returns true after reporting ERROR_DATA_EMPTY, so runTask does not send a second
                // error for the same response.
                return true;
            }

            PayPageInfo data = new PayPageInfo(dataJson.optString("appOrderCode"), dataJson.optString("payUrl"));

            if (callback != null) {
                callback.onSuccess(new PayOrderResponse(err, json.optString("retMsg"), data));
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final boolean isParamValid() {
        // Fails for null and for any type other than OrderInfo, which BaseTask turns into
        // ERROR_PARAM_INVALID.
        return param != null && param instanceof OrderInfo;
    }

    @Override
    protected final boolean needsDecrypt() {
        return false;
    }
}

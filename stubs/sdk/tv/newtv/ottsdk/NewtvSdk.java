package tv.newtv.ottsdk;

import java.util.Map;

import tv.newtv.ottsdk.common.NTException;

/**
 * Stand-in for the NewTV OTT SDK, which no registry serves. Its billing is absent here: a scan-pay request throws
 * NTException (unavailable), so no QR is made and nothing is paid.
 */
public class NewtvSdk {
    private static final NewtvSdk INSTANCE = new NewtvSdk();

    public static NewtvSdk getInstance() {
        return INSTANCE;
    }

    public void setDebugLevel(int level) {
    }

    public NewtvSdk getPayObj() {
        return this;
    }

    public StringBuffer scanPay(int type, Map<String, String> params) throws NTException {
        throw new NTException(-1, "支付服务不可用");
    }
}

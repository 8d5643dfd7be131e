/*
 * Result codes shared by the tasks and listeners. STATUS_OK (200) is compared against both the
 * request outcome and the server's retCode, and the negative values come from the SDK itself.
 * Server retCode values reach onError unchanged, so callers may see codes not listed here.
 */
package com.obrilor.sdk.pay;

public class PayErrorCode {
    public static final int STATUS_OK = 200;

    public static final int ERROR_UNKNOWN = -1000;
    public static final int ERROR_NETWORK = -1001;
    public static final int ERROR_DATA_EMPTY = -1002;
    public static final int ERROR_PARAM_INVALID = -1005;
    public static final int ERROR_NOT_LOGGED_IN = -1006;
    public static final int ERROR_SERVER = -1007;
    public static final int ERROR_SIGN_FAILED = -1008;

    public static final int ERROR_CODE_428 = 428;
    public static final int ERROR_CODE_438 = 438;
    public static final int ERROR_CODE_439 = 439;
    public static final int ERROR_CODE_603 = 603;
    public static final int ERROR_CODE_605 = 605;
    public static final int ERROR_CODE_606 = 606;
    public static final int ERROR_CODE_608 = 608;
    public static final int ERROR_CODE_1403 = 1403;
}

package tv.newtv.ottsdk.common;

/**
 * Stand-in for the NewTV OTT SDK's error (see NewtvSdk).
 */
public class NTException extends Exception {
    private final int retCode;

    public NTException(int retCode, String msgDes) {
        super(msgDes);
        this.retCode = retCode;
    }

    public String getMsgDes() {
        return getMessage();
    }

    public int getRetCode() {
        return retCode;
    }
}

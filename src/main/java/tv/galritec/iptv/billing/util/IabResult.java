/*
 * Holds a billing response code and its message; only the message has a public getter, while the
 * code field is package-private.
 */
package tv.galritec.iptv.billing.util;

/**
 * The outcome of an in-app billing operation: a response code and its message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}

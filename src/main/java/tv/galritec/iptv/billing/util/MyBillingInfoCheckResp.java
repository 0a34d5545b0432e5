/*
 * A two-method callback that reports whether a billing check succeeded or failed, with no data.
 */
package tv.galritec.iptv.billing.util;

public interface MyBillingInfoCheckResp {
    void onSuccess();

    void onError();
}

/*
 * Process-wide cache of the one-time products and subscriptions the user owns through in-app
 * billing. A lazily created singleton reads both product ID lists from resources. checkPurchased
 * stores the caller's callback and, when online, creates a BillingProcessor with this object as
 * its handler. On initialization it reloads owned purchases, rebuilds the purchased set and the
 * subscription map, releases the processor and reports success. On a billing error it releases and
 * reports error, and when offline it reports error at once. The has* queries read only the cached
 * set and map, and all return true when isDEBUG is set.
 */
package tv.galritec.iptv.billing;

import android.app.Activity;
import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.galritec.iptv.R;
import tv.galritec.iptv.billing.util.MyBillingInfoCheckResp;
import tv.galritec.iptv.helper.Utility;

public class MyBillingInfo implements BillingProcessor.IBillingHandler {

    /**
     * When true, every has* query returns true without consulting cached billing data.
     */
    private boolean isDEBUG = false;

    /**
     * Shared instance, created on the first instance() call.
     */
    private static MyBillingInfo billingInfo = null;
    public static boolean needToRefreshData = false;

    /**
     * IDs of owned one-time products, filled only through savePurchase.
     */
    private Set<String> purchased = new HashSet<String>();
    /**
     * Maps a subscription ID to its purchase time in ms, and "subscription_renewal_date" plus the
     * ID to the computed renewal time in ms; hasEpg and hasChromecastSubscription test only the
     * plain ID key.
     */
    private Map<String, Long> subscription = new HashMap<String, Long>();
    private ArrayList<String> skus;
    private ArrayList<String> subSkus;

    /**
     * Callback of the most recent checkPurchased call; a later call replaces it, so only the
     * latest caller is notified.
     */
    private MyBillingInfoCheckResp myBillingInfoCheckResp = null;
    private BillingProcessor bp = null;

    /**
     * Synchronized so concurrent first calls build one instance; only the first caller's context
     * is used, to read product lists, and later contexts are ignored.
     */
    public static synchronized MyBillingInfo instance(Context context) {
        if (billingInfo == null) {
            billingInfo = new MyBillingInfo(context);
        }
        return billingInfo;
    }

    private MyBillingInfo(Context context) {
        skus = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.purchase_products)));
        subSkus = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.subscription_products)));
    }


    /**
     * Tests the cached set for the SKU from resources; false unless a completed refresh found that
     * product owned.
     */
    public boolean hasAdsPurchased(android.app.Activity activity) {
        if (isDEBUG) {
            return true;
        }
        return purchased.contains(activity.getResources().getString(R.string.purchase_sku_adv));
    }

    public boolean hasMultiplePlaylist(android.app.Activity activity) {
        if (isDEBUG) {
            return true;
        }
        return purchased.contains(activity.getResources().getString(R.string.purchase_sku_playlist));
    }

    public boolean hasCopyAndPaste(android.app.Activity activity) {
        if (isDEBUG) {
            return true;
        }
        return purchased.contains(activity.getResources().getString(R.string.purchase_sku_copypaste));
    }

    public boolean hasPurchase(String sku) {
        if (isDEBUG) {
            return true;
        }
        return purchased.contains(sku);
    }

    /**
     * Accepts any Context and tests the subscription map by plain product ID, which
     * loadSubscriptionList writes only for subscribed products.
     */
    public boolean hasEpg(android.content.Context context) {
        if (isDEBUG) {
            return true;
        }
        return subscription.containsKey(context.getResources().getString(R.string.subscription_sku_epg));
    }

    public boolean hasZapping(android.app.Activity activity) {
        if (isDEBUG) {
            return true;
        }
        return purchased.contains(activity.getResources().getString(R.string.purchase_sku_zapping));
    }

    public boolean hasChromecastSubscription(android.app.Activity activity) {
        if (isDEBUG) {
            return true;
        }
        return subscription.containsKey(activity.getResources().getString(R.string.subscription_sku_chromecast));
    }

    /**
     * Always returns true, so loadSubscriptionList always stores the renewal date next; an
     * existing entry for the ID is overwritten.
     */
    public boolean saveSubscription(String sku, long purchaseTime) {
        try {
            this.subscription.put(sku, purchaseTime);

        } catch (Exception e) {
        }
        return true;
    }

    public void saveSubscriptionRenewalDate(String sku, long renewDate) {
        try {
            // Stored in the same map under a prefixed key, e.g. ID "epg" gives
            // "subscription_renewal_dateepg", so it never collides with the plain ID key.
            this.subscription.put("subscription_renewal_date" + sku, renewDate);

        } catch (Exception e) {
        }
    }

    public Long getSubscriptionRenewalDate(String sku) {
        // Null when no renewal date was stored for this ID.
        return this.subscription.get("subscription_renewal_date" + sku);
    }

    public void savePurchase(String sku) {
        try {
            // A set, so saving the same ID twice keeps one entry.
            this.purchased.add(sku);

        } catch (Exception e) {
        }
    }

    public void checkPurchased(final android.app.Activity activity, final MyBillingInfoCheckResp myBillingInfoCheckResp) {
        final String purchaseBillingKey = activity.getString(R.string.purchase_billing_key);
        // Stored before the connectivity check, so the handler methods below can notify this
        // caller.
        this.myBillingInfoCheckResp = myBillingInfoCheckResp;

        // Offline: error is reported immediately, no processor is created, and caches from any
        // earlier refresh stay as they were.
        if (!Utility.isConnected(activity)) {
            myBillingInfoCheckResp.onError();
            return;
        }

        // This object is passed as handler, so results arrive later through onBillingInitialized
        // or onBillingError, each of which releases the processor.
        this.bp = new BillingProcessor(activity, purchaseBillingKey, this);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        try {
            // Release failures are ignored so that the callback in finally still runs.
            bp.release();
        }catch (Exception e){}
        finally {
            if(myBillingInfoCheckResp!=null)
                myBillingInfoCheckResp.onError();
        }
    }

    @Override
    public void onBillingInitialized() {
        try {
            // Reloaded before the caches are cleared, so if this throws, the old cached data is
            // kept; all exceptions are swallowed and onSuccess is still reported.
            bp.loadOwnedPurchasesFromGoogle();
            // Clearing before reloading drops products the user no longer owns.
            purchased.clear();
            subscription.clear();
            loadPurchaseList(skus);
            loadSubscriptionList(subSkus);
        } catch (Exception e) {
        }
        finally {
            try {
                // Released after every initialization, so each checkPurchased call builds a new
                // processor.
                bp.release();
            }catch (Exception e){}
            finally {
                if(myBillingInfoCheckResp!=null)
                    myBillingInfoCheckResp.onSuccess();
            }
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    private void loadPurchaseList(ArrayList<String> skus) {
        // Only products returned in the listing details are checked, so an owned ID missing from
        // the listing is not marked purchased.
        List<SkuDetails> skuDetails = bp.getPurchaseListingDetails(skus);
        for (SkuDetails d : skuDetails) {
            if (bp.isPurchased(d.productId)) {
                savePurchase(d.productId);
            }
        }
    }

    private void loadSubscriptionList(ArrayList<String> skus) {
        List<SkuDetails> subDetails = bp.getSubscriptionListingDetails(skus);
        for (SkuDetails d : subDetails) {
            if (bp.isSubscribed(d.productId)) {
                TransactionDetails txDetail = bp.getSubscriptionTransactionDetails(d.productId);
                // The unbraced nested ifs mean both entries are saved only when transaction
                // details exist.
                if (txDetail != null)
                    if (saveSubscription(
                            txDetail.productId,
                            txDetail.purchaseTime.getTime())
                            ) {
                        saveSubscriptionRenewalDate(
                                txDetail.productId,
                                getSubscriptionRenewalDate(d.subscriptionPeriod, txDetail.purchaseTime.getTime())
                        );
                    }
            }
        }
    }

    /**
     * Steps forward from the purchase time by the ISO 8601 period until the result is no longer
     * before now. E.g. bought 68 days ago on "P1W" gives 70 days after purchase, two days from
     * now. A purchase time not in the past, or a period not listed here, is returned unchanged.
     */
    public static Long getSubscriptionRenewalDate(String subscriptionPeriod, Long purchaseTime) {

        // A null purchaseTime throws here when it is unboxed.
        Date purchaseDate = (new Date(purchaseTime));
        Calendar c = Calendar.getInstance();
        c.setTime(purchaseDate);
        Date currentData = new Date();
        // The loop stops as soon as the calendar reaches or passes the current time, so a future
        // purchase time skips it.
        while (c.getTime().before(currentData)) {
            int type = -1;
            // A null period throws NullPointerException here; inside loadSubscriptionList that
            // ends in the swallowed exception.
            switch (subscriptionPeriod) {
                case "P1M":
                    type = 1;
                    break;
                case "P1W":
                    type = 0;
                    break;
                case "P1Y":
                    type = 4;
                    break;
                case "P3M":
                    type = 2;
                    break;
                case "P6M":
                    type = 3;
                    break;
            }
            switch (type) {
                case 0:
                    // A week is added as 168 hours.
                    c.add(Calendar.HOUR, 24 * 7);
                    break;
                case 1:
                    // Month steps clamp to shorter months, e.g. Jan 31 plus one month gives the
                    // last day of February, and later steps continue from that day.
                    c.add(Calendar.MONTH, 1);
                    break;
                case 2:
                    c.add(Calendar.MONTH, 3);
                    break;
                case 3:
                    c.add(Calendar.MONTH, 6);
                    break;
                case 4:
                    c.add(Calendar.YEAR, 1);
                    break;
                default:
                    // An unrecognised period leaves type at -1 and returns the calendar value at
                    // once instead of looping forever.
                    return c.getTimeInMillis();
            }
        }
        return c.getTimeInMillis();
    }
}

/*
 * Shows the item from its start extras and, unless the item is already bought, creates a
 * BillingProcessor whose readiness enables the buy button. A click starts subscribe or purchase
 * depending on the flag; the result comes back through onActivityResult into the processor, which
 * then calls onProductPurchased or onBillingError. A purchase flags MyBillingInfo, sends a
 * transaction to analytics and switches the price line to the bought state.
 */
package tv.galritec.iptv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.helper.GoogleAnalyticsManager;
import tv.galritec.iptv.helper.Utility;

/**
 * One store item: its title, description and price, and the button that asks the billing service
 * to buy or subscribe to it.
 */
public class PurchaseActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Extra keys written by newBundle and read back in onCreate; both sides must use these same
     * constants.
     */
    private static final String SUBSCRIPTION = "SUBSCRIPTION";
    private static final String SKU = "SKU";
    private static final String TITLE = "TITLE";
    private static final String DESCRIPTION = "DESCRIPTION";
    private static final String PRICE = "PRICE";
    private static final String PURCHASED = "PURCHASED";

    /**
     * Null for an already purchased item; every use either checks for null or runs in a callback
     * that only this processor makes.
     */
    private BillingProcessor bp;
    private boolean subscription;
    private String sku;
    private String title;

    public static Bundle newBundle(boolean subscription, String sku, String title, String description, String price, boolean purchased) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SUBSCRIPTION, subscription);
        bundle.putString(SKU, sku);
        bundle.putString(TITLE, title);
        bundle.putString(DESCRIPTION, description);
        bundle.putString(PRICE, price);
        bundle.putBoolean(PURCHASED, purchased);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        Bundle extras = getIntent().getExtras();
        subscription = extras.getBoolean(SUBSCRIPTION);
        sku = extras.getString(SKU);
        title = extras.getString(TITLE);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        ((TextView) findViewById(R.id.tvDescription)).setText(extras.getString(DESCRIPTION));
        ((TextView) findViewById(R.id.tvPrice)).setText(extras.getString(PRICE));

        Button buy = (Button) findViewById(R.id.buttonBuy);
        // Stays disabled until onBillingInitialized; for a purchased item it never enables,
        // because no processor is made.
        buy.setEnabled(false);
        if (!extras.getBoolean(PURCHASED)) {
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (subscription) {
                        bp.subscribe(PurchaseActivity.this, sku);
                    } else {
                        bp.purchase(PurchaseActivity.this, sku);
                    }
                }
            });
            // Created after the click listener is set; the processor calls this activity back once
            // it is ready.
            bp = new BillingProcessor(this, getString(R.string.purchase_billing_key), this);
        }
    }

    @Override
    public void onBillingInitialized() {
        findViewById(R.id.buttonBuy).setEnabled(true);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Set to true after each purchase or subscription.
        MyBillingInfo.needToRefreshData = true;
        // The listing is looked up in the subscription or the product list according to the same
        // flag that chose subscribe or purchase.
        SkuDetails skuDetails = subscription ? bp.getSubscriptionListingDetails(productId) : bp.getPurchaseListingDetails(productId);
        // If no listing or price is found, the transaction is still sent, with a price of 0.
        double price = skuDetails == null || skuDetails.priceValue == null ? 0 : skuDetails.priceValue;
        // The product id, the title from the extras and the order id are sent with the tag STORE.
        GoogleAnalyticsManager.sendTransaction(this, "STORE", productId, title, price, details.orderId);
        ((TextView) findViewById(R.id.tvPrice)).setText(subscription ? R.string.SUBSCRIBED : R.string.PURCHASED);
        // The button stays disabled after success, so this screen cannot start a second buy of the
        // same item.
        findViewById(R.id.buttonBuy).setEnabled(false);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Every error code gets the same generic message; the button stays enabled, so the user
        // can try again.
        Utility.showErrorMessage(this, R.string.SOMETHING_WENT_WRONG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase flow answers through this activity result; the processor takes the results
        // it knows, and any other result, or a missing processor, goes to the default handling.
        if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Only a processor that was created is released; purchased items never have one.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }
}

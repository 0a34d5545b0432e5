/*
 * Shows the in-app store. It reads product and subscription ids from string-array resources, asks
 * Google Play billing for their listing details and ownership, and turns each one into a list row
 * with an icon, a title and a styled price or ownership label. onCreateView opens a progress
 * dialog and creates the billing processor, and the library later calls onBillingInitialized,
 * which fills the purchased and subscripted sets and then builds the list. The sets must be filled
 * before rows are built, because row labels and the ownership flag passed on a click are read from
 * them.
 */
package tv.galritec.iptv.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import tv.galritec.iptv.PurchaseActivity;
import tv.galritec.iptv.R;
import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.helper.GoogleAnalyticsManager;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.listViewAdapters.AppPurchaseListItem;
import tv.galritec.iptv.listViewAdapters.ListViewAppPurchaseAdapter;
import tv.galritec.iptv.ui.dialog.IPTVProgressDialog;

public class AppPurchaseFragment extends ListFragment implements BillingProcessor.IBillingHandler
{
    String TAG = "tv.galritec.iptv.fragments/AppPurchaseFragment";
    BillingProcessor bp;
    IPTVProgressDialog dialog = null;
    /**
     * Ids of one-time products that billing reports as owned. Only checkForPurchaseList adds to
     * this set; getPurchaseList and onListItemClick read it.
     */
    Set<String> purchased = new HashSet<>();
    /**
     * Ids of active subscriptions that MyBillingInfo.saveSubscription accepted. This set is filled
     * by checkForSubscriptionList.
     */
    Set<String> subscripted = new HashSet<>();
    private ListViewAppPurchaseAdapter mAdapter;
    List<SkuDetails> details;
    List<SkuDetails> subscriptions;

    /**
     * Relies on the dialog created in onCreate, which runs before onCreateView calls this method.
     * With no connection it shows an error and returns before any billing processor exists.
     * Otherwise the processor answers later through onBillingInitialized or onBillingError, and
     * intiEnd dismisses the dialog shown here.
     */
    private void initBegin()
    {
        if (!Utility.isConnected(getActivity())) {
            Utility.showErrorDialog(getActivity(), R.string.ALERT_CONNECTION_TITLE, R.string.ALERT_CONNECTION_MESSAGE);
            return;
        }
        String licenceKey = getString(R.string.purchase_billing_key);
        dialog.setMessage(R.string.LOADING);
        dialog.show();
        bp = new BillingProcessor(getActivity(), licenceKey, this);

    }


    /**
     * Builds one-time product rows first and subscription rows after them, then installs a new
     * adapter. The finally block closes the loading dialog even when building the rows fails. The
     * outer catch turns any failure into a generic message.
     */
    public void intiEnd(Set<String> _purchased,
                        Set<String> _subscripted,
                        List<SkuDetails> details,
                        List<SkuDetails> subscriptions)
    {
        try {
            try {
                ArrayList<AppPurchaseListItem> items = new ArrayList<AppPurchaseListItem>();
                getPurchaseList(false, details, items);
                getPurchaseList(true, subscriptions, items);
                mAdapter = new ListViewAppPurchaseAdapter(getActivity(), items);
                setListAdapter(mAdapter);
            } finally {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
        }

    }

    /**
     * Rebuilds the list from the billing processor's current state without showing a dialog.
     * Failures are only printed, which leaves the previous adapter in place.
     */
    private void refreshData()
    {
        try {
            ArrayList<String> stockArr = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.purchase_products)));
            ArrayList<String> subsArr = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.subscription_products)));
            details = checkForPurchaseList(stockArr);
            subscriptions = checkForSubscriptionList(subsArr);
            ArrayList<AppPurchaseListItem> items = new ArrayList<AppPurchaseListItem>();
            getPurchaseList(false, details, items);
            getPurchaseList(true, subscriptions, items);
            mAdapter = new ListViewAppPurchaseAdapter(getActivity(), items);
            setListAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one row per listing, in the listing's order. The title is cut before the first "(",
     * so "Channels (HD)" becomes "Channels " with its trailing space. When there is no "(",
     * indexOf returns -1, substring throws, and the full title is used. The builder holds the
     * styled text for the row, and the plain shownPrice goes into the item beside it.
     */
    private void getPurchaseList(boolean subscribeProducts, List<SkuDetails> productList, List<AppPurchaseListItem> items)
    {
        for (SkuDetails productDetails : productList) {
            String title;
            try {
                title = productDetails.title.substring(0, productDetails.title.indexOf("("));
            } catch (Exception e) {
                e.printStackTrace();
                title = productDetails.title;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String price = "";
            // Only the EPG subscription wraps its price text in the THREE_MONTS format string.
            // Every other product shows its price text unchanged.
            if (productDetails.productId.equals(getResources().getString(R.string.subscription_sku_epg)))
                price = getResources().getString(R.string.THREE_MONTS, productDetails.priceText);
            else price = productDetails.priceText;
            builder.append(price);
            Drawable image;
            // For an owned subscription the row becomes a gray SUBSCRIBED label, the price and the
            // every_year text. A new line then holds a gray renewal label and the stored renewal
            // date. SPAN_EXCLUSIVE_EXCLUSIVE keeps each gray color on its own label, so text
            // appended after it is not colored.
            if (subscribeProducts && subscripted.contains(productDetails.productId)) {
                String subscribedPrice = getResources().getString(R.string.SUBSCRIBED) + " " + price;
                builder.clear();
                builder.append(getString(R.string.SUBSCRIBED), new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.appcolor_gray)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE).append(" ").append(price).append(" ").append(getString(R.string.every_year)).append("\n");
                // Any failure while reading or formatting the renewal date is printed, and the row
                // keeps only its first line.
                try {
                    Date expireDate = new Date(MyBillingInfo.instance(getContext()).getSubscriptionRenewalDate(productDetails.productId).longValue());
                    SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                    final String reportDate = df.format(expireDate);
                    builder.append(getString(R.string.renewal), new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.appcolor_gray)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE).append(" ").append(reportDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For a subscribed product, shownPrice below becomes the SUBSCRIBED label plus the
                // price. It gets there through the else branch, because this block only runs for
                // subscriptions.
                price = subscribedPrice;
            }
            String shownPrice;
            // An owned one-time product shows the gray PURCHASED label and then the price in its
            // row, but its shownPrice is only the PURCHASED text.
            if (!subscribeProducts && (purchased.contains(productDetails.productId))) {
                builder.clear();
                shownPrice = getResources().getString(R.string.PURCHASED);
                builder.append(shownPrice, new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.appcolor_gray)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" ");
                builder.append(price);
            } else {
                shownPrice = price;
            }
            // The icon comes from a string resource named after the product id plus ".icon", whose
            // value names a drawable. If either lookup throws, the no-icon drawable is used
            // instead.
            try {
                String img = getStringResourceByName(productDetails.productId + ".icon");
                image = Utility.getDrawableResourceByName(getActivity(), img);
            } catch (Exception e) {
                image = getResources().getDrawable(R.drawable.store_44_no_icon);
            }
            items.add(new AppPurchaseListItem(subscribeProducts, productDetails.productId, image, title, productDetails.description, shownPrice).setSpannable(builder));
        }
    }

    public static AppPurchaseFragment newInstance()
    {
        return new AppPurchaseFragment();
    }


    public AppPurchaseFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dialog = new IPTVProgressDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_app_purchase_list, container, false);
        initBegin();
        TypefaceHelper.typeface(view);
        GoogleAnalyticsManager.sendScreen(getActivity(), "STORE");
        return view;
    }

    /**
     * Opens the purchase screen for the clicked row. Ownership is looked up in subscripted for
     * subscriptions and in purchased for everything else. Navigation only happens when newBundle
     * returns a bundle.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id)
    {
        try {
            AppPurchaseListItem item = mAdapter.getItem(position);
            Bundle bundle = PurchaseActivity.newBundle(item.subscription, item.sku, item.title, item.description, item.price, (item.subscription ? subscripted : purchased).contains(item.sku));
            if (bundle != null) {
                Utility.navigateTo(getActivity(), PurchaseActivity.class, bundle, true);
            }
        } catch (Exception e) {
            Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
        }
    }

    /**
     * getIdentifier returns 0 when no string has that name, and getString(0) then throws.
     * getPurchaseList catches that exception and falls back to the default icon.
     */
    private String getStringResourceByName(String aString)
    {
        String packageName = getActivity().getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details)
    {

    }

    @Override
    public void onPurchaseHistoryRestored()
    {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error)
    {
        Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
    }

    /**
     * Owned purchases are reloaded from Google first, so the isPurchased and isSubscribed checks
     * below see current data. The isAdded test stops here if the fragment was detached in the
     * meantime, because getResources needs an attached fragment.
     */
    @Override
    public void onBillingInitialized()
    {
        bp.loadOwnedPurchasesFromGoogle();

        if (!isAdded()) return;
        ArrayList<String> stock = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.purchase_products)));
        ArrayList<String> subs = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.subscription_products)));
        details = checkForPurchaseList(stock);
        subscriptions = checkForSubscriptionList(subs);
        intiEnd(purchased, subscripted, details, subscriptions);
    }

    /**
     * Records each owned product both in purchased and in MyBillingInfo. A null reply becomes an
     * empty list, so callers can iterate over it without checking.
     */
    private List checkForPurchaseList(ArrayList<String> products)
    {
        List<SkuDetails> details = bp.getPurchaseListingDetails(products);
        if (details != null) {
            for (SkuDetails sku : details) {
                if (bp.isPurchased(sku.productId)) {
                    purchased.add(sku.productId);
                    MyBillingInfo.instance(getActivity()).savePurchase(sku.productId);
                }
            }
        } else details = new ArrayList<>();
        return details;
    }

    /**
     * An active subscription counts as subscribed only when billing has its transaction and
     * saveSubscription returns true for that purchase time. Its renewal date is then derived from
     * the listing's subscription period and the purchase time, and stored for getPurchaseList to
     * display.
     */
    private List checkForSubscriptionList(ArrayList<String> subscriptions)
    {
        List<SkuDetails> subsDetails = bp.getSubscriptionListingDetails(subscriptions);
        if (subsDetails != null) {
            for (SkuDetails sku : subsDetails) {
                if (bp.isSubscribed(sku.productId)) {
                    TransactionDetails transactionDetails = bp.getSubscriptionTransactionDetails(sku.productId);
                    if (transactionDetails != null) {
                        if (MyBillingInfo.instance(getActivity()).saveSubscription(sku.productId, transactionDetails.purchaseTime.getTime())) {
                            subscripted.add(sku.productId);
                            MyBillingInfo.instance(getActivity()).saveSubscriptionRenewalDate(transactionDetails.productId, MyBillingInfo.getSubscriptionRenewalDate(sku.subscriptionPeriod, transactionDetails.purchaseTime.getTime()));
                        }
                    }
                }
            }
        } else subsDetails = new ArrayList<>();
        return subsDetails;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The billing processor sees activity results first, and only results it does not claim
        // reach the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.app_title));
            actionBar.setDisplayShowTitleEnabled(true);
        }
        // needToRefreshData is a static flag shared through MyBillingInfo. It is cleared after the
        // rebuild, so later resumes skip the rebuild.
        if (MyBillingInfo.needToRefreshData) {
            refreshData();
            MyBillingInfo.needToRefreshData = false;
        }
    }
}

/*
 * Sends screen views, events and purchase records to the app's default Google Analytics tracker.
 * Each method gets the tracker from the application, which must be an IPTVApp, and catches every
 * exception, so a failed hit is lost without notice.
 */
package tv.galritec.iptv.helper;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import tv.galritec.iptv.IPTVApp;

public class GoogleAnalyticsManager {

	
	public static void sendScreen(Application aApplication, String aTitle) {
		try {
			// A ClassCastException from a different Application type is caught below, and nothing
			// is sent.
			IPTVApp nApp = (IPTVApp) aApplication;
			Tracker nTracker = nApp.getDefaultTracker();

			// Set screen name.
			nTracker.setScreenName(aTitle);

			// Send a screen view.
			nTracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch( Exception e ) {

		}
	}

	public static void sendScreen(Activity aActivity, String aTitle) {
		try {
			IPTVApp nApp = (IPTVApp) aActivity.getApplication();
			Tracker nTracker = nApp.getDefaultTracker();

			// Set screen name.
			nTracker.setScreenName(aTitle);

			// Send a screen view.
			nTracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch( Exception e ) {

		}
	}

	public static void sendEvent(Activity aActivity, String aCategory, String aAction, String aLabel) {
		try {
			IPTVApp nApp = (IPTVApp) aActivity.getApplication();
			Tracker nTracker = nApp.getDefaultTracker();

			// Category, action and label go out as given, with no screen name set here.
			nTracker.send(new HitBuilders.EventBuilder()
					.setCategory(aCategory)
					.setAction(aAction)
					.setLabel(aLabel)
					.build());
		} catch( Exception e ) {

		}
	}
	
	
	public static void sendTransaction(Activity aActivity, String aTitle, String aEventId, String aEventTitle, double aEventPrice, String aEventSku) {
		try {
			// One purchase of quantity 1 at the event's price.
			Product nProduct = new Product()
					.setId(aEventId)
					.setName(aEventTitle)
					.setPrice(aEventPrice)
					.setQuantity(1);

			// The SKU serves as the transaction id, revenue equals the price, and tax and shipping
			// are zero.
			ProductAction nProductAction = new ProductAction(ProductAction.ACTION_PURCHASE)
					.setTransactionId(aEventSku)
					.setTransactionAffiliation("Google Store - Online")
					.setTransactionRevenue(aEventPrice)
					.setTransactionTax(0.00)
					.setTransactionShipping(0.00);

			// Add the transaction data to the screen view.
			HitBuilders.ScreenViewBuilder nBuilder = new HitBuilders.ScreenViewBuilder()
					.addProduct(nProduct)
					.setProductAction(nProductAction);

			IPTVApp nApp = (IPTVApp) aActivity.getApplication();
			Tracker nTracker = nApp.getDefaultTracker();
			// The screen name is set on the shared tracker, so it also applies to later hits until
			// changed.
			nTracker.setScreenName(aTitle);
			
			nTracker.send(nBuilder.build());
			
		} catch( Exception e ) {

		}
	}
}

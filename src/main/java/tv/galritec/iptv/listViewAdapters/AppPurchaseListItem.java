/*
 * Data for one in-app purchase row. The fixed fields are set once in the constructor. The
 * description text the adapter shows is a Spannable attached later through a chained setter.
 */
package tv.galritec.iptv.listViewAdapters;

import android.graphics.drawable.Drawable;
import android.text.Spannable;

public class AppPurchaseListItem {
	public final Drawable icon;
	public final String title;
	public final String description;
	public final String sku;
	public final String price;
	/**
	 * The only field besides the spannable that can change after construction.
	 */
	public boolean subscription;
	private Spannable spannable;
	public AppPurchaseListItem(boolean subscription,String sku,Drawable icon, String title, String description,String price) {
		this.subscription = subscription;
		this.icon = icon;
		this.title = title;
		this.description = description;
		this.price = price;
		this.sku = sku;
	}
	public Spannable getSpannable() {
		return spannable;
	}

	/**
	 * Returns this, so the spannable can be attached as the item is built.
	 */
	public AppPurchaseListItem setSpannable(Spannable spannable) {
		this.spannable = spannable;
		return this;
	}
}

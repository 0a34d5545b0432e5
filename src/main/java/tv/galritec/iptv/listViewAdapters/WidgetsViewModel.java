/*
 * Lets each item name the layout resource that renders it.
 */
package tv.galritec.iptv.listViewAdapters;

public interface WidgetsViewModel {
    int layoutId();
}

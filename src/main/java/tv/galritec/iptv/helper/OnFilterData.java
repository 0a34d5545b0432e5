/*
 * Callback that receives the list produced by a filtering step.
 */
package tv.galritec.iptv.helper;

import java.util.ArrayList;

public interface OnFilterData<T> {
    void onFilterData(ArrayList<T> result);
}

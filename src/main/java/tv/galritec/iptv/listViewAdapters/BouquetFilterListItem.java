/*
 * One bouquet filter row: a filter value, a display name with every '=' removed, and a channel
 * count.
 */
package tv.galritec.iptv.listViewAdapters;

public class BouquetFilterListItem {
	public final String value;
	public final String name;
	public long channelNum;

	public BouquetFilterListItem(String value,int Channelcount) {
		this.value = value;
		// Value and name come from the same string: "a=b" keeps value "a=b" and shows "ab".
		this.name = value.replace("=","");
		this.channelNum = Channelcount;
	}
	public BouquetFilterListItem(String name,long id,long Channelcount) {
		// The numeric id becomes the value.
		this.value = String.valueOf(id);
		this.name = name.replace("=","");
		this.channelNum = Channelcount;
	}

}

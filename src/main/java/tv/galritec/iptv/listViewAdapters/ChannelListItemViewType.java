/*
 * Bit flags for how a channel row is shown; each constant is a separate power of two held together
 * in type.
 */
package tv.galritec.iptv.listViewAdapters;

public class ChannelListItemViewType {
	public static final int hasNone = 0;
	public static final int hasBouquet = 1;
	public static final int hasParentalControl = 2;
	public static final int hasEpg = 4;
	public static final int isMovie = 8;
	public static final int canBeMovie = 16;
	int type = 0;
	public ChannelListItemViewType(){
		type = 0;
	}
	public ChannelListItemViewType(int types){
		this.type = types;
	}
	public boolean has(int type)
	{
		// True only if every bit of the argument is set: with type 5, has(4) is true and has(6) is
		// false. has(hasNone) is always true.
		return (this.type & type) == type;
	}
	public void addMode(int type)
	{
		// Adds the value into type; for a flag not yet set this equals setting its bit.
		this.type += type;
	}
	public int getType()
	{
		return this.type;
	}
}

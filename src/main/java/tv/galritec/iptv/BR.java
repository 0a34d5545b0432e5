/*
 * Integer ids for bindable data-binding properties, with _all at 0 standing for every property at
 * once. InnerBrLookup in DataBinderMapperImpl maps these same numbers back to their names, so both
 * tables must change together.
 */
package tv.galritec.iptv;

public class BR {
  public static final int _all = 0;

  public static final int onFavClick = 1;

  public static final int item = 2;

  public static final int onExpand = 3;

  public static final int showProgress = 4;

  public static final int onParentalClick = 5;

  public static final int onItemClick = 6;

  public static final int zPARENTALCONTROL = 7;

  public static final int zFAVOURITE = 8;

  public static final int imdb = 9;

  public static final int series = 10;

  public static final int playedProgress = 11;

  public static final int titleVisibility = 12;

  public static final int itemImdb = 13;
}

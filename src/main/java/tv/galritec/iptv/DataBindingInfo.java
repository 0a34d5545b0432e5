/*
 * Empty class with no fields or methods; it holds no state or logic.
 */
package tv.galritec.iptv;

public class DataBindingInfo {}

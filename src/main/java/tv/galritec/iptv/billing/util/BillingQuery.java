/*
 * An empty public class in the billing utility package, with no members.
 */
package tv.galritec.iptv.billing.util;

public class BillingQuery {}

/*
 * Callback pair through which a loader reports its outcome, passing its own class as the sender.
 */
package tv.galritec.iptv.services;

public interface LoaderResponse
{
    public void isSuccess(Class cls);
    public void isError(Class cls, String errCode);
}

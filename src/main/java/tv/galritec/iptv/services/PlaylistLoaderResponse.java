/*
 * Outcome callbacks for a playlist load, with no sender class.
 */
package tv.galritec.iptv.services;

public interface PlaylistLoaderResponse
{
    public void isSuccess();
    public void isError(String errCode);
}

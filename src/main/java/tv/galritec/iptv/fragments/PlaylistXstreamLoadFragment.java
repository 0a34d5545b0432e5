/*
 * Collects a server URL, username, password and playlist name, and saves them as an XSTREAM
 * playlist. On save, the fields are validated and connectivity is checked. The fields are then
 * copied into zPlayList, and ZURL is built from a string resource. PlaylistLoaderService is then
 * started with this fragment as its PlaylistLoaderResponse. The service answers through isSuccess,
 * which opens PlayListFragment, or isError, which shows an error on the progress dialog created
 * for that save.
 */
package tv.galritec.iptv.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;

import com.norbsoft.typefacehelper.TypefaceHelper;

import tv.galritec.iptv.R;
import tv.galritec.iptv.helper.GoogleAnalyticsManager;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.services.PlaylistLoaderResponse;
import tv.galritec.iptv.services.PlaylistLoaderService;
import tv.galritec.iptv.ui.dialog.IPTVProgressDialog;

/**
 * Receives the loader's outcome through the PlaylistLoaderResponse callbacks, because execute is
 * given this fragment.
 */
public class PlaylistXstreamLoadFragment extends Fragment implements View.OnClickListener, PlaylistLoaderResponse {
    /**
     * The default empty object serves a new playlist. onCreate replaces it with the argument,
     * which may be null.
     */
    private ZPlayList zPlayList = new ZPlayList();
    private EditText playListName = null;
    private EditText playListUrl = null;
    private EditText playListUsername = null;
    private EditText playListPassword = null;
    /**
     * Created anew on each save before the loader starts; isError reports on whichever dialog the
     * latest save created.
     */
    IPTVProgressDialog progress = null;

    public static PlaylistXstreamLoadFragment newInstance(ZPlayList z) {
        PlaylistXstreamLoadFragment fragment = new PlaylistXstreamLoadFragment();
        Bundle args = new Bundle();
        args.putParcelable("ZPLAYLIST", z);
        fragment.setArguments(args);
        return fragment;
    }
    public PlaylistXstreamLoadFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key matches the one written in newInstance.
            zPlayList = getArguments().getParcelable("ZPLAYLIST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_playlist_xstream_load, container, false);

        playListName = (EditText) v.findViewById(R.id.my_playlist_name);
        playListUrl = (EditText) v.findViewById(R.id.my_playlist_url);
        playListUsername = (EditText) v.findViewById(R.id.my_playlist_username);
        playListPassword = (EditText) v.findViewById(R.id.my_playlist_password);

        Button save = (Button)v.findViewById(R.id.button__playlist_save);
        save.setOnClickListener(this);

        Button azzera = (Button)v.findViewById(R.id.button_azzera);
        azzera.setOnClickListener(this);

        View autoPrev = v.findViewById(R.id.playlist_auto_prev);
        autoPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utility.HideSoftKeyboard(getActivity());
                    Utility.returnBack(getActivity().getSupportFragmentManager());
                } catch (Exception ex) {
                    Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
                }
            }
        });

        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utility.HideSoftKeyboard(getActivity());
                return false;
            }
        });

        // Pre-fills all four fields from an existing playlist, including the stored password.
        if (zPlayList!=null){
            this.playListName.setText(zPlayList.ZNAME);
            this.playListUrl.setText(zPlayList.ZSERVERURL);
            this.playListUsername.setText(zPlayList.ZUSERNAME);
            this.playListPassword.setText(zPlayList.ZPASSWORD);
        }

        TypefaceHelper.typeface(v);

        GoogleAnalyticsManager.sendScreen(getActivity(), "XTREAM-CODES");

        return v;
    }

    /**
     * Any exception during navigation is swallowed, so the user simply stays on this form.
     */
    @Override
    public void isSuccess() {
        try{
            Utility.navigateTo(getFragmentManager(), PlayListFragment.class, false, false);
        }catch (Exception ex){

        }
    }

    @Override
    public void isError(String message) {
        // Depends on progress having been set by a save, which happens before the loader that
        // calls this method starts.
        progress.error(R.string.SOMETHING_WENT_WRONG);
    }

    /**
     * Checks stop at the first failure. The playlist limit comes first (for a new playlist only),
     * then the fields in screen order.
     */
    private boolean checkOnClick() {
        // Only a new playlist (null or without Z_PK) is counted against the playlist limit.
        if((zPlayList == null || zPlayList.Z_PK == null) && !PlaylistManager.canAddNewPlaylist(getActivity(), getFragmentManager()))
            return false;

        if(playListName.getText().toString().trim().equalsIgnoreCase("")){
            Utility.showErrorDialog(getActivity(), R.string.FORM_IS_NOT_COMPLETE_TITLE, R.string.FORM_IS_NOT_COMPLETE_SUBTITLE);
            return false;
        }

        if(playListUrl.getText().toString().trim().equalsIgnoreCase("")){
            Utility.showErrorDialog(getActivity(), R.string.FORM_IS_NOT_COMPLETE_TITLE, R.string.FORM_IS_NOT_COMPLETE_SUBTITLE);
            return false;
        }

        // Validity is tested on the trimmed URL, which is also what gets stored below.
        if(!URLUtil.isValidUrl(playListUrl.getText().toString().trim())) {
            Utility.showErrorDialog(getActivity(), R.string.INVALID_URL_TITLE, R.string.INVALID_URL_MESSAGE);
            return false;
        }

        // Username and password are checked trimmed but stored below as typed, so surrounding
        // spaces are kept.
        if(playListUsername.getText().toString().trim().equalsIgnoreCase("")){
            Utility.showErrorDialog(getActivity(), R.string.FORM_IS_NOT_COMPLETE_TITLE, R.string.FORM_IS_NOT_COMPLETE_SUBTITLE);
            return false;
        }

        if(playListPassword.getText().toString().trim().equalsIgnoreCase("")){
            Utility.showErrorDialog(getActivity(), R.string.FORM_IS_NOT_COMPLETE_TITLE, R.string.FORM_IS_NOT_COMPLETE_SUBTITLE);
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.button__playlist_save: {
                    Utility.HideSoftKeyboard(getActivity());

                    if (!checkOnClick())
                        return;

                    if(!Utility.isConnected(getActivity())){
                        Utility.showErrorDialog(getActivity(), R.string.ALERT_CONNECTION_TITLE, R.string.ALERT_CONNECTION_MESSAGE);
                        return;
                    }

                    // A new dialog is created per save and passed to the loader, which drives it;
                    // isError later reports failure on it.
                    this.progress = new IPTVProgressDialog(getActivity());

                    Resources res = getResources();

                    // Only the server URL is trimmed before storing. The name, username and
                    // password keep any spaces the user typed.
                    zPlayList.ZNAME = playListName.getText().toString();
                    zPlayList.ZUSERNAME = playListUsername.getText().toString();
                    zPlayList.ZPASSWORD = playListPassword.getText().toString();
                    zPlayList.ZSERVERURL = playListUrl.getText().toString().trim();
                    zPlayList.ZURL = String.format(res.getString(R.string.xstream_url), zPlayList.ZSERVERURL, zPlayList.ZUSERNAME, zPlayList.ZPASSWORD);

                    // Passing this routes the outcome to isSuccess or isError.
                    new PlaylistLoaderService(getActivity(), progress, zPlayList, ZPlayList.PLAYLIST_TYPE.XSTREAM).execute(this);
                }
                break;
                case R.id.button_azzera: {
                    Utility.HideSoftKeyboard(getActivity());
                    playListName.setText("");
                    playListUrl.setText("");
                    playListUsername.setText("");
                    playListPassword.setText("");
                }
                break;
            }
        } catch (Exception ex) {
            // Failures while preparing the save are shown as a message, because no dialog may
            // exist yet at that point.
            Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
        }
    }
}

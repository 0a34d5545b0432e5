/*
 * Lets the user name a playlist and paste its text, then saves it as a copy-paste playlist. On
 * save, the paste is parsed once and the form is validated: line limit, playlist limit, then both
 * fields. Next comes a connectivity check and a progress dialog. RytecChannels is then asked for a
 * channel list, and its callback hands the playlist, the parsed content and that list to
 * PlaylistManager.AddAsync. MyHandler receives the result and either reports an error or starts
 * the EPG job and returns to PlayListFragment. zPlayList is shared by all these steps: it is read
 * from the arguments, shown in the fields and updated in the callback.
 */
package tv.galritec.iptv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import tv.galritec.iptv.R;
import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.helper.EpgManager;
import tv.galritec.iptv.helper.GoogleAnalyticsManager;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.jobs.AwsEpgLoaderJob;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.parser.type.CopyPasteParse;
import tv.galritec.iptv.restService.RytecChannels;
import tv.galritec.iptv.ui.dialog.IPTVProgressDialog;

public class PlaylistPasteLoadFragment extends Fragment implements View.OnClickListener {
    /**
     * Starts as an empty playlist, so a fragment created without arguments still has an object to
     * fill. A null Z_PK is treated as a playlist not yet added.
     */
    ZPlayList zPlayList = new ZPlayList();
    private EditText playListName = null;
    private EditText playListPaste = null;
    IPTVProgressDialog progress = null;

    /**
     * Stores the playlist under "ZPLAYLIST", the key onCreate reads back; passing an existing
     * playlist pre-fills the form for editing.
     */
    public static PlaylistPasteLoadFragment newInstance(ZPlayList z) {
        PlaylistPasteLoadFragment fragment = new PlaylistPasteLoadFragment();
        Bundle args = new Bundle();
        args.putParcelable("ZPLAYLIST", z);
        fragment.setArguments(args);
        return fragment;
    }
    public PlaylistPasteLoadFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Replaces the default object, so zPlayList is null if the bundle held null under this
            // key; the later null checks cover that case.
            zPlayList = getArguments().getParcelable("ZPLAYLIST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_playlist_paste_load, container, false);
        View autoPrev = v.findViewById(R.id.playlist_auto_prev);
        playListName = (EditText) v.findViewById(R.id.my_playlist_name);
        playListPaste = (EditText) v.findViewById(R.id.my_playlist_paste);

        Button save = (Button)v.findViewById(R.id.button__playlist_save);
        save.setOnClickListener(this);

        Button azzera = (Button)v.findViewById(R.id.button_azzera);
        azzera.setOnClickListener(this);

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

        // Closes the keyboard as soon as the paste field loses focus.
        this.playListPaste.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Utility.HideSoftKeyboard(getActivity());
                }
            }
        });

        // Returning false leaves the touch unconsumed, so it still reaches other handlers after
        // the keyboard is hidden.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utility.HideSoftKeyboard(getActivity());
                return false;
            }
        });

        // Pre-fills both fields from the playlist passed in, which is how an existing copy-paste
        // playlist is edited.
        if (zPlayList!=null){
            this.playListName.setText(zPlayList.ZNAME);
            this.playListPaste.setText(zPlayList.ZPASTEM3U8 );
        }

        TypefaceHelper.typeface(v);

        GoogleAnalyticsManager.sendScreen(getActivity(), "SETTINGS Paste text");

        return v;
    }

    /**
     * Stops at the first failing check and shows its own dialog. The checks run in this order:
     * paid limit, playlist count, name, paste. Without the copy-and-paste purchase, a paste that
     * parses to 8 lines opens the store dialog, while one of 7 lines passes. The paste is parsed
     * before this runs, so an empty paste is parsed and only then rejected.
     */
    private boolean checkOnClick(CopyPasteParse.ParsedContent parsed) {
        boolean hasCopyAndPaste = MyBillingInfo.instance(getActivity()).hasCopyAndPaste(getActivity());

        if( !hasCopyAndPaste && parsed.numLines > 7){
            Utility.showStoreDialog(getActivity(), getFragmentManager(), R.string.FORM_IS_NOT_COMPLETE_TITLE, R.string.notPurchasedCopyAndPaste);
            return false;
        }

        // Only a new playlist (null or without Z_PK) is checked against the number of playlists
        // allowed; editing an existing one skips it.
        if((zPlayList == null || zPlayList.Z_PK == null) && !PlaylistManager.canAddNewPlaylist(getActivity(), getFragmentManager()))
            return false;

        if(playListName.getText().toString().trim().equalsIgnoreCase("")){
            Utility.showErrorDialog(getActivity(), R.string.FORM_IS_NOT_COMPLETE_TITLE, R.string.FORM_IS_NOT_COMPLETE_SUBTITLE);
            return false;
        }

        if(playListPaste.getText().toString().trim().equalsIgnoreCase("")){
            Utility.showErrorDialog(getActivity(), R.string.FORM_IS_NOT_COMPLETE_TITLE, R.string.FORM_IS_NOT_COMPLETE_SUBTITLE);
            return false;
        }

        return true;
    }

    @Override
    public void onClick(final View v) {
        try {
            switch (v.getId()) {
                case R.id.button__playlist_save: {
                    Utility.HideSoftKeyboard(getActivity(), v);
                    // The text is parsed once here. The same result feeds the line-count check and
                    // is later stored, so ZPASTEM3U8 holds parsed.content rather than the raw
                    // field text.
                    final CopyPasteParse.ParsedContent parsed = CopyPasteParse.parse(playListPaste.getText().toString());

                    if( !checkOnClick(parsed))
                        return;

                    if( !Utility.isConnected(getActivity())){
                        Utility.showErrorDialog(getActivity(), R.string.ALERT_CONNECTION_TITLE, R.string.ALERT_CONNECTION_MESSAGE);
                        return;
                    }


                    // Assigned to the field before any async work, so the catch block below and
                    // the callbacks can report errors on this dialog.
                    this.progress = IPTVProgressDialog.instance(getActivity());

                    progress.show(R.string.PARSING_PLAYLIST);

                    // Built before the network call so the AddAsync result is delivered to the
                    // handler, not to the fragment.
                    final MyHandler mHandler = new MyHandler(getActivity(), getFragmentManager(), progress, zPlayList);
                    RytecChannels.Response responseRytec = new RytecChannels.Response() {
                        @Override
                        public void success(List<RytecChannels.Info> channelList) {
                            try {
                                // The name is stored as typed; only the emptiness check trims it.
                                PlaylistPasteLoadFragment.this.zPlayList.ZNAME = PlaylistPasteLoadFragment.this.playListName.getText().toString();
                                PlaylistPasteLoadFragment.this.zPlayList.ZPASTEM3U8 = parsed.content;

                                PlaylistManager.AddAsync(PlaylistPasteLoadFragment.this.getActivity(), mHandler, PlaylistPasteLoadFragment.this.zPlayList, ZPlayList.PLAYLIST_TYPE.COPYPASTE, channelList, parsed.content);

                            } catch (Exception ex) {
                                PlaylistPasteLoadFragment.this.progress.error(R.string.SOMETHING_WENT_WRONG);
                            }
                        }
                        @Override
                        public void error(String error) {
                            // A failed channel request still saves the playlist, with a null
                            // channel list passed to AddAsync.
                            success(null);
                        }
                    };
                    // Returns at once; saving continues only inside responseRytec.
                    RytecChannels.instance(getActivity()).call(responseRytec);
                }
                break;
                // Clears both fields only; zPlayList keeps its values until the next save.
                case R.id.button_azzera: {
                    Utility.HideSoftKeyboard(getActivity());
                    playListName.setText("");
                    playListPaste.setText("");
                }
                break;
            }
        } catch (Exception ex) {
            // A failure before the dialog exists is shown as a message instead.
            if (progress != null)
                progress.error(R.string.SOMETHING_WENT_WRONG);
            else
                Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
        }
    }

    /**
     * Being static and holding only weak references, it keeps no strong link to the fragment,
     * activity, dialog or playlist while messages wait in its queue.
     */
    private static class MyHandler extends Handler {
        private WeakReference<IPTVProgressDialog> progress = null;
        private WeakReference<ZPlayList> zPlayList = null;
        private WeakReference<Activity> act = null;
        private WeakReference<FragmentManager> fr = null;

        public MyHandler(Activity act, FragmentManager fr, IPTVProgressDialog progress, ZPlayList zPlayList) {
            this.progress = new WeakReference<IPTVProgressDialog>(progress);
            this.zPlayList = new WeakReference<ZPlayList>(zPlayList);
            this.act = new WeakReference<Activity>(act);
            this.fr =new WeakReference<FragmentManager>(fr);
        }
        @Override
        public void handleMessage(Message msg) {
            // Messages flagged progress_status are intermediate updates, so only the final message
            // goes on to the checks below.
            if (msg.getData().getBoolean("progress_status", false)) return; // parser progress, not the result
            // A message without the SUCCESS key counts as a failure.
            if (msg.getData().getBoolean("SUCCESS",false) == false) {
                this.progress.get().error(R.string.SOMETHING_WENT_WRONG);
                return;
            }
            // Schedules the daily EPG loader for the saved playlist at MID priority before the
            // dialog reports success.
            EpgManager.startDailyEpgLoaderJob(this.act.get(), this.zPlayList.get(), 12, AwsEpgLoaderJob.Priority.MID, -1, true);

            GoogleAnalyticsManager.sendEvent(this.act.get(), "LoadFile", "m3u", zPlayList.get().ZURL);

            // The listener is set before success() is called, so the dismissal and navigation run
            // when the dialog reports its result.
            this.progress.get().setOnProgressResult(new IPTVProgressDialog.OnProgressResult() {
                @Override
                public void onResult() {
                    try {
                        // Keeps the success state visible for one second before dismissing. Any
                        // exception here is ignored, which leaves the user on the current screen.
                        Thread.sleep(1000);
                        MyHandler.this.progress.get().dismiss();
                        Utility.navigateTo(MyHandler.this.fr.get(), PlayListFragment.class, false, false);
                    } catch (Exception ex) {
                    }
                }
            });
            this.progress.get().success();
        }
    }
}

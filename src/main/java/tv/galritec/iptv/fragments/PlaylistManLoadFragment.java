/*
 * Adds a playlist from a name and URL the user types, or edits one passed in. Save validates the
 * form, rewrites a matching get.php URL from type m3u to m3u_plus, and downloads it through
 * HttpService. It then fetches Rytec channel info and hands both to PlaylistManager.AddAsync as a
 * MANUAL playlist. MyHandler forwards parsing progress to the dialog. On success it schedules a
 * daily EPG loader job for the playlist and opens PlayListFragment. The progress dialog is created
 * on each save click, and the network callbacks rely on that.
 */
package tv.galritec.iptv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

import tv.galritec.iptv.R;
import tv.galritec.iptv.helper.EpgManager;
import tv.galritec.iptv.helper.GoogleAnalyticsManager;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.jobs.AwsEpgLoaderJob;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.restService.HttpService;
import tv.galritec.iptv.restService.RytecChannels;
import tv.galritec.iptv.ui.dialog.IPTVProgressDialog;

public class PlaylistManLoadFragment extends Fragment implements View.OnClickListener, HttpService.httpResponse {

  /**
   * Unlike the auto-load handler, this one also handles progress messages: those carry
   * progress_status and a float progress, and only a message without progress_status is treated as
   * the final result.
   */
  private static class MyHandler extends Handler {
    private WeakReference<IPTVProgressDialog> progress = null;
    private WeakReference<ZPlayList> zPlayList = null;
    private WeakReference<Activity> act = null;
    private WeakReference<FragmentManager> fr = null;

    public MyHandler(Activity act, FragmentManager fr, IPTVProgressDialog progress, ZPlayList zPlayList) {
      this.progress = new WeakReference<>(progress);
      this.zPlayList = new WeakReference<>(zPlayList);
      this.act = new WeakReference<>(act);
      this.fr  = new WeakReference<>(fr);
    }

    @Override
    public void handleMessage(Message msg) {
      Bundle b = msg.getData();
      boolean progress_status = b.getBoolean("progress_status", false);
      if(progress_status) {
        float per = b.getFloat("progress", 0f);
        progress.get().setProgress(per);

      } else {
        boolean success = b.getBoolean("SUCCESS", false);
        if (!success) {
          progress.get().error(R.string.SOMETHING_WENT_WRONG);
        } else {
          // Runs before navigation, using the playlist from the fragment through a weak reference.
          EpgManager.startDailyEpgLoaderJob(act.get(), zPlayList.get(), 12, AwsEpgLoaderJob.Priority.MID, -1, true);
          GoogleAnalyticsManager.sendEvent(act.get(), "LoadFile", "m3u", zPlayList.get().ZURL);
          progress.get().setOnProgressResult(new IPTVProgressDialog.OnProgressResult() {
            @Override
            public void onResult() {
              try {
                // Waits half a second before dismissing the dialog and navigating; any exception
                // inside the callback is ignored.
                Thread.sleep(500);
                progress.get().dismiss();
                Utility.navigateTo(fr.get(), PlayListFragment.class, false, false);
              } catch (Exception exc) {
              }
            }
          });
          progress.get().success();
        }
      }
    }
  }

  private static final String ARG_PLAYLIST = "ZPLAYLIST";
  /**
   * The argument set in onCreate replaces this default, so zPlayList is null if the bundle has no
   * entry for ARG_PLAYLIST.
   */
  private ZPlayList zPlayList = new ZPlayList();
  private TextInputEditText playListName = null;
  private TextInputEditText playListUrl = null;
  /**
   * Reassigned in onClick for each save, so success and error use the dialog of the latest save.
   */
  IPTVProgressDialog progress = null;


  public static PlaylistManLoadFragment newInstance(ZPlayList zPlayList) {
    PlaylistManLoadFragment fragment = new PlaylistManLoadFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_PLAYLIST, zPlayList);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Prefills only the URL, with an empty name. Z_PK -1 makes checkOnClick treat the playlist as
   * new.
   */
  public static PlaylistManLoadFragment newInstance(String url) {
    PlaylistManLoadFragment fragment = new PlaylistManLoadFragment();
    Bundle args = new Bundle();
    ZPlayList zPlayList = new ZPlayList();
    zPlayList.Z_PK = -1L;
    zPlayList.ZURL = url;
    zPlayList.ZNAME = "";
    args.putParcelable(ARG_PLAYLIST, zPlayList);
    fragment.setArguments(args);
    return fragment;
  }

  public PlaylistManLoadFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      zPlayList = getArguments().getParcelable(ARG_PLAYLIST);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_playlist_man_load, container, false);

    playListName = (TextInputEditText) view.findViewById(R.id.my_playlist_name);
    playListUrl = (TextInputEditText) view.findViewById(R.id.my_playlist_url);

    Button playlistSaveButton = (Button) view.findViewById(R.id.button__playlist_save);
    playlistSaveButton.setOnClickListener(this);

    Button buttonAzzera = (Button) view.findViewById(R.id.button_azzera);
    buttonAzzera.setOnClickListener(this);

    View back = view.findViewById(R.id.playlist_auto_prev);
    back.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          Utility.HideSoftKeyboard(getActivity());
          FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
          Utility.returnBack(fragmentManager);
        } catch (Exception exc) {
          Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
        }
      }
    });

    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        Utility.HideSoftKeyboard(getActivity());
        return false;
      }
    });

    // With the URL-only factory, this shows an empty name and the passed URL.
    if (zPlayList != null) {
      playListName.setText(zPlayList.ZNAME);
      playListUrl.setText(zPlayList.ZURL);
    }
    TypefaceHelper.typeface(view);
    GoogleAnalyticsManager.sendScreen(getActivity(), "SETTINGS " + "Manual");
    return view;
  }

  @Override
  public void success(JSONObject jsonResp) {
  }

  @Override
  public void success(String body) {
    try {
      MyHandler h = new MyHandler(getActivity(), getFragmentManager(), progress, zPlayList);
      RytecChannels.Response response = new RytecChannels.Response() {
        @Override
        public void success(List<RytecChannels.Info> rytecChannels) {
          try {
            // The URL is read back from the field, which onClick already rewrote, so the stored
            // URL is the one actually downloaded.
            zPlayList.ZNAME = playListName.getText().toString();
            zPlayList.ZURL = playListUrl.getText().toString();
            progress.show(R.string.PARSING_PLAYLIST);
            PlaylistManager.AddAsync(getActivity(), h, zPlayList, ZPlayList.PLAYLIST_TYPE.MANUAL, rytecChannels, body);
          } catch (Exception exc) {
            progress.error(R.string.SOMETHING_WENT_WRONG);
          }
        }

        @Override
        public void error(String response) {
          // Here a failed channel lookup stops the save, and the response text is passed to the
          // dialog.
          progress.error(R.string.SOMETHING_WENT_WRONG, response);
        }
      };
      RytecChannels.instance(getActivity()).call(response);
    } catch (Exception exc) {
      progress.error(R.string.SOMETHING_WENT_WRONG);
    }
  }

  @Override
  public void error(String error) {
    // The HttpService error text is passed along with the generic message.
    progress.error(R.string.SOMETHING_WENT_WRONG, error);
  }

  private boolean checkOnClick() {
    // The playlist limit applies to a new playlist: no primary key, or the -1 of a playlist built
    // by newInstance(String), which is inserted as a new one too.
    if((zPlayList == null || zPlayList.Z_PK == null || zPlayList.Z_PK == -1L) && !PlaylistManager.canAddNewPlaylist(getActivity(), getFragmentManager())) {
      return false;
    }
    String name = playListName.getText().toString().trim();
    String url = playListUrl.getText().toString().trim();

    // Checks run in a fixed order: blank name, then blank URL, then URL validity. Only the first
    // failure is shown.
    if(name.equalsIgnoreCase("")) {
      Utility.showErrorDialog(getActivity(), R.string.FORM_IS_NOT_COMPLETE_TITLE, R.string.FORM_IS_NOT_COMPLETE_SUBTITLE);
      return false;
    } else if(url.equalsIgnoreCase("")) {
      Utility.showErrorDialog(getActivity(), R.string.FORM_IS_NOT_COMPLETE_TITLE, R.string.FORM_IS_NOT_COMPLETE_SUBTITLE);
      return false;
    } else if(!URLUtil.isValidUrl(playListUrl.getText().toString().trim())) {
      Utility.showErrorDialog(getActivity(), R.string.INVALID_URL_TITLE, R.string.INVALID_URL_MESSAGE);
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
          if (!checkOnClick()) return;
          if (Utility.isConnected(getActivity())) {
            progress = IPTVProgressDialog.instance(getActivity());
            progress.show(R.string.DOWNLOAD_PLAYLIST);
            // The rewritten URL is written back to the field, because the channel callback reads
            // the URL from there.
            String url = checkAndUpdateToM3u_Plus(playListUrl.getText().toString().trim());
            playListUrl.setText(url);
            HttpService.call(getActivity(), url, this);
          } else {
            Utility.showErrorDialog(getActivity(),
                R.string.ALERT_CONNECTION_TITLE, R.string.ALERT_CONNECTION_MESSAGE);
          }
        }
        break;

        case R.id.button_azzera: {
          Utility.HideSoftKeyboard(getActivity());
          playListName.setText("");
          playListUrl.setText("");
        }
        break;

        default:
          break;
      }
    } catch (Exception exc) {
      // Exceptions here go to a message rather than the dialog.
      Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
    }
  }

  /**
   * Rewrites the URL only if it contains /get.php?, username=, password= and &type=m3u&, each at
   * an index above 0. For example, host/get.php?username=u&password=p&type=m3u&output=ts becomes
   * …&type=m3u_plus&output=ts. A URL ending in &type=m3u has no & after it, so it stays unchanged.
   */
  private String checkAndUpdateToM3u_Plus(String url) {
    if(url.indexOf("/get.php?") > 0 && url.indexOf("username=") > 0 &&
       url.indexOf("password=") > 0 && url.indexOf("&type=m3u&") > 0) {
      url = url.replace("&type=m3u&", "&type=m3u_plus&");
    }
    return url;
  }
}

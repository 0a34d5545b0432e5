/*
 * Builds a playlist from a country picked in a spinner. On save, the country code is formatted
 * into a URL and the text at that URL is downloaded through HttpService. Rytec channel info is
 * then fetched, and both results go to PlaylistManager.AddAsync as an AUTO playlist. The outcome
 * of AddAsync reaches MyHandler, which drives the shared progress dialog and opens
 * PlayListFragment on success. onCreateView must run before any click or callback, because it sets
 * up the spinner, the name field and the progress dialog that they all use.
 */
package tv.galritec.iptv.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

import tv.galritec.iptv.R;
import tv.galritec.iptv.configurations.Country;
import tv.galritec.iptv.helper.GoogleAnalyticsManager;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.restService.HttpService;
import tv.galritec.iptv.restService.RytecChannels;
import tv.galritec.iptv.ui.dialog.IPTVProgressDialog;

public class PlaylistAutoLoadFragment extends Fragment implements View.OnClickListener, HttpService.httpResponse {

  /**
   * Receives the message AddAsync posts when it finishes. It holds weak references so that a
   * queued message does not keep the dialog, activity, playlist or fragment manager reachable.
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
      if (b.getBoolean("progress_status", false)) return; // parser progress, not the result
      // A message without the SUCCESS key counts as a failure.
      boolean success = b.getBoolean("SUCCESS", false);
      if(!success) {
        progress.get().error(R.string.SOMETHING_WENT_WRONG);
      } else {
        GoogleAnalyticsManager.sendEvent(act.get(), "LoadFile", "m3u", zPlayList.get().ZURL);
        // The listener is set before success() is called. When it runs, it waits one second,
        // dismisses the dialog and opens PlayListFragment. Any exception inside it is ignored.
        progress.get().setOnProgressResult(new IPTVProgressDialog.OnProgressResult() {
          @Override
          public void onResult() {
            try {
              Thread.sleep(1000);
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

  private static final String ARG_PLAYLIST = "ZPLAYLIST";
  /**
   * The argument set in onCreate replaces this default, so zPlayList is null if the bundle has no
   * entry for ARG_PLAYLIST.
   */
  private ZPlayList zPlayList = new ZPlayList();
  private EditText playListName = null;
  private Spinner spinner = null;
  /**
   * Set in onClick when the download starts, and copied into zPlayList.ZURL once the channel info
   * arrives.
   */
  private String loadingUrl = "";
  /**
   * Created in onCreateView and handed to MyHandler, so the same dialog shows download, parse and
   * result.
   */
  IPTVProgressDialog progress = null;


  public static PlaylistAutoLoadFragment newInstance(ZPlayList zPlayList) {
    PlaylistAutoLoadFragment fragment = new PlaylistAutoLoadFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_PLAYLIST, zPlayList);
    fragment.setArguments(args);
    return fragment;
  }

  public PlaylistAutoLoadFragment() {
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
    View view = inflater.inflate(R.layout.fragment_playlist_auto_load, container, false);

    spinner = view.findViewById(R.id.country_spinner);
    // Position 0 holds the prompt, drawn in white, and the country labels follow it. Spinner
    // position n therefore maps to country index n-1.
    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.country_item) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        TextView text = convertView.findViewById(R.id.countryItemText);
        if(position == 0) {
          text.setTextColor(Color.WHITE);
        }
        TypefaceHelper.typeface(convertView);
        return convertView;
      }
    };
    adapter.add(getResources().getString(R.string.SELECT_CHANNELS_COUNTRY));
    // Adding the prompt first is what creates the one-place shift undone in
    // getSelectedCountryCode(int).
    adapter.addAll(getActivity().getResources().getStringArray(R.array.countriesLabel));

    spinner.setAdapter(adapter);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        TextView textSelected = (TextView) spinner.getSelectedView();
        textSelected.setTextColor(Color.WHITE);
        textSelected.setGravity(Gravity.LEFT);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    playListName = view.findViewById(R.id.my_playlist_name);
    Button playlistSaveButton = view.findViewById(R.id.button__playlist_save);
    playlistSaveButton.setOnClickListener(this);

    Button buttonAzzera = view.findViewById(R.id.button_azzera);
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

    // Starts on the prompt. If the playlist already has a country code, its label is looked up and
    // selected, which only works when the label from Country.getName matches an entry of
    // countriesLabel.
    spinner.setSelection(0);
    if(zPlayList != null) {
      if(zPlayList.ZNAME != null) {
        playListName.setText(zPlayList.ZNAME);
      }
      if(zPlayList.ZCOUNTRYCODE != null) {
        spinner.setSelection(adapter.getPosition(Country.getName(getResources(), zPlayList.ZCOUNTRYCODE)));
      }
    }
    progress = IPTVProgressDialog.instance(getActivity());
    TypefaceHelper.typeface(view);
    GoogleAnalyticsManager.sendScreen(getActivity(), "SETTINGS " + "Auto");
    return view;
  }

  @Override
  public void success(JSONObject jsonResp) {
  }

  /**
   * body is the downloaded playlist text. It waits here until the Rytec channel info is fetched,
   * and both are then passed to AddAsync.
   */
  @Override
  public void success(String body) {
    try {
      MyHandler h = new MyHandler(getActivity(), getFragmentManager(), progress, zPlayList);
      RytecChannels.Response response = new RytecChannels.Response() {
        @Override
        public void success(List<RytecChannels.Info> rytecChannels) {
          try {
            progress.setMessage(R.string.PARSING_PLAYLIST);
            // The name and country are read from the widgets at callback time, so edits made
            // during the download are the ones saved.
            zPlayList.ZNAME = playListName.getText().toString();
            zPlayList.ZURL = loadingUrl;
            zPlayList.ZCOUNTRYCODE = getSelectedCountryCode();
            PlaylistManager.AddAsync(getActivity(), h, zPlayList, ZPlayList.PLAYLIST_TYPE.AUTO, rytecChannels, body);
          } catch (Exception exc) {
            progress.error(R.string.SOMETHING_WENT_WRONG);
          }
        }
        @Override
        public void error(String response) {
          // This calls the anonymous success(List) with null. A failed channel lookup does not
          // stop the playlist from being added.
          success(null);
        }
      };
      RytecChannels.instance(getActivity()).call(response);
    } catch (Exception exc) {
      progress.error(R.string.SOMETHING_WENT_WRONG);
    }
  }

  @Override
  public void error(String error) {
    // A failed download ends in the generic error on the dialog.
    progress.error(R.string.SOMETHING_WENT_WRONG);
  }

  /**
   * Checks the playlist limit first, then requires a name that is not blank after trimming; either
   * failure stops the save.
   */
  private boolean checkOnClick() {
    if(!PlaylistManager.canAddNewPlaylist(getActivity(), getFragmentManager())) {
      return false;
    }
    String name = playListName.getText().toString().trim();

    if(name.equalsIgnoreCase("")) {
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
          int position = spinner.getSelectedItemPosition();
          // The save button does nothing while the prompt (position 0) is selected.
          if(position > 0) {
            if (!checkOnClick()) return;
            if (Utility.isConnected(getActivity())) {
              progress.show(R.string.DOWNLOAD_PLAYLIST);
              // The code for the selected country fills the format string. For example, position 3
              // gives Country.getCode(resources, 2), and that code is placed in m38_country_url.
              loadingUrl = String.format(getResources().getString(R.string.m38_country_url), getSelectedCountryCode(position));
              HttpService.call(getActivity(), loadingUrl, this);
            } else {
              Utility.showErrorDialog(getActivity(), R.string.ALERT_CONNECTION_TITLE, R.string.ALERT_CONNECTION_MESSAGE);
            }
          }
        }
        break;

        case R.id.button_azzera: {
          playListName.setText("");
          spinner.setSelection(0);
        }
        break;

        default:
          break;
      }
    } catch (Exception exc) {
      // Any exception thrown while handling a click is shown as the generic error on the dialog.
      progress.error(R.string.SOMETHING_WENT_WRONG);
    }
  }

  private String getSelectedCountryCode() {
    return getSelectedCountryCode(spinner.getSelectedItemPosition());
  }

  /**
   * Undoes the prompt's one-place shift: position 1 maps to country index 0.
   */
  private String getSelectedCountryCode(int position) {
    return Country.getCode(getResources(), position-1);
  }
}

/*
 * Lets the user refresh EPG data or download it from a chosen source. onCreate starts a loader for
 * the list of sources, and its outcome arrives through isSuccess or isError and fills the spinner.
 * The update button schedules a reload of all EPG data on a background thread. The download button
 * runs an EpgLoader on the URLs of the selected source. One progress dialog field is shared by
 * these steps and replaced on each button action, so later callbacks act on whichever dialog was
 * assigned last.
 */
package tv.galritec.iptv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

import tv.galritec.iptv.R;
import tv.galritec.iptv.helper.EpgManager;
import tv.galritec.iptv.helper.RytecSourcesManager;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.jobs.AwsEpgLoaderJob;
import tv.galritec.iptv.model.ZRytecSources;
import tv.galritec.iptv.services.EpgLoader;
import tv.galritec.iptv.services.LoaderResponse;
import tv.galritec.iptv.services.RytecSourcesLoaderService;
import tv.galritec.iptv.ui.dialog.IPTVProgressDialog;

public class EpgDownload extends Fragment implements View.OnClickListener, LoaderResponse
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Button buttonUpdate;
    Button buttonDownloadEpg;
    Spinner epgSpinner;
    IPTVProgressDialog progress = null ;
    private String mParam1;
    private String mParam2;
    /**
     * The spinner's adapter keeps this list, so changes made to it show in the spinner once the
     * adapter is notified. After the sources load, index 0 holds the placeholder entry.
     */
    ArrayList<ZRytecSources> rytecSourcesDescriptions = new ArrayList<ZRytecSources>();

    /**
     * The parameters go into the arguments bundle, which the framework keeps when it recreates the
     * fragment, and onCreate reads them back.
     */
    public static EpgDownload newInstance(String param1, String param2)
    {
        EpgDownload fragment = new EpgDownload();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public EpgDownload()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        progress = new IPTVProgressDialog(getActivity());
        // This fragment is passed in as the LoaderResponse, so the result comes back through
        // isSuccess or isError. The load starts before the view exists.
        new RytecSourcesLoaderService(getActivity(), progress).execute(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_epg_download, container, false);
        buttonUpdate = (Button) view.findViewById(R.id.buttonUpdate);
        buttonDownloadEpg = (Button) view.findViewById(R.id.buttonDownloadEpg);
        epgSpinner = (Spinner) view.findViewById(R.id.epgSpinner);
        buttonUpdate.setOnClickListener(this);
        buttonDownloadEpg.setOnClickListener(this);
        epgSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, rytecSourcesDescriptions));
        TypefaceHelper.typeface(view);
        return view;
    }


    @Override
    public void onClick(View v)
    {
        try {
            switch (v.getId()) {
                // The job calls run on a new thread rather than the main thread. It schedules a
                // low-priority reload covering 12 days and starts the EPG cleaner, then waits
                // three seconds before closing the dialog. An exception from any of these steps
                // puts the dialog into its error state instead.
                case R.id.buttonUpdate:
                    if (Utility.isConnected(getActivity())) {
                        progress =  new IPTVProgressDialog(getActivity());
                        progress.show();
                        Runnable runnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try {
                                    int days = 12;
                                    EpgManager.startReloadAllEpgJob(getContext(), days, AwsEpgLoaderJob.Priority.LOW, -1, true);
                                    EpgManager.startEpgCleaner(getContext(), true);
                                    Thread.sleep(3000);
                                    progress.dismiss();
                                } catch (Exception e) {
                                    progress.error(R.string.SOMETHING_WENT_WRONG);
                                }
                            }
                        };
                        Thread myThread = new Thread(runnable);
                        myThread.start();

                    } else {
                        Utility.showErrorDialog(getActivity(), R.string.ALERT_CONNECTION_TITLE, R.string.ALERT_CONNECTION_MESSAGE);
                    }
                    break;
                case R.id.buttonDownloadEpg:
                    int spinnerPosition = epgSpinner.getSelectedItemPosition();
                    // Position 0 is the placeholder, which has no URLs, so only a real source
                    // starts a download. Choosing the first real source gives position 1 and loads
                    // the URLs of rytecSourcesDescriptions.get(1).
                    if (spinnerPosition > 0) {
                        progress =  new IPTVProgressDialog(getActivity());
                        EpgLoader loader = new EpgLoader(getActivity(), progress, rytecSourcesDescriptions.get(spinnerPosition).urls);
                        loader.execute(this);
                    }
                    break;
            }
        } catch (Exception e) {
            progress.error(R.string.SOMETHING_WENT_WRONG);
        }


    }


    /**
     * For the sources loader, a callback that waits one second and then dismisses the dialog is
     * registered before success is reported, and the spinner is filled in between. For the EPG
     * loader only the same delayed dismissal is registered. Exceptions from the sleep are ignored.
     */
    @Override
    public void isSuccess(Class service)
    {
        try {
            if (service.equals(RytecSourcesLoaderService.class)) {
                progress.setOnProgressResult(new IPTVProgressDialog.OnProgressResult()
                {
                    @Override
                    public void onResult()
                    {
                        try {
                            Thread.sleep(1000);
                            progress.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
                updateSpinner(epgSpinner);
                progress.success();
            } else if (service.equals(EpgLoader.class)) {
                progress.setOnProgressResult(new IPTVProgressDialog.OnProgressResult()
                {
                    @Override
                    public void onResult()
                    {
                        try {
                            Thread.sleep(1000);
                            progress.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
        }
    }

    /**
     * Only a failure of the sources loader is shown, as the dialog's error state. Errors reported
     * for other services are ignored here.
     */
    @Override
    public void isError(Class service, String text)
    {
        try {
            if (service.equals(RytecSourcesLoaderService.class)) {
                progress.error(R.string.SOMETHING_WENT_WRONG);
            }
        } catch (Exception e) {
            Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
        }
    }

    /**
     * The stored sources are appended first, and then the placeholder is inserted at index 0 so it
     * sits above them. The adapter shares this list, so a notify is enough to refresh the spinner.
     */
    private void updateSpinner(Spinner spinner)
    {
        rytecSourcesDescriptions.addAll(RytecSourcesManager.loadAll(getActivity()));
        rytecSourcesDescriptions.add(0, new ZRytecSources(getResources().getString(R.string.SELECT_EPG), new ArrayList<String>()));
        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
        adapter.notifyDataSetChanged();
    }

}

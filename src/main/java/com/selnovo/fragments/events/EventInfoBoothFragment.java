/*
 * Lists the event's info booths, opens a detail screen for the one tapped, and shows a sponsor
 * banner above the list. While resumed it loads data through the presenter, registers itself with
 * the main controller as an observer, and starts a banner download that reports back through
 * onFinishedDownload or onDownloadFailed. onPause undoes all three. The presenter hands booths to
 * updateData, which posts them to the adapter on the UI thread. Search text reaches
 * updateDataBySearch, which passes non-null queries to the presenter.
 */
package com.selnovo.fragments.events;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.events.EventInfoDetailsActivity;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.adapters.EventInfoAdapter;
import com.selnovo.download.BannerDownloader;
import com.selnovo.download.IBannerDownloadCallback;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.models.db.InfoBooth;
import com.selnovo.models.db.Page;
import com.selnovo.presenters.impl.EventInfoBoothPresenter;
import com.selnovo.presenters.interfaces.IEventInfoBoothPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.GifDecoderView;
import com.selnovo.views.IEventFragment;
import com.selnovo.views.IEventInfoBoothFragView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.List;

public class EventInfoBoothFragment extends Fragment implements  EventMainActivity.SearchActionCallback,
                                                                IBannerDownloadCallback,
                                                                IEventFragment, IEventInfoBoothFragView {
    private IEventMainControllerListener callback;
    private IEventInfoBoothPresenter presenter;
    private static final String TAG = "EventInfoBoothFragment";
    private ListView listView;
    private EventInfoAdapter adapter;
    private Page page;
    private GifDecoderView bannerView;
    /**
     * Task from the last onResume; it is null when the downloader returned none.
     */
    private BannerDownloader.DownloadBannerTask mTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments is null, and this line throws, unless arguments were set as newInstance
        // does.
        page = (Page) getArguments().getSerializable("page");
        // When the fragment was not built through newInstance, or the system re-created it with
        // the no-arg constructor, callback is null and the host activity is used. That activity
        // must implement IEventMainControllerListener, or this cast throws.
        if (callback == null) {
            callback = (IEventMainControllerListener) getActivity();
        }
        return inflater.inflate(R.layout.event_info_booth_frag, null);
    }

    public EventInfoBoothFragment() {
        // Every instance, including one the system re-creates, gets its presenter here, before any
        // view exists.
        presenter = new EventInfoBoothPresenter(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews runs first, because both the click listener and the adapter set-up use
        // listView.
        initViews(view);
        initListeners();
        init();
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.list_view);
        bannerView = (GifDecoderView) view.findViewById(R.id.banner_view);
    }

    private void initListeners() {
        listView.setOnItemClickListener(new InfoClickListener());
    }

    private void init() {
        adapter = new EventInfoAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    public static EventInfoBoothFragment newInstance(IEventMainControllerListener callback, Page page) {
        EventInfoBoothFragment fragment = new EventInfoBoothFragment();
        fragment.page = page;
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.info_booth);
    }

    private class InfoClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's item for the tapped row; a null item opens nothing.
            InfoBooth infoBooth = (InfoBooth) parent.getItemAtPosition(position);
            if (infoBooth != null) {
                startActivity(EventInfoDetailsActivity.getIntent(getActivity(), infoBooth.getInfoboothId()));
            }
        }
    }

    @Override
    public void onFinishedDownload(final String url) {
        // Exceptions while showing and animating are printed and swallowed. A failure after
        // setVisibility leaves the banner visible with no click handler.
        try {
            bannerView.setVisibility(View.VISIBLE);

            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.banner_animation);
            bannerView.startAnimation(anim);
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_project_token));
                    mixpanel.track(getString(R.string.sponsor_clicked));

                    // Firebase sponsor click analytics
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle mBundle = new Bundle();
                    mBundle.putString("APP_ID", "YOUR_APP_ID");
                    mBundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
                    mFirebaseAnalytics.logEvent(getString(R.string.sponsor_clicked), mBundle);

                    String correctUrl = url;
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        correctUrl = "http://" + url;

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(correctUrl));
                    startActivity(browserIntent);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadFailed() {
        // A failed download hides the banner completely, freeing its space in the layout.
        bannerView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is reloaded on every resume, not only on the first.
        presenter.getData();
        if (callback != null) {
            callback.addObserver(this);
        }
        // The downloader may hand back no task. Nothing then runs, and the banner keeps its
        // current visibility.
        mTask = BannerDownloader.getInstance().startDownloadingFile(getContext(), bannerView, this);
        if (mTask != null) {
            mTask.execute(new String[0]);
        }
    }

    @Override
    public void onPause() {
        // Undoes onResume in reverse order, all before super.onPause.
        if (callback != null) {
            callback.removeObserver(this);
        }
        presenter.release();
        BannerDownloader.getInstance().release();
        super.onPause();
    }

    @Override
    public void updateData(final List<InfoBooth> booths) {
        if (booths != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The adapter gets a new ArrayList filled when the runnable runs on the UI
                    // thread, not the caller's list itself. Log.e records the count at error
                    // level.
                    ArrayList<InfoBooth> temp = new ArrayList<>();
                    temp.addAll(booths);
                    adapter.updateData(temp);
                    Log.e(TAG, "run: " + booths.size());
                }
            });
        }
    }

    @Override
    public Page getPage() {
        return page;
    }

    @Override
    public void updateDataBySearch(String query) {
        // Null queries are dropped; an empty string still goes to the presenter.
        if (query != null) {
            presenter.searchData(query);
        }
    }

    @Override
    public void showProgressDialog() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The isAdded check skips the dialog when the fragment is gone by the time the
                // post runs.
                if (isAdded()) {
                    HCDialogsHelper.showProgressDialog(getActivity(), getString(R.string.loading_content));
                }
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        // Dismissal runs 500 ms after the call, and is skipped if the fragment is no longer added.
        UIThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    HCDialogsHelper.dismissProgressDialog();
                }
            }
        }, 500);
    }
}

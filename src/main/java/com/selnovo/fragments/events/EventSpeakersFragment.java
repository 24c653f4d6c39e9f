/*
 * Shows the event's speakers as an expandable, grouped list, with a sponsor banner under it. The
 * presenter is built in the constructor. Each resume asks it for data, registers this fragment as
 * an observer with the host listener and starts the banner download. The presenter hands the map
 * back through updateData, and BannerDownloader reports back through onFinishedDownload or
 * onDownloadFailed. Search queries and colour changes come in through the observer methods.
 * onPause undoes the resume steps in reverse, and tapping a speaker opens their profile screen.
 */
package com.selnovo.fragments.events;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventSpeakerProfileActivity;
import com.selnovo.adapters.EventSpeakersAdapter;
import com.selnovo.download.BannerDownloader;
import com.selnovo.download.IBannerDownloadCallback;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.Speaker;
import com.selnovo.presenters.impl.SpeakersPresenter;
import com.selnovo.presenters.interfaces.ISpeakersPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.MainThread;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.GifDecoderView;
import com.selnovo.views.IEventFragment;
import com.selnovo.views.ISpeakersFragmentView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.List;
import java.util.Map;

public class EventSpeakersFragment extends Fragment implements EventMainActivity.SearchActionCallback, IBannerDownloadCallback, IEventFragment, ISpeakersFragmentView {


    private ExpandableListView listView;

    private EventSpeakersAdapter adapter;

    private GifDecoderView bannerView;

    private ISpeakersPresenter presenter;

    private Page page;

    private IEventMainControllerListener callback;

    /**
     * Defaults to black and is given to the adapter in init(); applyColorScheme overwrites it, so
     * an adapter created later picks up the latest scheme.
     */
    private String colorScheme = "#000000";
    /**
     * Task returned by BannerDownloader, which may be null, so it is checked before execute().
     */
    private BannerDownloader.DownloadBannerTask mTask;

    private boolean isBanner = false;

    /**
     * The presenter is created here rather than in onCreateView, so it already exists before the
     * first onResume calls getData().
     */
    public EventSpeakersFragment() {
        presenter = new SpeakersPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields set by newInstance are lost when the framework recreates the fragment, but the
        // arguments Bundle survives, so page is always re-read from it.
        page = (Page) getArguments().getSerializable("page");
        // After recreation callback is null, so it falls back to the host activity, which must
        // implement IEventMainControllerListener or this cast throws ClassCastException.
        if (callback == null) {
            callback = (IEventMainControllerListener) getActivity();
        }
        return inflater.inflate(R.layout.speakers_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order matters: the views must be found before the click listener is attached and the
        // adapter is bound to listView.
        initViews(view);
        initListeners();
        init();
    }

    private void initViews(View view) {
        this.listView = (ExpandableListView) view.findViewById(R.id.list_view);
        this.bannerView = (GifDecoderView) view.findViewById(R.id.banner_view);
    }

    private void initListeners() {
        this.listView.setOnChildClickListener(new EventSpeakerClickListener());
    }

    private void init() {
        adapter = new EventSpeakersAdapter(getActivity());
        adapter.setColorScheme(this.colorScheme);
        listView.setAdapter(adapter);
    }


    /**
     * Sets page and callback directly for immediate use and also stores page in the arguments, so
     * onCreateView can restore it after recreation.
     */
    public static EventSpeakersFragment newInstance(IEventMainControllerListener callback, Page page) {
        EventSpeakersFragment fragment = new EventSpeakersFragment();
        fragment.page = page;
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.speakers);
    }

    /**
     * Called by BannerDownloader once the banner is ready; url is the link the banner opens when
     * tapped.
     */
    @Override
    public void onFinishedDownload(final String url) {
        try {
            // With a link, the list gets 110 px of bottom padding so its last rows are not hidden
            // behind the banner; with an empty url the banner still shows, but the padding stays
            // unchanged.
            if (!url.isEmpty()) {
                listView.setPadding(0, 0, 0, 110);
            }
            bannerView.setVisibility(View.VISIBLE);
            Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.banner_animation);
            bannerView.startAnimation(myAnim);
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap is tracked twice, in Mixpanel and in Firebase Analytics, with the
                    // current event name from AppSingleton.
                    MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_project_token));
                    mixpanelAPI.track(getString(R.string.sponsor_clicked));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("APP_ID", "YOUR_APP_ID");
                    bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
                    mFirebaseAnalytics.logEvent(getString(R.string.sponsor_clicked), bundle);
                    String newUrl = url;
                    if (!newUrl.startsWith("http://") && !newUrl.startsWith("https://")) {
                        newUrl = "http://" + newUrl;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                    startActivity(browserIntent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadFailed() {
        bannerView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests fresh data on every resume; results come back asynchronously through
        // updateData.
        presenter.getData();
        if (callback != null) {
            callback.addObserver(this);
        }
        // The banner download is restarted on every resume and released again in onPause.
        mTask = BannerDownloader.getInstance().startDownloadingFile(getContext(), bannerView, this);
        if (mTask != null)
            mTask.execute();
    }

    @Override
    public void onPause() {
        // Pause mirrors resume: the observer is removed first, then the presenter and the shared
        // downloader are released.
        if (callback != null) {
            callback.removeObserver(this);
        }
        presenter.release();
        BannerDownloader.getInstance().release();
        super.onPause();
    }

    @Override
    public void updateData(final Map<String, List<Speaker>> speakers) {
        // A null map, or a fragment no longer attached, is ignored; the adapter update is posted
        // to the UI thread because the presenter may call from another thread.
        if (speakers != null && isAdded()) {
            MainThread threadPool = UIThread.getInstance();
            threadPool.post(new Runnable() {
                public void run() {
                    adapter.updateData(speakers);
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
        // A null query is ignored; a non-null one, even an empty string, is passed to the
        // presenter.
        if (query != null) {
            presenter.searchData(query);
        }
    }

    @Override
    public void applyColorScheme(final String scheme) {
        // The scheme is stored only while the fragment is added. The adapter update runs two
        // UI-thread posts later, and the null check covers a call that arrives before init() has
        // created the adapter.
        if (scheme != null && isAdded()) {
            this.colorScheme = scheme;
            MainThread threadPool = UIThread.getInstance();
            threadPool.post(new Runnable() {
                public void run() {
                    if (scheme != null && adapter != null) {
                        MainThread threadPool = UIThread.getInstance();
                        threadPool.post(new Runnable() {
                            public void run() {
                                adapter.setColorScheme(scheme);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void showProgressDialog() {
        // isAdded is checked both before posting and inside the runnable, because the fragment can
        // detach while the post waits; errors while showing the dialog are printed and swallowed.
        if (isAdded()) {
            MainThread threadPool = UIThread.getInstance();
            threadPool.post(new Runnable() {
                public void run() {
                    try {
                        FragmentActivity activity = getActivity();
                        if (!isAdded() || activity == null) {
                            return;
                        }
                        HCDialogsHelper.showProgressDialog(activity, getResources().getString(R.string.loading_content));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (isAdded()) {
            MainThread threadPool = UIThread.getInstance();
            // Dismissal waits 500 ms and then re-checks attachment, since the fragment may be gone
            // by the time the delay ends.
            threadPool.postDelayed(new Runnable() {
                public void run() {
                    FragmentActivity activity = getActivity();
                    if (!isAdded() || activity == null) {
                        return;
                    }
                    HCDialogsHelper.dismissProgressDialog();
                }
            }, 500);
        }
    }


    /**
     * Returns true, consuming the click, only when the adapter yields a non-null Speaker for that
     * position; otherwise the list keeps its default handling.
     */
    private class EventSpeakerClickListener implements ExpandableListView.OnChildClickListener {

        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            boolean result = false;
            Speaker child = (Speaker) adapter.getChild(groupPosition, childPosition);

            if (child != null) {
                // The profile screen is opened by the speaker's user id, not by the list position.
                startActivity(EventSpeakerProfileActivity.getIntent(getActivity(), child.getUserId()));

                result =  true;
            }
            return result;
        }
    }

}

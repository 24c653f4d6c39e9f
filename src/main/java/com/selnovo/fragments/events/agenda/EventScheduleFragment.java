/*
 * Hosts three agenda pages (my agenda, by time and by track) behind tabs in a view pager, routes
 * presenter results to the matching child fragment, and shows a sponsor banner. Each onResume asks
 * the presenter for data, registers as an observer with the activity callback and starts the
 * banner download. Each onPause reverses these steps. The presenter calls back through the update
 * methods. updateByTrackData also decides whether the third tab and page exist, switching the
 * pager between two and three pages. UI changes are posted to the UI thread and guarded by
 * isAdded.
 */
package com.selnovo.fragments.events.agenda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.adapters.EventScheduleFragmentAdapter;
import com.selnovo.download.BannerDownloader;
import com.selnovo.download.IBannerDownloadCallback;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.models.IAgenda;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.Track;
import com.selnovo.models.temp.AgendaDateItem;
import com.selnovo.presenters.impl.AgendaPresenter;
import com.selnovo.presenters.interfaces.IAgendaPresenter;
import com.selnovo.presenters.interfaces.NotifySessionBook;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.CustomViewPager;
import com.selnovo.ui.GifDecoderView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAgendaFragmentView;
import com.selnovo.views.IEventFragment;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains the agenda fragments of the event: my agenda, by time and by track.
 */
public class EventScheduleFragment extends Fragment implements EventMainActivity
        .SearchActionCallback, IBannerDownloadCallback, NotifySessionBook, IAgendaFragmentView,
        IEventFragment {
    public ByTimeAgendaFragment byTimeAgendaFragment = ByTimeAgendaFragment.newInstance(this);
    /**
     * newInstance stores this schedule fragment in a static field of ByTrackAgendaFragment, so the
     * most recently created schedule fragment is the one held there.
     */
    private ByTrackAgendaFragment byTrackAgendaFragment = ByTrackAgendaFragment.newInstance(this);
    private MyAgendaFragment myAgendaFragment = MyAgendaFragment.newInstance(this);
    private TabLayout tabLayout;
    public CustomViewPager viewPager;
    private EventScheduleFragmentAdapter adapter;
    private BannerDownloader.DownloadBannerTask mTask;
    /**
     * The presenter gets this fragment as its view and answers through the update and dialog
     * methods below.
     */
    private IAgendaPresenter presenter = new AgendaPresenter(this);
    private Page page;
    private GifDecoderView bannerView;
    private IEventMainControllerListener callback;

    /**
     * {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The page is read back from the arguments because fields set directly in newInstance are
        // lost when the system recreates the fragment, while arguments are kept. Without arguments
        // this line throws.
        page = (Page) getArguments().getSerializable("page");
        if (callback == null) {
            // If the callback was lost in a recreation, the host activity is used instead; this
            // cast throws when the activity does not implement the listener.
            callback = (IEventMainControllerListener) getActivity();
        }
        return inflater.inflate(R.layout.event_agenda_fragment, null);
    }

    /**
     * {@link Fragment#onViewCreated(View, Bundle)}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        initListeners();
        init();
        // Runs on every view creation, so a recreated view repeats the check_agenda action.
        CommonUtils.performAction(AppSingleton.getInstance().getLoyaltyEndDate(),
                AppSingleton.getInstance().isLoyalty(), "check_agenda", false, "");
    }

    /**
     * Initializing views, accepted as parameter
     *
     * @param view parent view
     */
    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) view.findViewById(R.id.view_pager);
        bannerView = (GifDecoderView) view.findViewById(R.id.banner_view);
    }

    /**
     * Registering callbacks for UI
     */
    private void initListeners() {
        // With three pages, a limit of two on each side keeps all of them alive, so hidden pages
        // still receive data and color updates.
        viewPager.setOffscreenPageLimit(2);
        // The two listeners keep the tabs and the pager in step in both directions: swipes move
        // the tab indicator, and tab taps move the pager.
        viewPager.addOnPageChangeListener(new TabLayout
                .TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabSelectedListener());
    }

    /**
     * Performing initial stuff in the fragment
     */
    private void init() {
        initTabs();
        initViewPager();
    }

    /**
     * Initializing tabs in the fragment
     */
    private void initTabs() {
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        if (page != null && page.getTitle() != null) {
            // The first tab is titled "My " plus the page title, or "My Agenda" when there is no
            // title, and it starts selected.
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.my) + " " + page
                    .getTitle()), 0, true);
        } else {
            tabLayout.addTab(tabLayout.newTab().setText("My Agenda"), 0, true);
        }
        //set the text for each tab
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.by_time)), 1, false);
        // The track tab starts at index 2; dismissTrackPage may later remove it and showTrackPage
        // may add it back.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.by_track)), 2, false);
        //set gravity for tab bar
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), getContext()
                .getString(R.string.roboto_medium));
        // Relies on TabLayout's first child being the strip that holds one ViewGroup per tab, and
        // sets the font on every TextView inside those tab views.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }
        }
    }

    /**
     * Applying color scheme for views related to the fragment
     *
     * @param colorScheme color scheme
     */
    @Override
    public void applyColorScheme(final String colorScheme) {
        // One posted task updates all three children and the tab background together. Each child
        // also does its own null and isAdded checks.
        if (colorScheme != null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    byTimeAgendaFragment.applyColorScheme(colorScheme);
                    byTrackAgendaFragment.applyColorScheme(colorScheme);
                    myAgendaFragment.applyColorScheme(colorScheme);
                    tabLayout.setBackgroundColor(CommonUtils.parseColor(colorScheme));
                }
            });
        }
    }

    /**
     * Initializing adapter for pages in view pager
     */
    private void initViewPager() {
        // setCount, called from dismissTrackPage and showTrackPage, later changes how many of
        // these pages the pager shows.
        adapter = new EventScheduleFragmentAdapter(getChildFragmentManager(), byTrackAgendaFragment,
                byTimeAgendaFragment, myAgendaFragment);
        viewPager.setAdapter(adapter);
    }

    /**
     * Creates instance of the {@link EventScheduleFragment}
     *
     * @param callback callback listener
     * @return instance of the {@link EventScheduleFragment}
     */
    public static EventScheduleFragment newInstance(IEventMainControllerListener callback, Page
            page) {
        // page is also put in the arguments; onCreateView reads it back before onViewCreated,
        // where initTabs reads it for the first tab title.
        EventScheduleFragment eventScheduleFragment = new EventScheduleFragment();
        // These fields serve the instance until it is recreated; onCreateView then restores the
        // page from the arguments.
        eventScheduleFragment.page = page;
        eventScheduleFragment.callback = callback;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        eventScheduleFragment.setArguments(args);
        return eventScheduleFragment;
    }

    /**
     * {@link IEventFragment#getTitle(Context)}
     */
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.schedule);
    }

    /**
     * Callback for downloading banner task, when file was successfully downloaded
     *
     * @param bannerUrl link opened when the banner is clicked
     */
    @Override
    public void onFinishedDownload(final String bannerUrl) {
        // Any exception here is printed and swallowed, so the banner may stay visible without its
        // animation or click handler.
        try {
            bannerView.setVisibility(View.VISIBLE);
            // When the fragment is detached, the banner is shown but gets neither the animation
            // nor the click action.
            if (getActivity() != null) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim
                        .banner_animation);
                bannerView.startAnimation(animation);
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R
                                .string.mixpanel_project_token));
                        mixpanel.track(getString(R.string.sponsor_clicked));
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance
                                (getActivity());
                        Bundle params = new Bundle();
                        params.putString("APP_ID", "APP_ID_PLACEHOLDER");
                        params.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
                        firebaseAnalytics.logEvent(getString(R.string.sponsor_clicked),
                                params);
                        String url = bannerUrl;
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url));
                        startActivity(browserIntent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for downloading banner task, when file was unsuccessfully downloaded
     */
    @Override
    public void onDownloadFailed() {
        // Hides the banner view entirely (GONE), so it no longer takes up layout space.
        bannerView.setVisibility(View.GONE);
    }

    /**
     * {@link NotifySessionBook#notifySessionBook()}
     */
    @Override
    public void notifySessionBook() {

    }

    /**
     * {@link Fragment#onResume()}
     */
    @Override
    public void onResume() {
        // Order on resume: fetch agenda data, register for activity events, then start the banner
        // download; super.onResume runs last.
        presenter.getData();
        if (callback != null) {
            callback.addObserver(this);
        }
        mTask = BannerDownloader.getInstance().startDownloadingFile(getContext(), bannerView, this);
        // The downloader may return no task, and then no banner download starts on this resume.
        if(mTask!=null){
            mTask.execute();
        }
        super.onResume();
    }

    /**
     * {@link Fragment#onPause()}
     */
    @Override
    public void onPause() {
        // Undoes each registration made in onResume, so nothing calls back into this fragment
        // while it is paused.
        if (callback != null) {
            callback.removeObserver(this);
        }
        presenter.release();
        BannerDownloader.getInstance().release();
        super.onPause();
    }

    /**
     * {@link IAgendaFragmentView#updateByTimeData(Map, HashMap)}
     */
    @Override
    public void updateByTimeData(Map<AgendaDateItem, List<IAgenda>> byDateItems, HashMap<String,
            Session> sessionList) {
        byTimeAgendaFragment.updateByTimeData(byDateItems, sessionList);
    }

    /**
     * {@link IAgendaFragmentView#updateMyAgendaData(Map, HashMap)}
     */
    @Override
    public void updateMyAgendaData(Map<AgendaDateItem, List<IAgenda>> uiDataList, HashMap<String,
            Session> allSessions) {
        myAgendaFragment.updateMyAgendaData(uiDataList, allSessions);
    }

    /**
     * {@link IAgendaFragmentView#updateByTrackData(Map, HashMap)}
     */
    @Override
    public void updateByTrackData(Map<Track, List<IAgenda>> trackDataList, HashMap<String, Session>
            allSessions) {
        // The track page is hidden when the data is null or empty, the child is missing, or this
        // fragment is detached; the data is still passed on first when it is present.
        if (trackDataList != null && byTrackAgendaFragment != null && isAdded()) {
            byTrackAgendaFragment.updateByTrackData(trackDataList, allSessions);
            if (trackDataList.isEmpty()) {
                dismissTrackPage();
            } else {
                showTrackPage();
            }
        } else {
            dismissTrackPage();
        }
    }

    /**
     * Hiding track page in the view pager
     */
    private void dismissTrackPage() {
        // The isAdded check happens at call time, so a detach before the post runs is not caught.
        if (isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setVisibility(View.VISIBLE);
                    // The tab at index 2 is removed only if some tab's text equals "By Track",
                    // ignoring case, so a second dismiss leaves the two remaining tabs alone.
                    // Example: three tabs become two, and calling again keeps two.
                    if (isMatching("By Track")) {
                        tabLayout.removeTabAt(2);
                    }
                    adapter.setCount(2);
                    viewPager.setPagingEnable(true);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Showing track page in the view pager
     */
    private void showTrackPage() {
        if (isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setVisibility(View.VISIBLE);
                    // The track tab is added back at index 2 if an earlier dismiss removed it.
                    if (tabLayout.getTabCount() < 3) {
                        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.by_track)),
                                2, false);
                    }
                    adapter.setCount(3);
                    viewPager.setPagingEnable(true);
                    adapter.notifyDataSetChanged();

                }
            });
        }
    }

    /**
     * {@link com.selnovo.activities.events.EventMainActivity.SearchActionCallback
     * #updateDataBySearch(String)}
     */
    @Override
    public void updateDataBySearch(String searchText) {
        // A null search is ignored; any other text is passed to the presenter.
        if (searchText != null) {
            presenter.getSearchResult(searchText);
        }
    }

    /**
     * {@link IAgendaFragmentView#showProgressDialog()}
     */
    @Override
    public void showProgressDialog() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    HCDialogsHelper.showProgressDialog(getActivity(), getString(R.string
                            .loading_content));
                }
            }
        });
    }

    /**
     * {@link IAgendaFragmentView#dismissProgressDialog()}
     */
    @Override
    public void dismissProgressDialog() {
        // Runs 500 ms after the call and only if the fragment is still attached then.
        UIThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    HCDialogsHelper.dismissProgressDialog();
                }
            }
        }, 500);
    }

    @Override
    public void setAttendeeOfSession(HashMap<String, HashMap<String, Boolean>> attendeeList) {
        // The by-track child only stores the map; it reaches that child's adapter on its next
        // updateByTrackData refresh.
        byTimeAgendaFragment.setAttendeeOfSession(attendeeList);
        byTrackAgendaFragment.setAttendeeList(attendeeList);
        myAgendaFragment.setAttendeeList(attendeeList);

    }

    /**
     * getter for page(page id, title)
     *
     * @return page
     */
    @Override
    public Page getPage() {
        return page;
    }

    /**
     * Callback for user actions for tabs
     */
    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {
        /**
         * Callback for user interaction with the tab
         *
         * @param tab clicked tab
         */
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tab positions match page indices, so selecting tab 2 shows page 2.
            viewPager.setCurrentItem(tab.getPosition());
        }

        /**
         * Callback for user interaction in case of unselecting tab
         *
         * @param tab unselected tab
         */
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        /**
         * Callback for user interaction in case of re-selecting tab
         *
         * @param tab selected tab
         */
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Returns true if any tab's text equals tabName, ignoring case; it checks every tab without
     * stopping early.
     */
    private boolean isMatching(String tabName) {
        boolean result = false;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (tabLayout.getTabAt(i) != null && tabLayout.getTabAt(i).getText().toString
                    ().equalsIgnoreCase(tabName)) {
                result = true;
            }
        }
        return result;
    }

}

/*
 * Shows an event's maps in two tabs, venues and indoor maps, inside a pager, with a sponsor banner
 * above them. onViewCreated creates the presenter for the page. onResume starts loading data,
 * registers with the activity as a search observer and starts the banner download, and onPause
 * releases all three. Venue results go to venuesFragment and indoor map results to
 * indoorMapsFragment, and whether the indoor map data is empty decides if the tab row and second
 * page appear. Search queries from the activity are passed on to the presenter.
 */
package com.selnovo.fragments.events.maps;

import android.content.Context;
import android.content.Intent;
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

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.adapters.EventMapPageAdapter;
import com.selnovo.download.BannerDownloader;
import com.selnovo.download.IBannerDownloadCallback;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.models.db.EventsMap;
import com.selnovo.models.db.IndoorMap;
import com.selnovo.models.db.Page;
import com.selnovo.presenters.impl.EventMapPresenter;
import com.selnovo.presenters.interfaces.IEventMapPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.CustomViewPager;
import com.selnovo.ui.GifDecoderView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventFragment;
import com.selnovo.views.IEventMapView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventMapFragment extends Fragment  implements EventMainActivity.SearchActionCallback,IBannerDownloadCallback,IEventFragment,IEventMapView {

    private Page page;
    /**
     * Receives observer registration; the two-argument factory sets it, and otherwise onCreateView
     * takes it from the hosting activity.
     */
    private IEventMainControllerListener callback;

    private TabLayout tabLayout;

    private CustomViewPager viewPager;

    private EventIndoorMapsFragment indoorMapsFragment;
    private EventVenuesFragment venuesFragment;

    private EventMapPageAdapter adapter;

    private IEventMapPresenter presenter;

    private BannerDownloader.DownloadBannerTask mTask;
    private GifDecoderView bannerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = (Page) getArguments().getSerializable("page");
        if (callback == null) {
            // The hosting activity must implement IEventMainControllerListener, or this cast
            // throws ClassCastException.
            callback = (IEventMainControllerListener) getActivity();
        }
        // The child fragments are created once with this fragment's page and kept across view rebuilds.
        if (venuesFragment == null) venuesFragment = EventVenuesFragment.newInstance(page);
        if (indoorMapsFragment == null) indoorMapsFragment = EventIndoorMapsFragment.newInstance(page);
        return inflater.inflate(R.layout.event_map_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order matters: views are found first, then the presenter is made, then tabs are
        // built on tabLayout, and finally the pager is linked to those tabs.
        initViews(view);
        init();
        initTabs();
        initViewPager();
    }

    private void init() {
        presenter = new EventMapPresenter(this,page);
    }

    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) view.findViewById(R.id.view_pager);
        bannerView = (GifDecoderView)view.findViewById(R.id.banner_view);
    }

    private void initTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.venues)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.indoor_maps)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Tab clicks move the pager, and the pager's page-change listener moves the tabs on swipe,
        // so the two stay in step.
        tabLayout.setOnTabSelectedListener(new TabSelectedListener());
    }

    @Override
    public void applyEventColorScheme(final String color) {
        if (isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setBackgroundColor(CommonUtils.parseColor(color));
                }
            });

        }
    }


    private void initViewPager() {
        // The child fragment manager is used because both pages are nested inside this fragment.
        adapter = new EventMapPageAdapter(getChildFragmentManager(),venuesFragment,indoorMapsFragment);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    /**
     * The two factories differ only in setting callback; with the one-argument form, onCreateView
     * falls back to the activity.
     */
    public static EventMapFragment newInstance(IEventMainControllerListener obs, Page page) {
        EventMapFragment fragment = new EventMapFragment();
        fragment.page = page;
        fragment.callback = obs;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    public static EventMapFragment newInstance( Page page) {
        EventMapFragment fragment = new EventMapFragment();
        fragment.page = page;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        // presenter is already set here, since onViewCreated runs before onResume.
        presenter.getData();
        if (callback != null)callback.addObserver(this);
        // The downloader may return no task, in which case nothing is executed; this fragment
        // receives onFinishedDownload or onDownloadFailed.
        mTask = BannerDownloader.getInstance().startDownloadingFile(getContext(),bannerView,this);
        if (mTask != null)mTask.execute();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Each step mirrors one in onResume, so a later resume starts loading, observing and
        // downloading again.
        presenter.release();
        if (callback != null)callback.removeObserver(this);
        BannerDownloader.getInstance().release();
        super.onPause();
    }

    @Override
    public void showVenues(List<EventsMap> venues) {
        // Venues go straight to the child fragment with no switch to the UI thread here.
        venuesFragment.setData(venues);
    }

    @Override
    public void showIndoorMapsData(final HashMap<String, IndoorMap> data, boolean b) {
        if (isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The map's values are copied into a new list, which updateData then sorts.
                    indoorMapsFragment.updateData(new ArrayList<>(data.values()));
                    // Empty indoor map data leaves a single venues page with no tabs; any entry
                    // restores both tabs.
                    if (data.isEmpty()) {
                        dismissTrackPage();
                    } else {
                        showTrackPage();
                    }
                }
            });
        }
    }

    @Override
    public String getTitle(Context context) {
        return "";
    }

    @Override
    public void onFinishedDownload(final String url) {
        try {
            // The banner appears and fades in once the file is ready; any exception in this block
            // is printed and otherwise ignored.
            bannerView.setVisibility(View.VISIBLE);
            // load the animation
            Animation animFadein = AnimationUtils.loadAnimation(getContext(),
                    R.anim.banner_animation);
            bannerView.startAnimation(animFadein);
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_project_token));
                    mixpanel.track(getString(R.string.sponsor_clicked));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("APP_ID", "YOUR_APP_ID");
                    bundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
                    mFirebaseAnalytics.logEvent(getString(R.string.sponsor_clicked), bundle);
                    String url1 = url;
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url1 = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
                    startActivity(browserIntent);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadFailed() {
        // A failed download hides the banner entirely.
        bannerView.setVisibility(View.GONE);
    }

    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tab positions match pager indexes: venues is 0 and indoor maps is 1.
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    private void dismissTrackPage() {
        tabLayout.setVisibility(View.GONE);
        // A count of 1 leaves only the venues page; paging is disabled and the pager is moved to
        // page 0 so it cannot stay on the removed page.
        adapter.setCount(1);
        adapter.notifyDataSetChanged();
        viewPager.setPagingEnable(false);
        viewPager.setCurrentItem(0);
    }

    private void showTrackPage() {
        tabLayout.setVisibility(View.VISIBLE);
        // Restoring a count of 2 brings back the indoor maps page and re-enables swiping.
        adapter.setCount(2);
        viewPager.setPagingEnable(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateDataBySearch(String query) {
        // A null query is ignored.
        if (query != null) {
            presenter.searchData(query);
        }
    }
}

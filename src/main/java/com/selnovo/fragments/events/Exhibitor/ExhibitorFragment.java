/*
 * Hosts two exhibitor tabs, an "all" list and a "my" list, and swaps a fresh child fragment into
 * R.id.container whenever a tab is selected. It passes search text to whichever child belongs to
 * the current tab, and shows a sponsor banner that is downloaded on each resume. The page, tabPos,
 * isBanner and the two child references are shared between the tab listener, the banner callback
 * and the search callback. onCreateView must run first so that page and callback exist before
 * onViewCreated builds the tabs. onResume registers the observer and starts the banner download,
 * and onPause undoes both.
 */
package com.selnovo.fragments.events.Exhibitor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.download.BannerDownloader;
import com.selnovo.download.IBannerDownloadCallback;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.models.db.Page;
import com.selnovo.presenters.impl.MainExhibitorPresenter;
import com.selnovo.presenters.interfaces.IMainExhibitorPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.GifDecoderView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventFragment;
import com.selnovo.views.IExhibitorView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * Set to true once a non-empty banner URL arrives; each child created later gets the bottom margin
 * from setCurrentTabFragment.
 */
public class ExhibitorFragment extends Fragment implements EventMainActivity.SearchActionCallback, IBannerDownloadCallback, IEventFragment, IExhibitorView {

    private TabLayout tabLayout;
    private Page page;
    private int tabPos;
    private IEventMainControllerListener callback;
    private EventExhibitorsFragment fragment;
    private EventMyExhibitorFragment myExhibitorFragment;
    private IMainExhibitorPresenter presenter;
    private BannerDownloader.DownloadBannerTask mTask;
    private GifDecoderView bannerView;
    private boolean isBanner = false;

    public ExhibitorFragment() {
        // The presenter is created here, so it exists even when the system recreates the fragment
        // through this no-arg constructor.
        presenter = new MainExhibitorPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments rather than trusting the field, because a recreated instance
        // only has its arguments; the callback falls back to the host activity for the same
        // reason.
        page = (Page) getArguments().getSerializable("page");
        if (callback == null) {
            callback = (IEventMainControllerListener) getActivity();
        }
        return inflater.inflate(R.layout.exhibitor_parent_frag, null);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The listener is registered before init(), so adding tab 0 as selected in initTabs
        // dispatches onTabSelected and loads the first child fragment.
        initViews(view);
        initListeners();
        init();
        // When the current event has QR scanning off, the "my" tab is removed and the tab strip is
        // hidden; with no current event, both tabs stay.
        if (AppSingleton.getInstance().getCurrentEvent() != null && !AppSingleton.getInstance().getCurrentEvent().isQr_scanning()) {
            dismissScanning();
        }

    }

    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        bannerView = (GifDecoderView) view.findViewById(R.id.banner_view);
    }

    private void initListeners() {
        tabLayout.setOnTabSelectedListener(new TabSelectedListener());
    }

    private void init() {
        initTabs();
    }

    private void initTabs() {
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        if (getPage() != null) {
            // The tab texts are the R.string.all or R.string.my value, a space, then the page
            // title; dismissScanning later matches against the same "my" text. With a null page,
            // no tabs and no child fragment are created.
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.all) + " " + getPage().getTitle()), 0, true);
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.my) + " " + getPage().getTitle()), 1, false);
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    @Override
    public void applyColorScheme(final String color) {
        // Skipped when detached or given a null colour; otherwise the colour change is posted to
        // the UI thread.
        if (color != null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setBackgroundColor(CommonUtils.parseColor(color));
                }
            });
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.exhibitors);
    }

    /**
     * page is also put in the arguments. A fragment the system recreates through the no-arg
     * constructor reads it back in onCreateView and takes the callback from the host activity.
     */
    public static ExhibitorFragment newInstance(IEventMainControllerListener callback, Page page) {
        final ExhibitorFragment fragment = new ExhibitorFragment();
        fragment.page = page;
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFinishedDownload(final String bannerUrl) {
        try {
            // An empty URL still shows and animates the banner, but it leaves isBanner false, so
            // no child list gets the bottom margin.
            if (!bannerUrl.isEmpty()) {
                isBanner = true;
                if (fragment != null) {
                    fragment.setMarginForBanner(isBanner);
                }
                if (myExhibitorFragment != null) {
                    myExhibitorFragment.setMarginForBanner(isBanner);
                }
            }
            bannerView.setVisibility(View.VISIBLE);
            Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.banner_animation);
            bannerView.startAnimation(myAnim);

            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_project_token));
                    mixpanel.track(getString(R.string.sponsor_clicked));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle params = new Bundle();
                    params.putString("APP_ID", "YOUR_APP_ID");
                    params.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
                    mFirebaseAnalytics.logEvent(getString(R.string.sponsor_clicked), params);
                    String url = bannerUrl;
                    // Uri.parse needs a scheme for the browser intent to resolve
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    startActivity(intent);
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

    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // tabPos is what updateDataBySearch uses to pick which child receives the search text.
            tabPos = tab.getPosition();
            setCurrentTabFragment(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    private void setCurrentTabFragment(int tabPosition) {
        // Each selection builds a new child instance and replaces the old one; a position other
        // than 0 or 1 changes nothing.
        switch (tabPosition) {
            case 0:
                // The simple class name of the visible child is recorded in the shared
                // HCApplication.currentFrag.
                HCApplication.currentFrag = EventExhibitorsFragment.class.getSimpleName();
                fragment = EventExhibitorsFragment.newInstance(page);
                if (isBanner) {
                    fragment.setMarginForBanner(isBanner);
                }
                replaceFragment(fragment);
                break;
            case 1:
                HCApplication.currentFrag = EventMyExhibitorFragment.class.getSimpleName();
                myExhibitorFragment = EventMyExhibitorFragment.newInstance(page);
                if (isBanner) {
                    myExhibitorFragment.setMarginForBanner(isBanner);
                }
                replaceFragment(myExhibitorFragment);
                break;
            default:
                break;
        }
    }

    private void replaceFragment(Fragment fragment) {
        // Uses the child fragment manager, so the child lists live and die with this fragment.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        if (callback != null) {
            callback.addObserver(ExhibitorFragment.this);
        }
        // startDownloadingFile may return null, in which case nothing is executed and neither
        // banner callback fires from this resume.
        mTask = BannerDownloader.getInstance().startDownloadingFile(getContext(), bannerView, this);
        if (mTask != null)
            mTask.execute();
    }

    @Override
    public void onPause() {
        presenter.onPause();
        if (callback != null)
            callback.removeObserver(this);
        // Releasing the downloader here pairs with the download started in onResume.
        BannerDownloader.getInstance().release();
        super.onPause();
    }

    private Page getPage() {
        return page;
    }

    @Override
    public void updateDataBySearch(String searchTxt) {
        // A null search string is ignored; an exception from the chosen child, for example before
        // it has been created, is printed and swallowed.
        if (searchTxt != null) {
            try {
                if (tabPos == 0) {
                    fragment.updateDataBySearch(searchTxt);
                } else {
                    myExhibitorFragment.updateDataBySearch(searchTxt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissScanning() {
        if (isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread; the text check keeps position 1 from being removed
                    // unless it really is the "my" tab.
                    if (page != null && isMatching(HCApplication.mApplicationContext.getString(R.string.my) + " " + page.getTitle())) {
                        tabLayout.removeTabAt(1);
                    }
                    tabLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Compares every tab's text case-insensitively and returns true if any matches; with zero tabs
     * it returns false.
     */
    private boolean isMatching(String txt) {
        boolean isMatched = false;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (tabLayout.getTabAt(i) != null && tabLayout.getTabAt(i).getText().toString().equalsIgnoreCase(txt))
                isMatched = true;
        }
        return isMatched;
    }
}

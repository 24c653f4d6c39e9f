/*
 * Hosts two attendee tabs in a TabLayout kept in step with a ViewPager, whose
 * AttendeesFragmentPageAdapter supplies the pages, and shows a sponsor banner. Each resume starts
 * the presenter, registers with the activity's controller listener, and starts a banner download
 * that reports back through onFinishedDownload or onDownloadFailed. Each pause undoes these steps.
 * Pause, stop, destroy and search are passed by hand to each fragment on the adapter's stack, cast
 * to AttendeesFragment.
 */
package com.selnovo.fragments.events.attendees;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.adapters.AttendeesFragmentPageAdapter;
import com.selnovo.download.BannerDownloader;
import com.selnovo.download.IBannerDownloadCallback;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.models.db.Page;
import com.selnovo.presenters.impl.EventAttendeesPresenter;
import com.selnovo.presenters.interfaces.IEventAttendeesPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.GifDecoderView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventAttendeesView;
import com.selnovo.views.IEventFragment;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class EventAttendeesFragment extends Fragment implements
        EventMainActivity.SearchActionCallback,
        IBannerDownloadCallback,
        IEventAttendeesView,
        IEventFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AttendeesFragmentPageAdapter adapter;
    /**
     * Built at field initialisation with this fragment as its view, before any lifecycle callback
     * runs.
     */
    private IEventAttendeesPresenter presenter = new EventAttendeesPresenter(this);
    private Page page;
    private GifDecoderView bannerView;
    /**
     * Set by newInstance. If still null in onCreateView, it is taken from the hosting activity,
     * which must then implement IEventMainControllerListener or the cast throws.
     */
    private IEventMainControllerListener callback;
    /**
     * Download task created on each resume; a null task is simply not run.
     */
    private BannerDownloader.DownloadBannerTask mTask;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read back from the arguments so it survives recreation by the framework.
        page = (Page) getArguments().getSerializable("page");
        if (callback == null) {
            callback = (IEventMainControllerListener) getActivity();
        }
        return inflater.inflate(R.layout.all_attendees_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        initListeners();
        init();
    }

    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        bannerView = (GifDecoderView) view.findViewById(R.id.banner_view);
    }

    private void initListeners() {
        // Links both ways: pager swipes move the tab indicator, and tab taps move the pager
        // through TabSelectedListener.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabSelectedListener());
    }

    private void init() {
        initTabs();
        initViewPager();

    }

    private void initTabs() {
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // Tab 0 starts selected, matching the pager's first page; tab positions double as page
        // indexes.
        tabLayout.addTab(tabLayout.newTab().setText("All attendees"), 0, true);
        tabLayout.addTab(tabLayout.newTab().setText("My attendees"), 1, false);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    @Override
    public void applyColorScheme(final String colorScheme) {
        if (colorScheme != null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setBackgroundColor(CommonUtils.parseColor(colorScheme));
                }
            });
        }

    }

    private void initViewPager() {
        // The pages are hosted by the activity's fragment manager, not by this fragment's child
        // fragment manager.
        adapter = new AttendeesFragmentPageAdapter(
                getActivity().getSupportFragmentManager(),
                page
        );
        viewPager.setAdapter(adapter);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.attendees);
    }

    /**
     * page and callback are set here as fields; page also goes in the arguments, which
     * onCreateView reads back.
     */
    public static EventAttendeesFragment newInstance(IEventMainControllerListener callback, Page page) {
        EventAttendeesFragment instance = new EventAttendeesFragment();
        instance.page = page;
        instance.callback = callback;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        instance.setArguments(args);
        return instance;
    }

    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
    }

    /**
     * Shows and animates the banner, then sets a click handler. The handler logs a sponsor-click
     * event to Mixpanel and Firebase Analytics and opens redirectUrl in a browser. An exception
     * during setup is printed instead of propagating.
     */
    @Override
    public void onFinishedDownload(final String redirectUrl) {
        try {
            bannerView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.banner_animation);
            bannerView.startAnimation(animation);
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_project_token));
                    mixpanelAPI.track(getString(R.string.sponsor_clicked));
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

                    Bundle params = new Bundle();
                    params.putString("APP_ID", "YOUR_APP_ID");
                    // The current event name is sent as the event parameter.
                    params.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
                    firebaseAnalytics.logEvent(getString(R.string.sponsor_clicked), params);

                    String url = redirectUrl;
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);


                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadFailed() {
        // Hides the banner area completely so it takes no layout space.
        bannerView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        // Registers with the controller only when one exists; onPause removes it the same way.
        if (callback != null) {
            callback.addObserver(this);
        }
        // The banner downloader may return no task. The result arrives later through this
        // fragment's download callbacks.
        mTask = BannerDownloader.getInstance().startDownloadingFile(getContext(), bannerView, this);
        if (mTask != null)
            mTask.execute();
    }

    @Override
    public void onPause() {
        presenter.onPause();
        if (callback != null) {
            callback.removeObserver(this);
        }
        try {
            if (adapter != null) {
                // Pauses each stacked child by hand, which releases its presenter. A failed cast
                // ends the loop and is printed.
                for (int i = 0; i < adapter.getStack().size(); i++) {
                    ((AttendeesFragment) adapter.getStack().get(i)).onPause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releases the shared downloader started in onResume.
        BannerDownloader.getInstance().release();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Stops each stacked child by hand. There is no try block here, so an exception
        // propagates.
        if (adapter != null) {
            for (int i = 0; i < adapter.getStack().size(); i++) {
                ((AttendeesFragment) adapter.getStack().get(i)).onStop();
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // Pops children off the stack until it is empty and calls onDestroy on each one.
            // Popping shrinks the stack, so the loop ends even when a child's onDestroy throws.
            while (adapter.getStack().size() > 0) {
                if (adapter.getStack() != null) {
                    try {
                        ((AttendeesFragment) adapter.getStack().pop()).onDestroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onDestroy();
    }

    public Page getPage() {
        return page;
    }

    @Override
    public void updateDataBySearch(String query) {
        // Null queries are dropped. Any other query goes to every stacked child, and an exception
        // stops forwarding to the children after it.
        if (query != null) {
            try {
                for (int i = 0; i < adapter.getStack().size(); i++) {
                    ((AttendeesFragment) adapter.getStack().get(i)).searchData(query);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}

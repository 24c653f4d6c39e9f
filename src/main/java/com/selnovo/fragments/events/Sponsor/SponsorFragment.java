/*
 * Hosts two tabs, all sponsors and my sponsors, and swaps the matching child fragment into a
 * container when a tab is selected, with a clickable sponsor banner shown above them. On each
 * resume it registers with the host activity as an observer, resumes the presenter and starts a
 * banner download whose outcome arrives in onFinishedDownload or onDownloadFailed; onPause
 * reverses these steps. Once a banner URL arrives, the child fragments are told to pad their
 * lists. Search queries from the activity go to the child that belongs to the selected tab, and
 * the tab bar is hidden when the current event has QR scanning turned off.
 */
package com.selnovo.fragments.events.Sponsor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.download.BannerDownloader;
import com.selnovo.download.IBannerDownloadCallback;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.models.db.Page;
import com.selnovo.presenters.impl.MainSponsorPresenter;
import com.selnovo.presenters.interfaces.IMainSponsorPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.GifDecoderView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventFragment;
import com.selnovo.views.ISponsorView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * A {@link Fragment} containing all sponsors displayed in a tabbed layout, and the holder for the banner of sponsors.
 */
public class SponsorFragment extends Fragment
        implements EventMainActivity.SearchActionCallback, IBannerDownloadCallback, IEventFragment,
                   ISponsorView
{
    /**
     * Created in the field initialiser, so the presenter exists before any lifecycle method runs
     * and lives as long as the fragment instance.
     */
    private IMainSponsorPresenter presenter = new MainSponsorPresenter(this);

    /**
     * Task returned by BannerDownloader on each resume; when it is null, no download is executed.
     */
    private BannerDownloader.DownloadBannerTask mTask;

    private TabLayout tabLayout;
    private GifDecoderView bannerView;
    private EventAllSponsorsFragment allSponsorsFragment;
    private EventMySponsorFragment mySponsorFragment;
    private Page page;
    private IEventMainControllerListener callback;
    /**
     * Position of the last selected tab; updateDataBySearch sends the query to all sponsors for 0
     * and to my sponsors for any other value.
     */
    private int tabPos;
    private FrameLayout container;
    /**
     * Set to true once a non-empty banner URL arrives and not cleared in this class; child
     * fragments created later read it in setCurrentTabFragment.
     */
    private boolean isBanner = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState)
    {
        page = (Page) getArguments().getSerializable("page");
        // A fragment recreated by the system loses the callback set in newInstance, so the host
        // activity is cast to the listener; a host that does not implement
        // IEventMainControllerListener makes this cast throw ClassCastException.
        if (callback == null) {
            callback = (IEventMainControllerListener) getActivity();
        }
        return inflater.inflate(R.layout.sponsor_parent_frag, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        initViews(view);
        initListeners();
        init();

        // When the current event has QR scanning off, the My tab is removed and the whole tab bar
        // is hidden, leaving only the all-sponsors child.
        if (AppSingleton.getInstance().getCurrentEvent() != null && !AppSingleton.getInstance().getCurrentEvent().isQr_scanning())
        {
            dismissScanning();
        }
    }

    /**
     * Initializes all the views used by the fragment.
     *
     * @param view View represent the fragment UI.
     */
    private void initViews(View view)
    {
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        container = (FrameLayout) view.findViewById(R.id.container);
        bannerView = (GifDecoderView) view.findViewById(R.id.banner_view);
    }

    /**
     * Initializes all the listeners used by the fragment.
     */
    private void initListeners()
    {
        tabLayout.setOnTabSelectedListener(new TabSelectedListener());
    }

    /**
     * Initializes the fragment.
     */
    private void init()
    {
        initTabs();
    }

    /**
     * Initializes the tabs.
     */
    private void initTabs()
    {
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        if (getPage() != null)
        {
            // Adding tab 0 as selected fires onTabSelected on the listener set just before, which
            // loads the all-sponsors child; this is why initListeners runs before init. With no
            // page, no tabs are added and no child is loaded.
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.all) + " " +
                            getPage().getTitle()), 0,
                    true);
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.my) + " " +
                            getPage().getTitle()), 1,
                    false);
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    @Override
    public void applyColorScheme(final String colorScheme)
    {
        // A null scheme is dropped before posting and an empty one inside the task; the tab bar
        // colour is otherwise set from CommonUtils.parseColor.
        if (colorScheme != null && isAdded())
        {
            UIThread.getInstance().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (colorScheme != null && !colorScheme.isEmpty())
                    {
                        tabLayout.setBackgroundColor(CommonUtils.parseColor(colorScheme));
                    }
                }
            });
        }
    }

    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.sponsors);
    }

    /**
     * Page is also put in the arguments; onCreateView reads it back and takes a null callback
     * from the host activity.
     */
    public static SponsorFragment newInstance(IEventMainControllerListener callback, Page page)
    {
        SponsorFragment sponsorFragment = new SponsorFragment();
        sponsorFragment.page = page;
        sponsorFragment.callback = callback;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        sponsorFragment.setArguments(args);
        return sponsorFragment;
    }

    @Override
    public void onFinishedDownload(final String bannerUrl)
    {
        try
        {
            // An empty URL still makes the banner visible and clickable, but it leaves the lists
            // without the extra bottom padding.
            if (!bannerUrl.isEmpty())
            {
                isBanner = true;
                // Children that already exist get the padding now; children created later pick it
                // up from isBanner in setCurrentTabFragment.
                if(allSponsorsFragment != null)
                {
                    allSponsorsFragment.setMarginForBanner(isBanner);
                }
                if(mySponsorFragment != null)
                {
                    mySponsorFragment.setMarginForBanner(isBanner);
                }
            }
            bannerView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.banner_animation);
            bannerView.startAnimation(animation);
            bannerView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A click logs the sponsor_clicked event to Mixpanel and to Firebase Analytics
                    // before it opens the URL.
                    MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_project_token));
                    mixpanel.track(getString(R.string.sponsor_clicked));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle params = new Bundle();
                    params.putString("APP_ID", "YOUR_APP_ID");
                    params.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
                    mFirebaseAnalytics.logEvent(getString(R.string.sponsor_clicked), params);
                    String url = bannerUrl;
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadFailed()
    {
        // On failure the banner is hidden and isBanner stays as it was, so no padding is added.
        bannerView.setVisibility(View.GONE);
    }

    /**
     * Sets the current tab fragment.
     *
     * @param tabPosition Integer associated with the tab position.
     */
    private void setCurrentTabFragment(int tabPosition)
    {
        // Each selection builds a new child fragment that replaces the previous one, so no child
        // state is kept across tab switches; HCApplication.currentFrag records which child is
        // showing.
        switch (tabPosition)
        {
            case 0:
                //Setting Current Fragment to All Sponsors
                HCApplication.currentFrag = EventAllSponsorsFragment.class.getSimpleName();

                allSponsorsFragment = EventAllSponsorsFragment.newInstance(page);
                if (isBanner)
                {
                    allSponsorsFragment.setMarginForBanner(isBanner);
                }
                replaceFragment(allSponsorsFragment);
                break;
            case 1:
                //Setting Current Fragment to My Sponsors
                HCApplication.currentFrag = EventMySponsorFragment.class.getSimpleName();

                mySponsorFragment = EventMySponsorFragment.newInstance(page);
                // The flag is passed before the child's view exists; EventMySponsorFragment stores
                // it and applies the padding in its own onViewCreated.
                if (isBanner)
                {
                    mySponsorFragment.setMarginForBanner(isBanner);
                }
                replaceFragment(mySponsorFragment);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the current fragment.
     *
     * @param fragment Fragment to be set as the current fragment.
     */
    public void replaceFragment(Fragment fragment)
    {
        FragmentManager fragManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        // commitAllowingStateLoss lets the swap go ahead even after the state has been saved, but
        // such a change can be lost if the fragment is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        presenter.onResume();

        // Paired with removeObserver in onPause, so the activity reaches this fragment only
        // between resume and pause.
        if (callback != null)
            callback.addObserver(this);

        // The downloader is given bannerView and this fragment as its callback, and the result
        // arrives through onFinishedDownload or onDownloadFailed.
        mTask = BannerDownloader.getInstance().startDownloadingFile(getContext(), bannerView, this);

        if(mTask != null){
            mTask.execute();
        }
    }

    @Override
    public void onPause()
    {
        presenter.onPause();
        if (callback != null)
            callback.removeObserver(this);

        BannerDownloader.getInstance().release();

        super.onPause();
    }

    @Override
    public Page getPage()
    {
        return page;
    }

    @Override
    public void updateDataBySearch(String query)
    {
        try
        {
            if (query != null)
            {
                // Routes the query by tabPos; if the matching child has not been created yet, the
                // exception is caught below and the query is dropped.
                if (tabPos == 0)
                {
                    allSponsorsFragment.updateDataBySearch(query);
                }
                else
                {
                    mySponsorFragment.updateDataBySearch(query);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void dismissScanning()
    {
        if (isAdded())
        {
            UIThread.getInstance().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (getPage() != null)
                    {
                        // The My tab at index 1 is removed only when some tab's text matches it,
                        // ignoring case; the tab bar is then hidden whenever a page is set.
                        if(isMatching(HCApplication.mApplicationContext.getString(R.string.my) + " " +
                                getPage().getTitle()))
                        {
                            tabLayout.removeTabAt(1);
                        }
                        tabLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Checks every tab and returns true if the text of any tab equals item, ignoring case; a
     * layout with no tabs gives false.
     */
    public boolean isMatching (String item)
    {
        boolean matched = false;
        for (int i=0; i<tabLayout.getTabCount(); i++)
        {
            if (tabLayout.getTabAt(i) != null && tabLayout.getTabAt(i).getText() != null &&
                    tabLayout.getTabAt(i).getText().toString().equalsIgnoreCase(item))
            {
                matched = true;
            }
        }
        return matched;
    }

    /**
     * This class represents the tab selected listener.
     */
    private class TabSelectedListener implements TabLayout.OnTabSelectedListener
    {
        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            // Stored before switching, so later searches go to the child that is now visible.
            tabPos = tab.getPosition();
            setCurrentTabFragment(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {

        }
    }


}

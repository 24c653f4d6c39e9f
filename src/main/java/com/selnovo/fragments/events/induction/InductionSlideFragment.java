/*
 * Shows the induction onboarding as a swipeable pager with a row of dot indicators. init
 * subscribes to public/induction/onboarding. Each data change counts the node's children into
 * NUM_PAGES, builds a fresh pager adapter of ScreenSlidePageFragment pages and redraws the dots.
 * The page-change listener that keeps the dots in step is attached only after data has arrived.
 * applyColorScheme sets the active-dot colour, and the presenter fetches data on every resume.
 */
package com.selnovo.fragments.events.induction;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Page;
import com.selnovo.presenters.impl.EventIntroInductionPresenter;
import com.selnovo.presenters.interfaces.IEventIntroInductionPresenter;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventFragment;
import com.selnovo.views.IEventIntroInductionView;

public class InductionSlideFragment extends Fragment implements IEventFragment, IEventIntroInductionView {

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Being static, the count is shared by every instance of this class. The listener writes it,
     * and the adapter and dot builder read it. At 0, the pager and dot row are empty.
     */
    private static int NUM_PAGES = 0;
    private TextView[] dots;
    private LinearLayout dotsLayout;
    /**
     * Colour of the active dot. It stays 0 (fully transparent) until applyColorScheme parses a
     * scheme.
     */
    private int color;
    private DatabaseReference onBoardingEndPoint;
    private ValueEventListener onBoardingListener;
    private IEventIntroInductionPresenter presenter;

    /**
     * The presenter is created here so it already exists when onResume calls getData.
     */
    public InductionSlideFragment() {
        // Required empty public constructor
        this.presenter = new EventIntroInductionPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_induction_slide, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        // initListeners is not called here; the onboarding callback calls it once the adapter is
        // set.
        init();
    }

    private void initViews(View view) {
        mPager = (ViewPager) view.findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) view.findViewById(R.id.layoutDots);
    }

    public void initListeners() {
        // setOnPageChangeListener keeps a single listener, so calling this after each data change
        // replaces the listener rather than adding another.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                addBottomDots(position);
            }
        });
    }

    public void init() {
        onBoardingEndPoint = FireBaseManager.currentAppFirebase.child("public").child("induction")
                .child("onboarding");
        // The dialog is shown first; the onboarding callback dismisses it on success or error.
        showProgressDialog();
        update();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String getTitle(Context ctx) {
        return "Induction";
    }

    @Override
    public void updateData(Event event) {

    }

    @Override
    public Page getPage() {
        return null;
    }

    @Override
    public void applyColorScheme(final String scheme) {
        if (scheme != null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The colour is kept in the field even before data arrives. Dots are redrawn
                    // only once an adapter exists, and then at the pager's current page.
                    color = CommonUtils.parseColor(scheme);
                    if (mPagerAdapter != null && dotsLayout != null) {
                        addBottomDots(mPager.getCurrentItem());
                    }
                }
            });
        }
    }

    @Override
    public void showProgressDialog() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && isAdded()) {
                    HCDialogsHelper.showProgressDialog(getActivity(),
                            HCApplication.mApplicationContext.getResources().getString(R.string.loading_content));
                }
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        // Dismissal waits 500 ms, and the attachment check is made when the task runs.
        UIThread.getInstance().postDelayed(new Runnable() {
                                               @Override
                                               public void run() {
                                                   if (getActivity() != null && isAdded()) {
                                                       HCDialogsHelper.dismissProgressDialog();
                                                   }
                                               }
                                           }
                , 500);
    }

    @Override
    public Context getAppContext() {
        return getActivity();
    }


    @Override
    public void onResume() {
        super.onResume();
        presenter.getData();
    }

    /**
     * FragmentStatePagerAdapter drops the fragments of pages that move off screen and keeps only
     * their saved state, so pages are rebuilt through getItem as needed.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its index and the total: with 3 onboarding children, pages 0, 1 and 2
            // are each created with total 3.
            return ScreenSlidePageFragment.create(position, NUM_PAGES);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    /**
     * Rebuilds the whole indicator row on each call. Old dots are removed, NUM_PAGES light-grey
     * bullet TextViews are added, and then the one at currentPage takes the scheme colour. With 4
     * pages and currentPage 2, the third dot is coloured.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[NUM_PAGES];

        int colorsActive = Color.parseColor("#eaebea");
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getContext());
            // Html.fromHtml turns the character reference into a bullet glyph.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsActive);
            dotsLayout.addView(dots[i]);
        }

        // With zero pages the array is empty and nothing is coloured, which avoids indexing an
        // empty array.
        if (dots.length > 0)
            dots[currentPage].setTextColor(color);

    }

    public void update() {
        // This listener is removed with the view. Each change recounts the pages, builds a fresh
        // adapter and redraws the dots from page 0.
        onBoardingListener = onBoardingEndPoint.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // One page per onboarding child
                NUM_PAGES = 0;
                // One page per child; the child values themselves are not read here.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    NUM_PAGES = NUM_PAGES + 1;
                }
                // The child fragment manager is used because the page fragments live inside this
                // fragment.
                mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
                mPager.setAdapter(mPagerAdapter);
                // The dots restart at page 0 on each data change, together with the new adapter.
                addBottomDots(0);
                initListeners();
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("OnCancelled", databaseError.getMessage());
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The onboarding subscription ends with the view, so later data changes do not touch the
        // destroyed pager or dot row.
        if (onBoardingListener != null) {
            onBoardingEndPoint.removeEventListener(onBoardingListener);
        }
        super.onDestroyView();
    }

    private interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

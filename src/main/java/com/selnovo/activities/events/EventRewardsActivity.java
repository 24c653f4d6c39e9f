/*
 * Shows an event's reward tiers as up to three cards, each colored by whether its reward has been
 * claimed. onCreate inflates the layout, binds every view into fields and sets up the toolbar. The
 * presenter is built with this activity as its IEventRewardView: onResume asks it for data and
 * onPause releases it. applyColorScheme recolors the toolbar and status bar from a color string.
 * setData posts its work to the UI thread and fills as many cards as there are rewards.
 */
package com.selnovo.activities.events;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selnovo.R;
import com.selnovo.models.db.Rewards;
import com.selnovo.presenters.impl.EventRewardPresenter;
import com.selnovo.presenters.interfaces.IEventRewardPresenter;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventRewardView;

import java.util.List;

/**
 * Implements the view side of the reward screen, so both interface methods touch views and need
 * the view fields that onCreate has already bound.
 */
public class EventRewardsActivity extends AppCompatActivity implements IEventRewardView {

    Toolbar toolbar; // Application's toolbar
    /**
     * Outer cards are the per-tier containers that setData makes visible and tints; the inner and
     * outer cards of each tier are bound in pairs.
     */
    CardView cardLevel1Outer;
    CardView cardLevel1Inner;
    CardView cardLevel2Outer;
    CardView cardLevel2Inner;
    CardView cardLevel3Outer;
    CardView cardLevel3Inner;
    HCTextView instructionView;
    HCTextView level1TitleView;
    HCTextView level2TitleView;
    HCTextView level3TitleView;
    HCTextView level1MessageView;
    HCTextView level2MessageView;
    HCTextView level3MessageView;
    ImageView level1Trophy;
    ImageView level2Trophy;
    ImageView level3Trophy;
    /**
     * Built while the activity is being constructed, before onCreate, but it is only used from
     * onResume and onPause, which run after the views are bound.
     */
    IEventRewardPresenter presenter = new EventRewardPresenter(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, because findViewById only searches the content
        // view that is already in place.
        setContentView(R.layout.activity_loyalty_rewards);

        // Must run before initToolbar, since initToolbar dereferences the toolbar field, which
        // would still be null here otherwise.
        initView();

        initToolbar();

    }

    private void initToolbar() {
        // The toolbar becomes the support action bar first, so the following setTitle call shows
        // its text on this toolbar.
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.rewards));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The back arrow is routed to NavigationIconClickListener, which behaves like the system
        // back key.
        toolbar.setNavigationOnClickListener(new NavigationIconClickListener());
    }

    /**
     * Each cast must match the widget type the layout declares for that id, or a
     * ClassCastException is thrown at startup.
     */
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cardLevel1Inner = (CardView) findViewById(R.id.cvLevel1Inner);
        cardLevel1Outer = (CardView) findViewById(R.id.cvLevel1Outer);
        cardLevel2Inner = (CardView) findViewById(R.id.cvLevel2Inner);
        cardLevel2Outer = (CardView) findViewById(R.id.cvLevel2Outer);
        cardLevel3Inner = (CardView) findViewById(R.id.cvLevel3Inner);
        cardLevel3Outer = (CardView) findViewById(R.id.cvLevel3Outer);
        instructionView = (HCTextView) findViewById(R.id.tvInstruction);
        level1TitleView = (HCTextView) findViewById(R.id.tvLevel1);
        level2TitleView = (HCTextView) findViewById(R.id.tvLevel2);
        level3TitleView = (HCTextView) findViewById(R.id.tvLevel3);
        level1MessageView = (HCTextView) findViewById(R.id.tvLevel1Msg);
        level2MessageView = (HCTextView) findViewById(R.id.tvLevel2Msg);
        level3MessageView = (HCTextView) findViewById(R.id.tvLevel3Msg);
        level1Trophy = (ImageView) findViewById(R.id.ivLevel1Trophy);
        level2Trophy = (ImageView) findViewById(R.id.ivLevel2Trophy);
        level3Trophy = (ImageView) findViewById(R.id.ivLevel3Trophy);
    }

    @Override
    public void applyColorScheme(String color) {
        // Status bar coloring needs API 21 or newer; on older versions only the toolbar below is
        // recolored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // The color string goes through Color.parseColor, so it must be a form such as
            // "#6A1B9A" or a named color, and an unparsable value throws IllegalArgumentException.
            // CommonUtils derives the status bar shade from that parsed value.
            window.setStatusBarColor(CommonUtils.getStatusBarColor(Color.parseColor(color)));
        }

        // The toolbar background takes the raw scheme color, while the status bar above takes the
        // color derived from it.
        toolbar.setTitleTextColor(getResources().getColor(R.color.tw__solid_white));
        toolbar.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public void setData(final List<Rewards> rewards) {
        // Posted through UIThread so that the view changes below run on the UI thread even when
        // this method is called from another thread.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A null list changes nothing. A size of 0 or more than 3 matches no case, so the
                // cards also stay as they are. Cards are only ever made visible here and never
                // hidden.
                if (rewards != null) {
                    // The list size decides how many tiers are shown. For example, a list of two
                    // rewards makes the level 1 and level 2 cards visible and leaves level 3
                    // untouched.
                    switch (rewards.size()) {

                        case 1:
                            cardLevel1Outer.setVisibility(View.VISIBLE);
                            // A claimed reward is drawn in grey with a grey trophy and the
                            // "redeemed" wording. An unclaimed one uses its tier color and black
                            // message text with the "earned" wording.
                            if (rewards.get(0).isClaimed()) {
                                level1Trophy.setImageResource(R.drawable.trophy_grey);
                                cardLevel1Outer.setCardBackgroundColor(getResources().getColor(R.color.card_grey));
                                level1TitleView.setTextColor(getResources().getColor(R.color.card_grey));
                                level1MessageView.setTextColor(getResources().getColor(R.color.card_grey));
                                // Html.fromHtml turns the br tag into a line break and shows the
                                // reward title in bold.
                                level1MessageView.setText(Html.fromHtml("Congratulations, you have redeemed <br/>a <b>" + rewards.get(0).getTitle_words() + "</b> reward."));
                            } else {
                                level1Trophy.setImageResource(R.drawable.trophy_purple);
                                cardLevel1Outer.setCardBackgroundColor(getResources().getColor(R.color.purple));
                                level1TitleView.setTextColor(getResources().getColor(R.color.purple));
                                // The message text stays black while the card and title take the
                                // tier color, so the message remains readable.
                                level1MessageView.setTextColor(getResources().getColor(R.color.tw__composer_black));
                                level1MessageView.setText(Html.fromHtml("Congratulations,you have earned <br/>a <b>" + rewards.get(0).getTitle_words() + "</b> rewards."));
                            }
                            break;
                        // Tier 1 gets the same treatment as in case 1, and tier 2 follows the same
                        // claimed or unclaimed rule with red as its color.
                        case 2:
                            cardLevel1Outer.setVisibility(View.VISIBLE);
                            cardLevel2Outer.setVisibility(View.VISIBLE);

                            if (rewards.get(0).isClaimed()) {
                                level1Trophy.setImageResource(R.drawable.trophy_grey);
                                cardLevel1Outer.setCardBackgroundColor(getResources().getColor(R.color.card_grey));
                                level1TitleView.setTextColor(getResources().getColor(R.color.card_grey));
                                level1MessageView.setTextColor(getResources().getColor(R.color.card_grey));
                                level1MessageView.setText(Html.fromHtml("Congratulations, you have redeemed <br/>a <b>" + rewards.get(0).getTitle_words() + "</b> reward."));
                            } else {
                                level1Trophy.setImageResource(R.drawable.trophy_purple);
                                cardLevel1Outer.setCardBackgroundColor(getResources().getColor(R.color.purple));
                                level1TitleView.setTextColor(getResources().getColor(R.color.purple));
                                level1MessageView.setTextColor(getResources().getColor(R.color.tw__composer_black));
                                level1MessageView.setText(Html.fromHtml("Congratulations,you have earned <br/>a <b>" + rewards.get(0).getTitle_words() + "</b> rewards."));
                            }

                            // Index 1 is always the second tier, so the order of the list decides
                            // which reward lands on which card.
                            if (rewards.get(1).isClaimed()) {
                                level2Trophy.setImageResource(R.drawable.trophy_grey);
                                cardLevel2Outer.setCardBackgroundColor(getResources().getColor(R.color.card_grey));
                                level2TitleView.setTextColor(getResources().getColor(R.color.card_grey));
                                level2MessageView.setTextColor(getResources().getColor(R.color.card_grey));
                                level2MessageView.setText(Html.fromHtml("Congratulations, you have redeemed <br/>a <b>" + rewards.get(1).getTitle_words() + "</b> reward."));
                            } else {
                                level2Trophy.setImageResource(R.drawable.trophy_red);
                                cardLevel2Outer.setCardBackgroundColor(getResources().getColor(R.color.red));
                                level2TitleView.setTextColor(getResources().getColor(R.color.red));
                                level2MessageView.setTextColor(getResources().getColor(R.color.tw__composer_black));
                                level2MessageView.setText(Html.fromHtml("Congratulations,you have earned <br/>a <b>" + rewards.get(1).getTitle_words() + "</b> rewards."));
                            }
                            break;
                        // All three tiers are filled. Tier 1 is purple, tier 2 is red and tier 3
                        // is yellow when unclaimed, and every claimed tier turns grey.
                        case 3:
                            cardLevel1Outer.setVisibility(View.VISIBLE);
                            cardLevel2Outer.setVisibility(View.VISIBLE);
                            cardLevel3Outer.setVisibility(View.VISIBLE);
                            if (rewards.get(0).isClaimed()) {
                                level1Trophy.setImageResource(R.drawable.trophy_grey);
                                cardLevel1Outer.setCardBackgroundColor(getResources().getColor(R.color.card_grey));
                                level1TitleView.setTextColor(getResources().getColor(R.color.card_grey));
                                level1MessageView.setTextColor(getResources().getColor(R.color.card_grey));
                                level1MessageView.setText(Html.fromHtml("Congratulations, you have redeemed <br/>a <b>" + rewards.get(0).getTitle_words() + "</b> reward."));
                            } else {
                                level1Trophy.setImageResource(R.drawable.trophy_purple);
                                cardLevel1Outer.setCardBackgroundColor(getResources().getColor(R.color.purple));
                                level1TitleView.setTextColor(getResources().getColor(R.color.purple));
                                level1MessageView.setTextColor(getResources().getColor(R.color.tw__composer_black));
                                level1MessageView.setText(Html.fromHtml("Congratulations,you have earned <br/>a <b>" + rewards.get(0).getTitle_words() + "</b> rewards."));
                            }

                            if (rewards.get(1).isClaimed()) {
                                level2Trophy.setImageResource(R.drawable.trophy_grey);
                                cardLevel2Outer.setCardBackgroundColor(getResources().getColor(R.color.card_grey));
                                level2TitleView.setTextColor(getResources().getColor(R.color.card_grey));
                                level2MessageView.setTextColor(getResources().getColor(R.color.card_grey));
                                level2MessageView.setText(Html.fromHtml("Congratulations, you have redeemed <br/>a <b>" + rewards.get(1).getTitle_words() + "</b> reward."));
                            } else {
                                level2Trophy.setImageResource(R.drawable.trophy_red);
                                cardLevel2Outer.setCardBackgroundColor(getResources().getColor(R.color.red));
                                level2TitleView.setTextColor(getResources().getColor(R.color.red));
                                level2MessageView.setTextColor(getResources().getColor(R.color.tw__composer_black));
                                level2MessageView.setText(Html.fromHtml("Congratulations,you have earned <br/>a <b>" + rewards.get(1).getTitle_words() + "</b> rewards."));
                            }

                            // The third reward drives the level 3 views only, and uses the yellow
                            // trophy when it has not been claimed.
                            if (rewards.get(2).isClaimed()) {
                                level3Trophy.setImageResource(R.drawable.trophy_grey);
                                cardLevel3Outer.setCardBackgroundColor(getResources().getColor(R.color.card_grey));
                                level3TitleView.setTextColor(getResources().getColor(R.color.card_grey));
                                level3MessageView.setTextColor(getResources().getColor(R.color.card_grey));
                                level3MessageView.setText(Html.fromHtml("Congratulations, you have redeemed <br/>a <b>" + rewards.get(2).getTitle_words() + "</b> reward."));
                            } else {
                                level3Trophy.setImageResource(R.drawable.trophy_yellow);
                                cardLevel3Outer.setCardBackgroundColor(getResources().getColor(R.color.yellow));
                                level3TitleView.setTextColor(getResources().getColor(R.color.yellow));
                                level3MessageView.setTextColor(getResources().getColor(R.color.tw__composer_black));
                                level3MessageView.setText(Html.fromHtml("Congratulations,you have earned <br/>a <b>" + rewards.get(2).getTitle_words() + "</b> rewards."));
                            }
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Data is requested on every resume, so coming back to this screen asks the presenter
        // again and setData redraws the cards.
        super.onResume();
        presenter.getdata();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause pairs with getdata in onResume, so each visible period starts with a
        // fresh request and ends with a release.
        presenter.release();
    }

    /**
     * This class receive a event for back navigation request
     */
    private class NavigationIconClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // onBackPressed by default finishes this activity, so the toolbar arrow and the system
            // back key lead to the same place.
            onBackPressed();
        }
    }
}

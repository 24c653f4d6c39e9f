/*
 * Shows an attendee's loyalty status for an event page: point total, level, a three-colour
 * progress ring, the number of unclaimed rewards, and buttons for the rewards, history and QR scan
 * screens. The fragment builds an EventLoyaltyPresenter bound to itself, asks it for loyalty data
 * and redeemed QR codes on every resume and releases it on pause, while the view callbacks setData
 * and setQrCodeData store what arrives. A scan started from the button comes back in
 * onActivityResult, where the JSON payload is checked against the app id, the current event name
 * and the stored code map before CommonUtils.performAction runs. The Page from the arguments
 * supplies the title, the ring's maximum and the scanner's instruction text.
 */
package com.selnovo.fragments.events;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.selnovo.R;
import com.selnovo.activities.events.EventHistoryActivity;
import com.selnovo.activities.events.EventRewardsActivity;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.models.db.AttendeeLoyalty;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.Rewards;
import com.selnovo.presenters.impl.EventLoyaltyPresenter;
import com.selnovo.presenters.interfaces.IEventLoyaltyPresenter;
import com.selnovo.qrscanner.QRCaptureActivity;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.HCTextView;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventLoyaltyView;
import com.renretor.widgets.FitChart;
import com.renretor.widgets.FitChartValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLoyaltyFragment extends Fragment implements View.OnClickListener, IEventLoyaltyView {
    private static final String TAG = "EventLoyaltyFragment";
    /**
     * Request code passed to startActivityForResult for the scanner, and matched again in
     * onActivityResult so that other results are ignored.
     */
    private static final int RC_BARCODE_CAPTURE = 220;

    FloatingActionButton scanButton;
    CardView remainingPointsCard;
    CardView rewardsCard;
    CardView historyCard;
    FitChart fitChart;
    HCTextView pointsText;
    HCTextView levelText;
    HCTextView remainingPointsText;
    HCTextView remainingLevelText;
    HCTextView earnRewardsText;
    HCTextView historyText;
    HCTextView congratsText;

    /**
     * Map from loyalty QR code id to a flag; stays null until setQrCodeData runs, and a null map
     * lets every scanned code through to redemption.
     */
    HashMap<String, Boolean> qrCodes;

    AttendeeLoyalty loyalty;

    /**
     * Last point total shown by setData, sent to the presenter on each resume; it is 0 on the
     * first resume.
     */
    long points = 0;

    /**
     * Created with the fragment itself as the view, so it exists before onCreateView and lasts as
     * long as the fragment instance.
     */
    IEventLoyaltyPresenter presenter = new EventLoyaltyPresenter(this);

    private Page page;
    private IEventMainControllerListener callback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads page from the arguments rather than trusting the field set in newInstance, so a
        // fragment the system recreates from its arguments still has its page.
        page = (Page) getArguments().getSerializable("page");
        return inflater.inflate(R.layout.activity_event_loyalty, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * page is also put in the arguments, which onCreateView reads back.
     */
    public static EventLoyaltyFragment newInstance(IEventMainControllerListener callback, Page page) {
        EventLoyaltyFragment eventLoyaltyFragment = new EventLoyaltyFragment();
        eventLoyaltyFragment.page = page;
        eventLoyaltyFragment.callback = callback;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        eventLoyaltyFragment.setArguments(args);
        return eventLoyaltyFragment;
    }

    /**
     * Binds the widgets and click listeners; it must run before setData or applyColorScheme, which
     * use these fields without null checks.
     */
    private void initViews(View view) {

        fitChart = view.findViewById(R.id.fitchart);
        remainingPointsCard = (CardView) view.findViewById(R.id.cvRemainingPoints);
        historyCard = (CardView) view.findViewById(R.id.cvHistory);
        rewardsCard = (CardView) view.findViewById(R.id.cvRewards);
        remainingLevelText = view.findViewById(R.id.tvRemainingLevel);
        remainingPointsText = view.findViewById(R.id.tvRemainingPoints);
        earnRewardsText = view.findViewById(R.id.tvEarnRewards);
        historyText = view.findViewById(R.id.tvHistory);
        scanButton = view.findViewById(R.id.fabScan);
        levelText = view.findViewById(R.id.tvLevel);
        pointsText = view.findViewById(R.id.tvPoints);
        congratsText = view.findViewById(R.id.tvCongo);
        rewardsCard.setOnClickListener(this);
        historyCard.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        // The title is set only when the host is an activity with a support action bar and a page
        // exists.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            if (page != null)
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(page.getTitle());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is requested in onResume and the presenter released in onPause, so each return to
        // the screen fetches fresh data.
        presenter.getdata(points);
        presenter.getQrCodes();

    }

    @Override
    public void applyColorScheme(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // colour must be in a form such as "#RRGGBB".
        rewardsCard.setCardBackgroundColor(Color.parseColor(color));
        historyCard.setCardBackgroundColor(Color.parseColor(color));
        scanButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
    }

    /**
     * Sets data to loyalty views
     *
     * @param loyaltyModel {@link AttendeeLoyalty} model
     */
    @Override
    public void setData(final AttendeeLoyalty loyaltyModel) {
        /*
         * Set Loyalty data
         */
        loyalty = loyaltyModel;

        // The view work is posted to the UI thread, so it runs after this method returns; loyalty
        // is stored right away, while points changes only inside the Runnable.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {

                // Skips all updates once the activity is gone or destroyed, because the Runnable
                // may run after the user has left the screen.
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    fitChart.setMaxValue(page.getMax_level_points());
                    Resources res = getResources();
                    Collection<FitChartValue> values = new ArrayList<>();
                    long max = page.getMax_level_points();
                    // The ring is split into three equal parts by integer division, e.g. max 300
                    // gives segments of 100, while max 100 gives 33, so the segments then sum to
                    // 99.
                    long segmentLength = max / 3;
                    points = loyaltyModel.getPoints();
                    /*
                     * Set level
                     */
                    if (loyaltyModel.getLevel() == 0) {
                        levelText.setText(getString(R.string.level_0));
                        remainingPointsText.setVisibility(View.VISIBLE);
                        congratsText.setVisibility(View.GONE);
                        levelText.setTextColor(res.getColor(R.color.tw__composer_black));
                        remainingPointsText.setText(loyaltyModel.getPoints_to_max_level() + " " + getString(R.string.points_remaining));

                    }
                    // The four level checks are independent; a level outside 0 to 3 leaves the
                    // level and remaining texts as they were.
                    if (loyaltyModel.getLevel() == 1) {
                        levelText.setText(getString(R.string.level) + " " + loyaltyModel.getLevel());
                        levelText.setTextColor(res.getColor(R.color.purple));
                        remainingPointsText.setVisibility(View.VISIBLE);
                        congratsText.setVisibility(View.GONE);
                        remainingPointsText.setText(loyaltyModel.getPoints_to_max_level() + " " + getString(R.string.points_remaining));

                    }
                    if (loyaltyModel.getLevel() == 2) {
                        levelText.setText(getString(R.string.level) + " " + loyaltyModel.getLevel());
                        levelText.setTextColor(res.getColor(R.color.red));
                        remainingPointsText.setVisibility(View.VISIBLE);
                        congratsText.setVisibility(View.GONE);
                        remainingPointsText.setText(loyaltyModel.getPoints_to_max_level() + " " + getString(R.string.points_remaining));

                    }
                    // At level 3 the remaining points line is hidden and the message goes to
                    // remainingLevelText instead.
                    if (loyaltyModel.getLevel() == 3) {
                        levelText.setText(getString(R.string.level) + " " + loyaltyModel.getLevel());
                        levelText.setTextColor(res.getColor(R.color.yellow));
                        congratsText.setVisibility(View.VISIBLE);
                        remainingPointsText.setVisibility(View.GONE);
                        remainingLevelText.setText(getString(R.string.reached_level_3));
                    }

                    // Past the maximum the ring starts a new lap: with max 300 and 350 points,
                    // remaining is min(50, 100) = 50, giving yellow 50, purple 50, red 100, yellow
                    // 100, which still sum to 300.
                    if (loyaltyModel.getPoints() >= max) {
                        int remaining = (int) Math.min(loyaltyModel.getPoints() - max, segmentLength);
                        values.add(new FitChartValue(remaining, res.getColor(R.color.yellow)));
                        values.add(new FitChartValue(segmentLength - remaining, res.getColor(R.color.purple)));
                        values.add(new FitChartValue(segmentLength, res.getColor(R.color.red)));
                        values.add(new FitChartValue(segmentLength, res.getColor(R.color.yellow)));
                        fitChart.setValues(values);
                    } else if (loyaltyModel.getPoints() > 0) {
                        if (loyaltyModel.getPoints() <= segmentLength) {
                            values.add(new FitChartValue(loyaltyModel.getPoints(), res.getColor(R.color.purple)));
                            fitChart.setValues(values);
                        }
                        // With segments of 100 and 150 points this gives a full purple 100
                        // followed by red 50.
                        if (segmentLength < loyaltyModel.getPoints() && loyaltyModel.getPoints() <= segmentLength * 2) {
                            values.add(new FitChartValue(segmentLength, res.getColor(R.color.purple)));
                            values.add(new FitChartValue(+loyaltyModel.getPoints() - segmentLength, res.getColor(R.color.red)));
                            fitChart.setValues(values);
                        }
                        // With segments of 100 and 250 points this gives purple 100, red 100 and
                        // yellow 50.
                        if (loyaltyModel.getPoints() > segmentLength * 2) {
                            values.add(new FitChartValue(segmentLength, res.getColor(R.color.purple)));
                            values.add(new FitChartValue(segmentLength, res.getColor(R.color.red)));
                            values.add(new FitChartValue(+loyaltyModel.getPoints() - segmentLength * 2, res.getColor(R.color.yellow)));
                            fitChart.setValues(values);
                        }
                    }
                    // The long total is cast to int for the animation, and the setText below is
                    // overwritten by the animator's updates, which count from 0 and end on the
                    // final value after one second.
                    animateTextView(0, (int) loyaltyModel.getPoints(), pointsText);
                    pointsText.setText(String.valueOf(loyaltyModel.getPoints()));
                    // Counts rewards not yet claimed; a null rewards list counts as none.
                    List<Rewards> unclaimedRewards = new ArrayList<>();
                    if (loyaltyModel.getRewards() != null) {
                        for (int i = 0; i < loyaltyModel.getRewards().size(); i++) {
                            if (!loyaltyModel.getRewards().get(i).isClaimed())
                                unclaimedRewards.add(loyaltyModel.getRewards().get(i));
                        }
                    }
                    // Both branches use the same format string, the else branch passing 0.
                    if (unclaimedRewards.size() > 0) {
                        earnRewardsText.setText(String.format(res.getString(R.string.you_have_1_unclaimed_reward), unclaimedRewards.size()));
                    } else {
                        earnRewardsText.setText(String.format(res.getString(R.string.you_have_1_unclaimed_reward), 0));
                    }
                }
            }
        });
    }

    @Override
    public void setQrCodeData(HashMap<String, Boolean> data) {
        this.qrCodes = data;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here pairs with the requests in onResume, so the presenter is not kept working
        // while the fragment is paused.
        presenter.release();
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cvRewards) {


            startActivity(new Intent(getActivity(), EventRewardsActivity.class));

        }
        if (v.getId() == R.id.cvHistory) {

            startActivity(new Intent(getActivity(), EventHistoryActivity.class));
        }
        // The scanner gets autofocus on, flash off, the page text as instructions and
        // FromScavenger false.
        if (v.getId() == R.id.fabScan) {
            Intent qrIntent = new Intent(getActivity(), QRCaptureActivity.class);
            qrIntent.putExtra("AutoFocus", true);
            qrIntent.putExtra("UseFlash", false);
            qrIntent.putExtra("instructionText", page.getText());
            qrIntent.putExtra("FromScavenger", false);
            startActivityForResult(qrIntent, RC_BARCODE_CAPTURE);

        }

    }

    /**
     * Receives the result of the QR code scan and redeems the scanned loyalty code.
     *
     * @param requestCode The integer request code originally passed to startActivityForResult.
     * @param resultCode  The integer result code returned by the child activity.
     * @param data        An Intent, which can return result data to the caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan with a result Intent is handled; a cancelled scan does nothing.
        if (requestCode == RC_BARCODE_CAPTURE && resultCode == Activity.RESULT_OK && data != null)

        {
            Barcode barcode = data.getParcelableExtra("Barcode");
            String value = barcode.displayValue;
            Log.d(TAG, "onActivityResult: " + value);
            if (value != null) {
                JSONObject object = null;
                try {
                    // The code text must be a JSON object with app_id, event_id and
                    // loyalty_qr_code_id; a missing key or non-JSON text throws JSONException,
                    // which is only printed below.
                    object = new JSONObject(value);
                    String app_id = object.getString("app_id");
                    String event_id = object.getString("event_id");
                    String code = object.getString("loyalty_qr_code_id");
                    // When no event name is stored, the scan is dropped with no message to the
                    // user.
                    if (AppSingleton.getInstance().getEventName() != null) {
                        if ("YOUR_APP_ID".equals(app_id) && event_id.equals(AppSingleton.getInstance().getEventName())) {
                            // Redeems when no map has arrived, when the code is not in the map, or
                            // when its flag is false; a code mapped to true shows the
                            // already-redeemed toast.
                            if (qrCodes == null || (qrCodes != null && (!qrCodes.containsKey(code) || (qrCodes.containsKey(code) && !qrCodes.get(code))))) {

                                // The loyalty end date and loyalty flag come from AppSingleton and
                                // are passed with the action type "qr_code" and the code id.
                                CommonUtils.performAction(AppSingleton.getInstance().getLoyaltyEndDate(), AppSingleton.getInstance().isLoyalty(), "qr_code", true, code);
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.QR_code_already_redeemed), Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.QR_code_invalid), Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (JSONException e) {
                    // A malformed payload ends here with a stack trace and no toast, unlike a
                    // wrong app or event.
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Counts the text from initialValue to finalValue over one second, writing each animated
     * integer into the given TextView.
     */
    public void animateTextView(int initialValue, int finalValue, final TextView textview) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textview.setText(animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }
}

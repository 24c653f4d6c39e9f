/*
 * Shows the user's chosen sponsors in an expandable list grouped by category, and lets the user
 * scan a QR code to record a sponsor or exhibitor visit. A presenter created in onCreateView is
 * asked for data in onResume and released in onPause. It calls back through updateData, updateUI
 * and the progress-dialog methods, and each of these posts its view work to the UI thread. A
 * parent fragment may call setMarginForBanner before or after the views exist; the flag is stored
 * and applied again in onViewCreated. Scan results come back through onActivityResult, where the
 * scanned JSON decides whether an exhibitor or a sponsor is reported through FireBaseManager.
 */
package com.selnovo.fragments.events.Sponsor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventSponsorActivity;
import com.selnovo.adapters.EventMySponsorsAdapter;
import com.selnovo.dialogs.QRScanInstructionDialog;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.Sponsor;
import com.selnovo.models.db.SponsorCategory;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.MySponsorPresenter;
import com.selnovo.presenters.interfaces.IMySponsorsPresenter;
import com.selnovo.qrscanner.QRCaptureActivity;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.views.IMySponsorsFragmentView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the list of the user's chosen sponsors.
 *
 */
public class EventMySponsorFragment extends Fragment
        implements View.OnClickListener, EventMainActivity.SearchActionCallback,
                   IMySponsorsFragmentView
{
    private static final String TAG = "EventMySponsorFragment";
    /**
     * Request code passed to startActivityForResult for the scanner; onActivityResult handles scan
     * results only when they carry this code.
     */
    private static final int RC_BARCODE_CAPTURE = 111;

    private ExpandableListView listView;
    private FloatingActionButton fabScan;
    /**
     * Sponsor page passed in by newInstance and exposed to the presenter through getPage.
     */
    private Page page;
    private EventMySponsorsAdapter adapter;
    /**
     * Event colour string taken from the current event and parsed with Color.parseColor; it stays
     * null when there is no current event, and then the scan button keeps its default tint.
     */
    private String eventColor;
    /**
     * Last value given to setMarginForBanner, kept so a call made before the list view exists can
     * still be applied in onViewCreated.
     */
    private boolean isBanner;

    private IMySponsorsPresenter presenter;

    /**
     * Creates the presenter and inflates the fragment UI.
     * @param inflater           LayoutInflater object that can be used to inflate any views in
     *                           the fragment.
     * @param container          ViewGroup object container inside the fragment UI is built.
     * @param savedInstanceState Bundle object containing the activity's previous state, if null,
     *                           the activity has been started for the first time.
     * @return View object represents the fragment UI.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // Reads the page back from the arguments, so a fragment recreated by the system still gets
        // its page even though the field set in newInstance is lost.
        page = (Page) getArguments().getSerializable("page");
        // A new presenter is created each time the view is created, and it keeps a reference to
        // this fragment as its view.
        presenter = new MySponsorPresenter(this);

        return inflater.inflate(R.layout.event_sponsors_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // Order matters: views must be found before the padding, listeners and init touch them,
        // and setMarginForBanner here replays a flag stored while listView was still null.
        initViews(view);
        setMarginForBanner(isBanner);
        initListeners();
        init();
    }

    /**
     * Initializes the views used by the fragment.
     *
     * @param view View object represents the fragment UI.
     */
    private void initViews(View view)
    {
        listView = (ExpandableListView) view.findViewById(R.id.list_view);
        fabScan = (FloatingActionButton) view.findViewById(R.id.fab_scan);
    }

    /**
     * Initializes the listeners used by the fragment.
     */
    private void initListeners()
    {
        listView.setOnChildClickListener(new SponsorClickListener());
        fabScan.setOnClickListener(this);
    }

    /**
     * Creates a new instance of {@link EventMySponsorFragment}.
     *
     * @param page Page object containing the used sponsor page attributes.
     * @return EventMySponsorFragment object.
     */
    public static EventMySponsorFragment newInstance(Page page)
    {
        // The page is kept in this field and in the arguments Bundle, which onCreateView reads
        // back. getPage returns the field.
        EventMySponsorFragment sponsorFragment = new EventMySponsorFragment();
        sponsorFragment.page = page;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        sponsorFragment.setArguments(args);

        return sponsorFragment;
    }

    /**
     * Initializes the fragment.
     */
    private void init()
    {
        // The adapter receives its data only through updateData, which the presenter calls.
        adapter = new EventMySponsorsAdapter(getActivity());
        listView.setAdapter(adapter);

        // Without a current event nothing more is set up: eventColor stays null and updateUI is
        // not called, so the scan button keeps the visibility from the layout.
        if (AppSingleton.getInstance().getCurrentEvent() != null)
        {
            eventColor = AppSingleton.getInstance().getCurrentEvent().getColourScheme();

            AuthPreferences preferences = new AuthPreferences(getContext());

            // The instruction dialog needs QR scanning on, the stored show flag still set and a
            // non-empty colour; the flag is cleared before showing, so the dialog appears only
            // once.
            if (AppSingleton.getInstance().getCurrentEvent().isQr_scanning() &&
                    preferences.getShowInstruction() && eventColor != null && !eventColor.isEmpty())
            {
                preferences.setShowInstruction(false);

                new QRScanInstructionDialog(getActivity(),
                        AppSingleton.getInstance().getCurrentEvent(), Color.parseColor(eventColor))
                        .show();
            }

            updateUI();
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v View that was clicked.
     */
    @Override
    public void onClick(View v)
    {
        // Only the scan button is handled here; clicks from any other view fall through with no
        // effect.
        switch (v.getId())
        {
            case R.id.fab_scan:
                Intent intent = new Intent(getContext(), QRCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                intent.putExtra("FromScavenger", false);
                // The scan result returns to onActivityResult under RC_BARCODE_CAPTURE.
                startActivityForResult(intent, RC_BARCODE_CAPTURE);
                break;
        }
    }

    /**
     * Updates the displayed data by a given query.
     *
     * @param query String representing the users query.
     */
    @Override
    public void updateDataBySearch(String query)
    {
        // A null query is ignored, but an empty string is still passed on to the presenter.
        if (query != null)
            presenter.searchData(query);
    }

    /**
     * Updates the data shown by the fragment.
     *
     * @param sponsors Map object containing the SponsorCategories and associated Sponsors.
     */
    @Override
    public void updateData(final Map<SponsorCategory, List<Sponsor>> sponsors)
    {
        // Null maps and calls that arrive after the fragment is detached are dropped; the adapter
        // update is posted so callers do not have to be on the UI thread.
        if (sponsors != null && isAdded())
        {
            UIThread.getInstance().post(new Runnable()
            {
                @Override
                public void run()
                {
                    adapter.updateData(sponsors);
                }
            });
        }
    }

    /**
     * Gets the Page object containing the used sponsor page attributes.
     *
     * @return Page object.
     */
    @Override
    public Page getPage()
    {
        return page;
    }

    /**
     * Updates the views.
     */
    @Override
    public void updateUI()
    {
        UIThread.getInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                // The check runs inside the posted task, so it reads the current event at the time
                // the task runs. The button is shown only when that event enables QR scanning, and
                // it is tinted only when the event colour is non-empty.
                if (AppSingleton.getInstance().getCurrentEvent().isQr_scanning())
                {
                    fabScan.setVisibility(View.VISIBLE);

                    if (eventColor != null && !eventColor.isEmpty())
                    {
                        fabScan.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(eventColor)));
                    }
                }
                else
                {
                    fabScan.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Stores the flag first so an early call is not lost; if listView does not exist yet, the
     * padding is applied later from onViewCreated. With a banner the list gets 110 pixels of
     * bottom padding, and without one the padding goes back to zero.
     */
    public void setMarginForBanner(Boolean showBanner)
    {
        isBanner = showBanner;
        if (listView == null)
        {
            return;
        }
        if (showBanner)
        {
            listView.setPadding(0,0,0,110);
        }
        else {
            listView.setPadding(0,0,0,0);
        }
    }

    /**
     * Shows the progress dialog.
     */
    @Override
    public void showProgressDialog()
    {
        if (isAdded())
        {
            UIThread.getInstance().post(new Runnable()
            {
                @Override
                public void run()
                {
                    HCDialogsHelper.showProgressDialog(getActivity(), getString(R.string.loading_content));
                }
            });
        }
    }

    /**
     * Dismisses the displayed progress dialog.
     */
    @Override
    public void dismissProgressDialog()
    {
        if (isAdded())
        {
            // Dismissal waits 500 ms after the call, so a dialog shown just before stays visible
            // briefly instead of flashing.
            UIThread.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    HCDialogsHelper.dismissProgressDialog();
                }
            }, 500);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Data is loaded on resume only while the global isFromSponsor flag is set; otherwise the
        // list keeps what it already holds.
        if (HCApplication.isFromSponsor)
        {
            presenter.getData();
        }
    }

    /**
     * Releases the presenter when the fragment is paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with getData in onResume; the same presenter instance is used again after it is
        // released here.
        presenter.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only scanner results with RESULT_OK and non-null data are processed; a cancelled scan
        // does nothing.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The scanned text is parsed as a JSON object; text that is not valid JSON
                    // raises JSONException, which is logged, and nothing is reported.
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    String responseString = barcode.displayValue;
                    Log.d(TAG, "onActivityResult: " + responseString);

                    try {
                        if (responseString != null) {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // optString returns an empty string for a missing key, so neither id
                            // is null, and a non-empty exhibitor_id wins over sponsor_id. For
                            // example, {"sponsor_id":"42"} skips the exhibitor branch and reports
                            // sponsor 42.
                            String exhibitorId = jsonObject.optString("exhibitor_id");
                            String sponserId = jsonObject.optString("sponsor_id");
                            // Uses the profile's user id and falls back to the id stored in
                            // AuthPreferences when the profile has none.
                            String userId = AppSingleton.getInstance().getProfile().getUserId() != null ? AppSingleton.getInstance().getProfile().getUserId() : new AuthPreferences(getContext()).getUserId();

                            if (exhibitorId != null && !exhibitorId.isEmpty())
                            {
                                // The exhibitor is reported only if the global list of the user's
                                // exhibitor ids is loaded and does not contain this id; a null
                                // list and an id already present both lead to the already-scanned
                                // toast.
                                if (HCApplication.myExhibitorIds != null && !HCApplication.myExhibitorIds.contains(exhibitorId))
                                {
                                    // Both callbacks check isAdded before showing a toast, since
                                    // the fragment may have been detached by the time the request
                                    // finishes.
                                    FireBaseManager.getInstance().ExhibitorScanned(userId, exhibitorId, new FireBaseManager.OnCompletionListener() {
                                        @Override
                                        public void onComplete() {
                                            Log.e(TAG, "onComplete: ");
                                            if (isAdded())
                                                Toast.makeText(EventMySponsorFragment.this.getActivity(), getString(R.string.sponsor_exhibitor_scanned_successfully), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(String errorCode, String errorMessage) {
                                            Log.e(TAG, "onError: " + errorMessage);
                                            if (isAdded())
                                                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.sponsor_exhibitor_already_scanned), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (!sponserId.isEmpty())
                            {
                                // sponsor_id is non-empty here; a payload with neither key is
                                // ignored.
                                if (HCApplication.mySponsorIds != null && !HCApplication.mySponsorIds.contains(sponserId)) {

                                    // Same flow as the exhibitor branch, but it checks the sponsor
                                    // id list and calls SponserScanned.
                                    FireBaseManager.getInstance().SponserScanned(userId, sponserId, new FireBaseManager.OnCompletionListener() {
                                        @Override
                                        public void onComplete() {
                                            Log.e(TAG, "onComplete: ");
                                            if (isAdded())
                                                Toast.makeText(EventMySponsorFragment.this.getActivity(), getString(R.string.sponsor_exhibitor_scanned_successfully), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(String errorCode, String errorMessage) {
                                            Log.e(TAG, "onError: " + errorMessage);
                                            if (isAdded())
                                                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.sponsor_exhibitor_already_scanned), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private class SponsorClickListener implements ExpandableListView.OnChildClickListener
    {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id)
        {
            boolean result = false;

            // Child rows are Sponsor objects; a null child leaves result false, which reports the
            // click as not handled.
            Sponsor sponsor = (Sponsor) adapter.getChild(groupPosition, childPosition);

            if (sponsor != null)
            {
                // Opens the sponsor's detail screen by its id, and result becomes true to mark the
                // click as handled.
                startActivity(EventSponsorActivity.getIntent(getActivity(), sponsor.getSponsorId()));

                result = true;
            }

            return result;
        }
    }
}

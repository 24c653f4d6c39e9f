/*
 * Shows the current event's sponsors, grouped by category, in an expandable list that the sponsor
 * presenter fills through updateData. When the event has QR scanning on, a floating button opens
 * the QR scanner, and onActivityResult records the scanned sponsor or exhibitor through
 * FireBaseManager. onCreateView reads the page and creates the presenter. onViewCreated then wires
 * the views and applies any banner margin set earlier. Data is only requested in onResume while
 * HCApplication.isFromSponsor is true, and the presenter is released in onPause.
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
import com.selnovo.adapters.EventSponsorsAdapter;
import com.selnovo.dialogs.QRScanInstructionDialog;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.Sponsor;
import com.selnovo.models.db.SponsorCategory;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.SponsorPresenter;
import com.selnovo.presenters.interfaces.ISponsorsPresenter;
import com.selnovo.qrscanner.QRCaptureActivity;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.views.ISponsorsFragmentView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventAllSponsorsFragment extends Fragment implements View.OnClickListener, EventMainActivity.SearchActionCallback, ISponsorsFragmentView {

    private static final String TAG = "EventSponsorsFragment";
    private EventSponsorsAdapter adapter;
    private ExpandableListView listView;
    private Page page;
    private FloatingActionButton fabScan;

    private ISponsorsPresenter presenter;
    private String eventColor;
    /**
     * Holds a banner flag that may arrive before the view exists; onViewCreated applies it once
     * listView is available.
     */
    private boolean isBanner;

    /**
     * Request code that ties the scanner activity result back to this fragment in
     * onActivityResult.
     */
    private static final int RC_BARCODE_CAPTURE = 106;

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        page = (Page) getArguments().getSerializable("page");
        presenter = new SponsorPresenter(this);
        return inflater.inflate(R.layout.event_sponsors_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        // Called after initViews, because setMarginForBanner returns early while listView is still
        // null.
        setMarginForBanner(isBanner);
        initListeners();
        init();
    }

    private void initViews(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.list_view);
        fabScan = (FloatingActionButton) view.findViewById(R.id.fab_scan);
    }

    private void initListeners() {
        listView.setOnChildClickListener(new SponsorClickListener());
        fabScan.setOnClickListener(this);
    }

    public static EventAllSponsorsFragment newInstance(Page page) {
        final EventAllSponsorsFragment fragment = new EventAllSponsorsFragment();
        fragment.page = page;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    private void init() {
        adapter = new EventSponsorsAdapter(getActivity());
        listView.setAdapter(adapter);
        // With no current event, the adapter stays empty of event settings, the instruction dialog
        // is skipped and updateUI is not called.
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            eventColor = AppSingleton.getInstance().getCurrentEvent().getColourScheme();
            AuthPreferences preferences = new AuthPreferences(getContext());
            if (AppSingleton.getInstance().getCurrentEvent().isQr_scanning()) {
                // The instruction dialog needs a non-empty event colour because Color.parseColor
                // would fail on an empty string. The preference is cleared before showing, so the
                // dialog appears at most once per stored preference.
                if (preferences.getShowInstruction() && eventColor != null && !eventColor.isEmpty()) {
                    preferences.setShowInstruction(false);
                    QRScanInstructionDialog scanDialog = new QRScanInstructionDialog(getActivity(), AppSingleton.getInstance().getCurrentEvent(), Color.parseColor(eventColor));
                    scanDialog.show();
                }
            }
            updateUI();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.fab_scan:
                Intent intent = new Intent(getContext(), QRCaptureActivity.class);
                // These extras configure the scanner: autofocus on, flash off, and not started
                // from the scavenger flow.
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                intent.putExtra("FromScavenger", false);
                startActivityForResult(intent, RC_BARCODE_CAPTURE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is loaded only while the shared isFromSponsor flag is set; otherwise resuming
        // leaves the list as it was.
        if (HCApplication.isFromSponsor) {
            presenter.getData();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.release();
    }

    @Override
    public void updateData(final Map<SponsorCategory, List<Sponsor>> data) {
        // Null data or a detached fragment is dropped; the adapter update is posted to the UI
        // thread.
        if (data != null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateData(data);
                }
            });
        }
    }

    @Override
    public Page getPage() {
        return page;
    }

    @Override
    public void updateUI() {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Called only from init after a null check on the current event; it shows and
                // tints the scan button when QR scanning is on and hides it otherwise.
                if (AppSingleton.getInstance().getCurrentEvent().isQr_scanning()) {
                    fabScan.setVisibility(View.VISIBLE);
                    if (eventColor != null && !eventColor.isEmpty()) {
                        fabScan.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(eventColor)));
                    }
                } else {
                    fabScan.setVisibility(View.GONE);
                }
            }
        });
    }

    private class SponsorClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            boolean flag = false;
            // Returns true to consume the click only when the adapter yields a sponsor, then opens
            // that sponsor's screen by id.
            Sponsor sp = (Sponsor) adapter.getChild(groupPosition, childPosition);
            if (sp != null) {
                startActivity(EventSponsorActivity.getIntent(getActivity(), sp.getSponsorId()));
                flag = true;
            }
            return flag;
        }
    }

    public void setMarginForBanner(Boolean isBanner) {
        this.isBanner = isBanner;
        if (listView == null)
            return;
        // Bottom padding of 110 raw pixels keeps the last rows clear of the banner; false resets
        // the padding to zero.
        if (isBanner)
            listView.setPadding(0, 0, 0, 110);
        else listView.setPadding(0, 0, 0, 0);

    }

    @Override
    public void showProgressDialog() {
        if (isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    HCDialogsHelper.showProgressDialog(getActivity(), HCApplication.mApplicationContext.getString(R.string.loading_content));
                }
            });
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (isAdded()) {
            // The dismissal is delayed 500 ms after the request.
            UIThread.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HCDialogsHelper.dismissProgressDialog();
                }
            }, 500);
        }
    }

    @Override
    public void updateDataBySearch(String searchTxt) {
        if (searchTxt != null) {
            presenter.searchData(searchTxt);
        }
    }

    /**
     * The scanner returns a "Barcode" extra whose displayValue is parsed as JSON. A non-empty
     * exhibitor_id means an exhibitor scan. Otherwise a non-empty sponsor_id is used; optString
     * yields "" for a missing key, and a code with neither is ignored. Bad JSON is only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    String qrData = barcode.displayValue;
                    Log.d(TAG, "onActivityResult: " + qrData);
                    if (qrData != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(qrData);
                            String exhibitor_id = jsonObject.optString("exhibitor_id");
                            String sponser_id = jsonObject.optString("sponsor_id");
                            // Falls back to the user id stored in AuthPreferences when the profile
                            // has none.
                            String userId = AppSingleton.getInstance().getProfile().getUserId();

                            if (userId == null)
                                userId = new AuthPreferences(getContext()).getUserId();

                            // A sponsor is recorded only when exhibitor_id is empty and sponsor_id
                            // is not; when both are present, the exhibitor branch wins.
                            if ((exhibitor_id.isEmpty() || exhibitor_id == null) && !sponser_id.isEmpty()) {
                                // If the cached sponsor id list is null or already holds the id,
                                // the already-scanned toast is shown and nothing is written.
                                if (HCApplication.mySponsorIds != null && !HCApplication.mySponsorIds.contains(sponser_id))
                                    FireBaseManager.getInstance().SponserScanned(userId, sponser_id, new FireBaseManager.OnCompletionListener() {
                                        @Override
                                        public void onComplete() {
                                            Log.e(TAG, "onComplete: ");
                                            // The callbacks use the application context, so the
                                            // toast does not need the fragment to still be
                                            // attached when the write completes.
                                            Toast.makeText(HCApplication.mApplicationContext, HCApplication.mApplicationContext.getString(R.string.sponsor_exhibitor_scanned_successfully), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(String errorCode, String error) {
                                            Log.e(TAG, "onError: " + error);
                                            Toast.makeText(HCApplication.mApplicationContext, HCApplication.mApplicationContext.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                else
                                    Toast.makeText(getActivity(), getString(R.string.sponsor_exhibitor_already_scanned), Toast.LENGTH_SHORT).show();
                            } else if (!exhibitor_id.isEmpty()) {
                                // Mirrors the sponsor branch: an exhibitor is written only when
                                // the cached exhibitor id list exists and lacks the id; otherwise
                                // the already-scanned toast appears.
                                if (HCApplication.myExhibitorIds != null && !HCApplication.myExhibitorIds.contains(exhibitor_id))
                                    FireBaseManager.getInstance().ExhibitorScanned(userId, exhibitor_id, new FireBaseManager.OnCompletionListener() {
                                        @Override
                                        public void onComplete() {
                                            Log.e(TAG, "onComplete: ");
                                            Toast.makeText(HCApplication.mApplicationContext, HCApplication.mApplicationContext.getString(R.string.sponsor_exhibitor_scanned_successfully), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(String errorCode, String error) {
                                            Log.e(TAG, "onError: " + error);
                                            Toast.makeText(HCApplication.mApplicationContext, HCApplication.mApplicationContext.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                else
                                    Toast.makeText(getActivity(), getString(R.string.sponsor_exhibitor_already_scanned), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // Scanned text that is not a JSON object ends up here and produces no
                            // toast.
                            e.printStackTrace();

                        }

                    }
                } else {
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

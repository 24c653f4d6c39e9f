/*
 * Shows the current event's exhibitors in a list and lets the user record an exhibitor or sponsor
 * visit by scanning a QR code. An ExhibitorsPresenter, created with this fragment as its view,
 * loads or searches data and calls back into updateData, updateUI and the progress dialog methods,
 * which post their work to the UI thread. onViewCreated wires the views in a fixed order. Data is
 * requested on each resume unless HCApplication.isFromSponsor is set, and the presenter is
 * released on pause. The scan button starts QRCaptureActivity, and its result is parsed as JSON
 * and reported to FireBaseManager as an exhibitor or sponsor scan.
 */
package com.selnovo.fragments.events.Exhibitor;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.events.EventExhibitorProfileActivity;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.adapters.EventExhibitorAdapter;
import com.selnovo.dialogs.QRScanInstructionDialog;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Exhibitor;
import com.selnovo.models.db.Page;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.ExhibitorsPresenter;
import com.selnovo.presenters.interfaces.IExhibitorsPresenter;
import com.selnovo.qrscanner.QRCaptureActivity;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.views.IExhibitorsFragmentView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventExhibitorsFragment extends Fragment implements View.OnClickListener,
        EventMainActivity.SearchActionCallback, IExhibitorsFragmentView {
    /**
     * Request code that links the scan started in onClick to the branch in onActivityResult;
     * results with any other code go to the superclass.
     */
    private static final int RC_BARCODE_CAPTURE = 105;
    /**
     * Created in onCreateView, so onResume, onPause and updateDataBySearch need the view to have
     * been created first.
     */
    private IExhibitorsPresenter presenter;

    private ListView listView;
    private EventExhibitorAdapter adapter;
    private FloatingActionButton fabScan;
    /**
     * Colour scheme of the current event, read once in init and reused by updateUI to tint the
     * scan button; it stays null when no event is set.
     */
    private String eventColor;
    private Page page;
    /**
     * Last value given to setMarginForBanner, kept so that a call made before the list exists is
     * applied in onViewCreated.
     */
    private boolean isBanner;

    private final static String TAG = "EventExhibitorsFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needs the arguments bundle that newInstance sets; without it getArguments returns null
        // and this throws. Reading the page here restores it when the system recreates the
        // fragment through its empty constructor.
        page = (Page) getArguments().getSerializable("page");
        presenter = new ExhibitorsPresenter(this);

        // With a null root, the layout_ attributes of the layout's root element are not applied
        // against the container.
        return inflater.inflate(R.layout.event_exhibitors_frag, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Views must be found before the padding and listeners touch them, and init needs listView
        // for the adapter and fabScan for updateUI.
        initViews(view);
        setMarginForBanner(isBanner);
        initListeners();
        init();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * All Views and Layouts.
     */
    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.list_view);
        fabScan = view.findViewById(R.id.fab_scan);
    }

    /**
     * All Listeners.
     */
    private void initListeners() {
        listView.setOnItemClickListener(new ExhibitorClickListener());
        fabScan.setOnClickListener(this);
    }

    /**
     * Sets up the adapter and the QR scan button.
     */
    private void init() {
        adapter = new EventExhibitorAdapter(getActivity());
        listView.setAdapter(adapter);

        // With no current event, neither the dialog nor updateUI runs, and the scan button keeps
        // the visibility set in the layout.
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            eventColor = AppSingleton.getInstance()
                    .getCurrentEvent().getColourScheme();
            AuthPreferences preferences = new AuthPreferences(getContext());
            // The instruction dialog shows at most once, because the preference is cleared before
            // it opens. It is skipped while the colour scheme is empty. A non-empty colour scheme
            // must be a string Color.parseColor accepts, such as "#RRGGBB", or parsing throws.
            if (AppSingleton.getInstance().getCurrentEvent().isQr_scanning() &&
                    eventColor != null && !eventColor.isEmpty() &&
                    (preferences.getShowInstruction())) {
                preferences.setShowInstruction(false);
                QRScanInstructionDialog dialog = new QRScanInstructionDialog(getActivity(),
                        AppSingleton.getInstance().getCurrentEvent(), Color.parseColor(eventColor) );
                dialog.show();
            }

            // updateUI reads the current event again when its runnable runs, so it is only called
            // behind this null check.
            updateUI();
        }
    }

    /**
     * Construction.
     */
    public static EventExhibitorsFragment newInstance(Page page) {
        // The page is kept in a field and in the arguments, and is returned through getPage.
        EventExhibitorsFragment fragment = new EventExhibitorsFragment();
        fragment.page = page;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Update data used by presenter.
     *
     * @param data
     */
    @Override
    public void updateData(final List<Exhibitor> data) {
        // A null list is ignored and the adapter keeps its rows; otherwise the adapter change is
        // posted, so callers on any thread reach it through the UI thread.
        if (data != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateData(data);
                }
            });
        }
    }

    /**
     * The Boolean is unboxed into isBanner, so a null argument throws. When the list exists, true
     * gives it 110 pixels of bottom padding (setPadding takes pixels, not dp) and false sets the
     * padding back to 0.
     */
    public void setMarginForBanner(Boolean isFromSponsor) {
        isBanner = isFromSponsor;
        if (listView == null) {
            return;
        }
        if (isFromSponsor){
            listView.setPadding(0,0,0,110);
        }else{
            listView.setPadding(0,0,0,0);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // While HCApplication.isFromSponsor is true no fetch runs, and the list keeps whatever it
        // showed before.
        if (!HCApplication.isFromSponsor) {
            presenter.getData();
        }
        Log.e(TAG, "onResume: " + HCApplication.isFromSponsor);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with getData in onResume, so data is fetched again every time this screen
        // resumes.
        presenter.release();
    }

    /**
     * Listeners of this fragment.
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_scan:
                Intent intent = new Intent(getContext(), QRCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                intent.putExtra("FromScavenger", false);
                // Starting the scan from the fragment, not the activity, sends the result to this
                // fragment's onActivityResult.
                startActivityForResult(intent, RC_BARCODE_CAPTURE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The scanner must return a Barcode under the "Barcode" key; its displayValue
                    // is the decoded text.
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    String qrData = barcode.displayValue;
                    Log.d(TAG, "onActivityResult: " + qrData);

                    if (qrData != null) {
                        try {
                            // The text must be a JSON object, e.g. {"exhibitor_id":"42"}; anything
                            // else throws JSONException, which is only printed, so the user sees
                            // no message.
                            JSONObject jsonObject = new JSONObject(qrData);
                            // optString returns "" for a missing key, so both ids are non-null
                            // strings; a code with neither key, such as {}, matches no branch and
                            // nothing is shown.
                            String exhibitorId = jsonObject.optString("exhibitor_id");
                            String sponsorId = jsonObject.optString("sponsor_id");
                            // getProfile must not return null; a null user id falls back to the
                            // one saved in AuthPreferences.
                            String userID = AppSingleton.getInstance().getProfile().getUserId();
                            if (userID == null) {
                                userID = new AuthPreferences(getContext()).getUserId();
                            }
                            // If both ids are present, the exhibitor id wins. A code with no
                            // exhibitor_id is handled as a sponsor code when it has a sponsor_id.
                            if (!exhibitorId.isEmpty() && exhibitorId!=null) {
                                // The scan is sent only when HCApplication.myExhibitorIds is
                                // loaded and lacks this id; a known id or a null list shows the
                                // already-scanned toast instead.
                                if (HCApplication.myExhibitorIds != null && !HCApplication.myExhibitorIds.contains(exhibitorId)) {
                                    FireBaseManager.getInstance().ExhibitorScanned(userID, exhibitorId, new FireBaseManager.OnCompletionListener() {
                                        @Override
                                        public void onComplete() {
                                            Log.e(TAG, "onComplete: ");
                                            // The success toast appears only on completion. Errors
                                            // are logged and the user is told.
                                            if (isAdded())
                                                Toast.makeText(getActivity(), getString(R.string.sponsor_exhibitor_scanned_successfully), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(String title, String message) {
                                            Log.e(TAG, "onError: " + message);
                                            // isAdded is checked because the callback can arrive
                                            // after the fragment is detached, when getString would
                                            // throw.
                                            if (isAdded())
                                                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }else {
                                    Toast.makeText(getActivity(), getString(R.string.sponsor_exhibitor_already_scanned), Toast.LENGTH_SHORT).show();
                                }
                            } else if (!sponsorId.isEmpty()) {
                                // Sponsor ids follow the same rule against
                                // HCApplication.mySponsorIds.
                                if (HCApplication.mySponsorIds != null && !HCApplication.mySponsorIds.contains(sponsorId)){
                                    FireBaseManager.getInstance().SponserScanned(userID, sponsorId, new FireBaseManager.OnCompletionListener() {
                                        @Override
                                        public void onComplete() {
                                            Log.e(TAG, "onComplete: ");
                                            if (isAdded())
                                                Toast.makeText(getActivity(), getString(R.string.sponsor_exhibitor_scanned_successfully), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(String title, String message) {
                                            Log.e(TAG, "onError: " + message);
                                            if (isAdded())
                                                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }else {
                                    Toast.makeText(getActivity(), getString(R.string.sponsor_exhibitor_already_scanned), Toast.LENGTH_SHORT).show();

                                }
                            }
                        } catch (JSONException e) {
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

    @Override
    public Page getPage() {
        return page;
    }

    /**
     * OnClick listener of list view.
     */
    private class ExhibitorClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // A null item starts nothing; otherwise the exhibitor's profile opens by its id.
            Exhibitor exhibitor = (Exhibitor) adapterView.getItemAtPosition(position);
            if (exhibitor != null) {
                startActivity(EventExhibitorProfileActivity.getIntent(getActivity(), exhibitor.getId()));
            }
        }
    }

    @Override
    public void updateUI() {

        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {

                // This runs later on the UI thread, and the current event must still be non-null
                // then. The button is shown only for events with QR scanning, and it is tinted
                // only when eventColor is non-empty.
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

    @Override
    public void updateDataBySearch(String temp) {
        // A null query is dropped; any other string, even an empty one, goes to the presenter.
        if (temp != null) {
            presenter.searchData(temp);
        }
    }

    @Override
    public void showProgressDialog() {
        // isAdded is checked when the method is called; the posted runnable does not check it
        // again.
        if (isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    HCDialogsHelper.showProgressDialog(getActivity(), getString(R.string.loading_content));
                }
            });
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (isAdded()) {
            // Dismissal runs 500 ms later, so a show followed at once by a dismiss leaves the
            // dialog up for about half a second.
            UIThread.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HCDialogsHelper.dismissProgressDialog();
                }
            }, 500);
        }
    }
}

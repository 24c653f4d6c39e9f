/*
 * Shows a list of exhibitors supplied by a MyExhibitorsPresenter and lets the user record an
 * exhibitor or sponsor scan from a QR code. The presenter, built with this fragment as its view,
 * answers getData and searchData by calling updateData and the progress dialog methods, which post
 * their work to the UI thread. onViewCreated finds the views, applies the banner padding, sets the
 * listeners and then init, which attaches the adapter and styles the scan button from the current
 * event. A scan result is parsed as JSON and sent to FireBaseManager as an exhibitor or a sponsor
 * scan unless the id is already known.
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
import com.selnovo.adapters.EventMyExhibitorAdapter;
import com.selnovo.dialogs.QRScanInstructionDialog;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Exhibitor;
import com.selnovo.models.db.Page;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.impl.MyExhibitorsPresenter;
import com.selnovo.presenters.interfaces.IMyExhibitorPresenter;
import com.selnovo.qrscanner.QRCaptureActivity;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.views.IMyExhibitorsFragmentView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMyExhibitorFragment extends Fragment implements View.OnClickListener ,
        EventMainActivity.SearchActionCallback, IMyExhibitorsFragmentView {

    /**
     * Request code matched in onActivityResult; results with any other code go to the superclass.
     */
    private static final int RC_BARCODE_CAPTURE = 112;
    private static final String TAG ="EventMyExhibitorFragmen";
    /**
     * Built in onCreateView with this fragment as its view; onResume, onPause and
     * updateDataBySearch use it, so none of them may run before the view is created.
     */
    private IMyExhibitorPresenter presenter;

    private ListView listView;
    private EventMyExhibitorAdapter adapter;
    private Page page;
    private FloatingActionButton fabScan;
    /**
     * Read from the current event in init and reused by updateUI; null when no event is set.
     */
    private String eventColor;
    /**
     * Last value passed to setMarginForBanner, applied again in onViewCreated in case the call
     * came before the list existed.
     */
    private boolean isBanner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needs the arguments bundle from newInstance; reading the page here restores it after the
        // system recreates the fragment through its empty constructor.
        page = (Page) getArguments().getSerializable("page");
        presenter = new MyExhibitorsPresenter(this);

        return inflater.inflate(R.layout.event_exhibitors_frag, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views come first, then the padding and listeners that touch them, then init, whose
        // adapter and updateUI need listView and fabScan.
        initViews(view);
        setMarginForBanner(isBanner);
        initListeners();
        init();
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.list_view);
        fabScan = view.findViewById(R.id.fab_scan);
    }

    private void initListeners() {
        listView.setOnItemClickListener(new ExhibitorClickListener());
        fabScan.setOnClickListener(this);

    }

    /**
     * Construction.
     */
    public static EventMyExhibitorFragment newInstance(Page page) {
        EventMyExhibitorFragment fragment = new EventMyExhibitorFragment();
        // The page is stored in a field and in the arguments, and is exposed through getPage.
        fragment.page = page;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up the adapter and the QR scan button.
     */
    private void init() {

        adapter = new EventMyExhibitorAdapter(getActivity());
        listView.setAdapter(adapter);


        // With no current event, neither the dialog nor updateUI runs, and fabScan keeps the
        // visibility set in the layout.
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            eventColor = AppSingleton.getInstance()
                    .getCurrentEvent().getColourScheme();


            AuthPreferences preferences = new AuthPreferences(getContext());
            // The preference is cleared before showing, so the dialog appears at most once. It is
            // shown only when a colour scheme is set.
            if (AppSingleton.getInstance().getCurrentEvent().isQr_scanning() &&
                    (preferences.getShowInstruction()) && eventColor != null && !eventColor.isEmpty()) {
                preferences.setShowInstruction(false);
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse; a
                // value such as "#FF0000" is accepted.
                QRScanInstructionDialog dialog = new QRScanInstructionDialog(getActivity(),
                        AppSingleton.getInstance().getCurrentEvent(), Color.parseColor(eventColor));
                dialog.show();
            }

            // updateUI reads the current event again when its runnable runs, so it is only called
            // behind this null check.
            updateUI();
        }
    }
    /**
     * The Boolean is unboxed on assignment, so null throws. When the list exists, true sets 110
     * pixels of bottom padding (setPadding takes pixels) and false sets it back to 0.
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

    /**
     * Listeners of this fragment.
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_scan:
                // Scanner options are autofocus on, flash off and FromScavenger false. Starting it
                // from the fragment sends the result back to this fragment.
                Intent intent = new Intent(getContext(), QRCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                intent.putExtra("FromScavenger", false);
                startActivityForResult(intent, RC_BARCODE_CAPTURE);
                break;
        }
    }

    @Override
    public void updateUI() {

        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {

                // This runs later on the UI thread and needs the current event to be non-null
                // then. The button is visible only for QR-scanning events and is tinted only with
                // a non-empty eventColor; otherwise it keeps its default tint.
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
        // Null queries are ignored; an empty string still reaches the presenter.
        if (temp != null) {
            presenter.searchData(temp);
        }
    }

    @Override
    public void updateData(final List<Exhibitor> data) {
        // Results are dropped when the list is null or the fragment is no longer added; otherwise
        // the adapter is updated on the UI thread.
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
        // Null until newInstance or onCreateView has set it.
        return this.page;
    }

    @Override
    public void showProgressDialog() {
        // isAdded is checked at call time; the posted runnable does not check it again.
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
            // Dismissal is delayed 500 ms, so a show and a dismiss posted together leave the
            // dialog up for about half a second.
            UIThread.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HCDialogsHelper.dismissProgressDialog();
                }
            }, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is requested on every resume unless HCApplication.isFromSponsor is true, in which
        // case the list keeps its previous rows.
        if (!HCApplication.isFromSponsor) {
            presenter.getData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releases the presenter on every pause; the next onResume asks it for data again.
        presenter.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_BARCODE_CAPTURE) {
            // Only RESULT_OK with a non-null intent is processed; a cancelled scan does nothing.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The scanner must return a Barcode under the "Barcode" key; its displayValue
                    // is parsed as a JSON object, e.g. {"sponsor_id":"7"}.
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    String qrData = barcode.displayValue;
                    Log.d(TAG, "onActivityResult: "+ qrData);
                    if(qrData != null) {
                        try {
                            // Text that is not a JSON object throws JSONException, which is only
                            // printed, so the user gets no message.
                            JSONObject jsonObject = new JSONObject(qrData);
                            // optString returns "" for a missing key, so both ids are non-null;
                            // with neither key, as in {}, no branch runs.
                            String exhibitorId = jsonObject.optString("exhibitor_id");
                            String sponsorId = jsonObject.optString("sponsor_id");
                            // getProfile must not return null; a null user id falls back to the
                            // one saved in AuthPreferences.
                            String userID = AppSingleton.getInstance().getProfile().getUserId();
                            if (userID == null) {
                                userID = new AuthPreferences(getContext()).getUserId();
                            }
                            // The exhibitor id takes priority. Codes without it take the sponsor
                            // path when they carry a sponsor id.
                            if (!exhibitorId.isEmpty() && exhibitorId!=null) {
                                // The scan is sent only when HCApplication.myExhibitorIds is
                                // loaded and lacks this id; a null list also leads to the
                                // already-scanned toast.
                                if (HCApplication.myExhibitorIds != null && !HCApplication.myExhibitorIds.contains(exhibitorId)) {
                                    FireBaseManager.getInstance().ExhibitorScanned(userID, exhibitorId, new FireBaseManager.OnCompletionListener() {
                                        @Override
                                        public void onComplete() {
                                            Log.e(TAG, "onComplete: ");
                                            // Success and failure each show a toast.
                                            if (!isAdded()) return;
                                            Toast.makeText(getActivity(), getString(R.string.sponsor_exhibitor_scanned_successfully), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(String title, String message) {
                                            Log.e(TAG, "onError: " + message);
                                            // Returning when detached avoids getString, which
                                            // throws on a fragment that is not attached to an
                                            // activity.
                                            if (!isAdded()) return;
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
                                            if (!isAdded()) return;
                                            Toast.makeText(getActivity(), getString(R.string.sponsor_exhibitor_scanned_successfully), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(String title, String message) {
                                            Log.e(TAG, "onError: " + message);
                                            if (!isAdded()) return;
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


    /**
     * OnClick listener of list view.
     */
    private class ExhibitorClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // There is no null check here, so the adapter must return an Exhibitor for every
            // position; the profile opens by its id.
            Exhibitor exhibitor = (Exhibitor) adapterView.getItemAtPosition(position);
            startActivity(EventExhibitorProfileActivity.getIntent(getActivity(), exhibitor.getId()));

        }
    }

}

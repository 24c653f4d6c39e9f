/*
 * Shows a scavenger-hunt page as a hidden phrase of letter cells on up to four rows of 13, which
 * the user fills in by scanning QR codes. On resume the presenter loads the page's hunt and calls
 * back updateUI. updateUI syncs per-page progress in EventPreferences, lays the phrase out through
 * setPhrase and replays letters saved earlier. A scan comes back through onActivityResult, is
 * checked against the loaded hunt, and its letter map goes to setCellPosition. That method fills
 * cells, lowers the remaining-code count, saves the revealed letters and, when none remain, shows
 * the completed state and reports completion. The cell indexes in cellViews, built by setPhrase,
 * are the shared index space that both scanned and stored letter keys point into.
 */
package com.selnovo.fragments.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.ScavengerHunt;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.preferences.EventPreferences;
import com.selnovo.presenters.impl.EventScavengerItemPresenter;
import com.selnovo.presenters.interfaces.IEventScavengertemPresenter;
import com.selnovo.qrscanner.QRCaptureActivity;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventFragment;
import com.selnovo.views.IEventScavengerItemView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the page fragment for the event screen and as the view the presenter drives: the
 * presenter calls updateUI and the progress-dialog methods.
 */
public class EventScavengerFragment extends Fragment implements IEventFragment, IEventScavengerItemView {



    private ImageView ivIcon;
    private TextView tvInfo;
    /**
     * Shows the remaining-code count. It is shown, hidden and coloured together with tvQrRemain
     * and the scan button.
     */
    private TextView tvRemainQrcode;
    private TextView tvQrRemain;
    private LinearLayout llScanQRCode;

    private IEventMainControllerListener callback;
    private EventPreferences eventPreferences;


    private static final String TAG = "EventScavengerFragment";
    /**
     * Request code passed to the scanner activity. onActivityResult only handles results carrying
     * this code.
     */
    private static final int RC_BARCODE_CAPTURE = 512;

    private Page page;
    /**
     * Hunt item from the latest updateUI call. It stays null until then, and a scan arriving while
     * it is null is rejected as an invalid code.
     */
    public ScavengerHunt scavengerHuntItem;
    /**
     * The app, event and hunt ids from the presenter are kept here so onActivityResult can check a
     * scan against them.
     */
    private String scavengerAppId;
    private String scavengerEventId;
    private String eventName;
    private String scvengerHuntId;
    /**
     * Colour parsed in applyColorScheme and used as the fill of revealed cells. It is zero until
     * applyColorScheme runs.
     */
    private int colorScheme;
    private LinearLayout llLine1;
    private LinearLayout llLine2;
    private LinearLayout llLine3;
    private LinearLayout llLine4;
    /**
     * Filled in initViews from the row's children in order. setPhrase walks all 13 slots of every
     * row, so each row layout must supply 13 TextView children.
     */
    TextView[] line1Cells = new TextView[13];
    /**
     * Flat list of the visible cells of all rows, with null entries at word starts and row ends. A
     * letter key's number is an index into this list.
     */
    ArrayList<TextView> cellViews = new ArrayList<>();

    TextView[] line2Cells = new TextView[13];
    TextView[] line3Cells = new TextView[13];
    TextView[] line4Cells = new TextView[13];
    private int widthOfCell = 0;
    /**
     * Recomputed for each row in setPhrase, because each row subtracts its own word indents from
     * the screen width.
     */
    private int singleWidth = 0;
    /**
     * Extra left margin, in pixels, before each word after the first in a row. setPhrase also
     * subtracts it from the row width once per such word.
     */
    int wordIndent = 20;

    private IEventScavengertemPresenter presenter;
    /**
     * Set while stored letters are replayed, so setCellPosition neither lowers the count nor shows
     * the already-scanned toast. It is reset after every setCellPosition call that gets a non-null
     * map.
     */
    private boolean fromStored = false;

    /**
     * Created through newInstance, which supplies page and callback and puts page in the
     * arguments. An instance made any other way has no page, so onResume loads nothing.
     */
    public EventScavengerFragment(){
        presenter = new EventScavengerItemPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Page is read back from the arguments because a recreated fragment only keeps its
        // arguments. Fields set by newInstance would be lost.
        page = (Page) getArguments().getSerializable("page");
        return inflater.inflate(R.layout.event_scavenger_activity, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);

        // Read once here. onActivityResult rejects any scan whose event id differs from this name.
        eventName = FireBaseManager.getInstance().getPathManager().getCurrentEventName();
        eventPreferences = new EventPreferences(getContext());
    }

    /**
     * Caches the views and copies each row's children, in layout order, into that row's cell
     * array.
     */
    private void initViews(View rootView){
        ivIcon = (ImageView)rootView.findViewById(R.id.iv_icon);
        tvInfo = (TextView)rootView.findViewById(R.id.tv_info);
        tvQrRemain = (TextView)rootView.findViewById(R.id.tv_qr_remain);
        tvRemainQrcode = (TextView)rootView.findViewById(R.id.tv_remain_qrcode);
        llScanQRCode = (LinearLayout)rootView.findViewById(R.id.ll_scan_qr);

        llLine1 = (LinearLayout)rootView.findViewById(R.id.ll_line1);
        for(int i=0; i< llLine1.getChildCount(); i++){
            line1Cells[i] = (TextView)llLine1.getChildAt(i);
        }

        llLine2 = (LinearLayout)rootView.findViewById(R.id.ll_line2);
        for(int i=0; i< llLine2.getChildCount(); i++){
            line2Cells[i] = (TextView)llLine2.getChildAt(i);
        }

        llLine3 = (LinearLayout)rootView.findViewById(R.id.ll_line3);
        for(int i=0; i< llLine3.getChildCount(); i++){
            line3Cells[i] = (TextView)llLine3.getChildAt(i);
        }

        llLine4 = (LinearLayout)rootView.findViewById(R.id.ll_line4);
        for(int i=0; i< llLine4.getChildCount(); i++){
            line4Cells[i] = (TextView)llLine4.getChildAt(i);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a page, nothing is requested and the cells stay as inflated.
        if (page != null) {
            presenter.getData(page.getId());
        }
    }

    @Override
    public void onPause() {
        presenter.release();      //turnoff liseting data
        super.onPause();
    }

    public static EventScavengerFragment newInstance(IEventMainControllerListener callback, Page page) {
        EventScavengerFragment instance = new EventScavengerFragment();
        // Page is set both on the field and in the arguments, while callback only goes on the
        // field.
        instance.page = page;
        instance.callback = callback;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        instance.setArguments(args);
        return instance;
    }


    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.scavenger_hunt);
    }

    /**
     * Touches views, so it needs onViewCreated to have run first. It is also where the scan button
     * gets its click listener, so the button opens no scanner until this runs.
     */
    @Override
    public void applyColorScheme(String hexColor) {
        // Kept for setCellPosition, which paints revealed cells in this colour.
        colorScheme = CommonUtils.parseColor(hexColor);
        DoubleBounce doubleBounce = new DoubleBounce();
        doubleBounce.setBounds(0, 0, 100, 100);
        doubleBounce.setColor(CommonUtils.parseColor(hexColor));


        llScanQRCode.setBackgroundColor(CommonUtils.parseColor(hexColor));
        llScanQRCode.setOnClickListener(new ScanQRCodeClick());

        tvRemainQrcode.setTextColor(CommonUtils.parseColor(hexColor));
        tvQrRemain.setTextColor(CommonUtils.parseColor(hexColor));
        ivIcon.setColorFilter(CommonUtils.parseColor(hexColor));
        
    }


    @Override
    public void updateUI(final ScavengerHunt scavengerHuntItem, final String appId, final String scavengerHuntId, final String eventId) {

        // The work is posted to the UI thread because it changes views.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {

                scavengerAppId = appId;
                scavengerEventId = eventId;
                scvengerHuntId = scavengerHuntId;
                EventScavengerFragment.this.scavengerHuntItem = scavengerHuntItem;
                // The ids are stored before this check, but an item for another page, or one
                // without instructional text, changes nothing on screen.
                if (!EventScavengerFragment.this.scavengerHuntItem.getPage_id().equals(page.getId()) || EventScavengerFragment.this.scavengerHuntItem.getInstructional_text() == null) {
                    return;
                }

                // The saved unique id, phrase and hunt id are compared with the new item in that
                // order, and the first mismatch clears the page's saved preferences so progress
                // from a different hunt is not reused. Only when nothing mismatches are the
                // current ids, phrase and total written back. After a clear they are written on
                // the next matching update.
                if (eventPreferences.getUniqueId(scavengerHuntItem.getPage_id()) != null
                        && !eventPreferences.getUniqueId(scavengerHuntItem.getPage_id()).equals(scavengerHuntItem.getUnique_id())) {
                    eventPreferences.clearPreferences(scavengerHuntItem.getPage_id());
                    Log.e(TAG, "run: different UniqueId clear pref" );
                } else if (eventPreferences.getScvangerItemPhrase(scavengerHuntItem.getPage_id()) != null
                        && !eventPreferences.getScvangerItemPhrase(scavengerHuntItem.getPage_id()).equals(scavengerHuntItem.getPhrase())) {
                    eventPreferences.clearPreferences(scavengerHuntItem.getPage_id());
                    Log.e(TAG, "run: different phrase clear pref" );
                } else if (eventPreferences.getScvangerItemId(scavengerHuntItem.getPage_id()) != null
                        && !eventPreferences.getScvangerItemId(scavengerHuntItem.getPage_id()).equals(scavengerHuntItem.getScavengerId())) {
                    eventPreferences.clearPreferences(scavengerHuntItem.getPage_id());
                    Log.e(TAG, "run: different scavid clear pref" );
                } else {
                    eventPreferences.setUniqueId(scavengerHuntItem.getPage_id(), scavengerHuntItem.getUnique_id());
                    eventPreferences.setScvangerItemId(scavengerHuntItem.getPage_id(), EventScavengerFragment.this.scavengerHuntItem.getScavengerId());
                    eventPreferences.setScvangerItemPhrase(scavengerHuntItem.getPage_id(), EventScavengerFragment.this.scavengerHuntItem.getPhrase());
                    eventPreferences.setTotalQrcode(scavengerHuntItem.getPage_id(), String.valueOf(EventScavengerFragment.this.scavengerHuntItem.getNumber_of_codes()));
                }

                Log.i(TAG, "updateUI: info" + scavengerHuntItem.getInstructional_text());
                EventScavengerFragment.this.tvInfo.setText("" + scavengerHuntItem.getInstructional_text());
                if (scavengerHuntItem.getPhrase() != null) {
                    // setPhrase only appends to cellViews, so the list is emptied first to keep
                    // indexes starting at zero.
                    cellViews.clear();
                    setPhrase ( scavengerHuntItem.getPhrase());
                    llScanQRCode.setVisibility(View.VISIBLE);
                    tvRemainQrcode.setVisibility(View.VISIBLE);
                    tvQrRemain.setVisibility(View.VISIBLE);
                } else {
                    llScanQRCode.setVisibility(View.GONE);
                    tvRemainQrcode.setVisibility(View.GONE);
                    tvQrRemain.setVisibility(View.GONE);
                    Toast.makeText(getContext(), getString(R.string.no_event_found), Toast.LENGTH_SHORT).show();
                }
                // Seeds the remaining count from number_of_codes only when it is zero and the hunt
                // is not marked finished. For example, a fresh hunt with 5 codes shows 5, while a
                // finished hunt stays at 0.
                if (eventPreferences.getNumCode(scavengerHuntItem.getPage_id()) == 0 && !eventPreferences.getEventFinish(scavengerHuntItem.getPage_id())) {
                    eventPreferences.setNumCode(scavengerHuntItem.getPage_id(), scavengerHuntItem.getNumber_of_codes());
                }
                tvRemainQrcode.setText(" " + eventPreferences.getNumCode(scavengerHuntItem.getPage_id()));

                // Saved letters are replayed through setCellPosition with fromStored set. The
                // saved keys are plain indexes such as "7", which parse as is because they contain
                // no underscore.
                if (eventPreferences.getQRCode(scavengerHuntItem.getPage_id()) != null) {
                    fromStored = true;
                    Type type = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    HashMap<String, String> valueMap = new Gson().fromJson(eventPreferences.getQRCode(scavengerHuntItem.getPage_id()), type);
                    setCellPosition(valueMap);
                }
            }
        });

    }

    /**
     * Lays whole words onto rows without space cells. A word moves to the next row when its length
     * plus the row's used cells would exceed 13, and words that still do not fit on the fourth row
     * are dropped. For example, "HELLO BIG WORLD" puts all 15 letters on row one as 5+3+5=13, with
     * break indexes 5 and 8 marking where BIG and WORLD start.
     */
    private void setPhrase(String scPrase) {
        String[] phraseWords;
        String phrase = scPrase;
        phraseWords = phrase.split(" ");
        ArrayList breakIndexes1  = new ArrayList();
        ArrayList breakIndexes2  = new ArrayList();
        ArrayList breakIndexes3  = new ArrayList();
        ArrayList breakIndexes4  = new ArrayList();

        int[] cellIndexes = new int[4];
        for (int i = 0; i < 4; i++) {
            cellIndexes[i] = 0;
        }
        int index = 0;

        // Wrap words into up to four lines of 13 cells, remembering where each new word starts
        for (int i = 0; i < phraseWords.length; i++) {
            if ((phraseWords[i].length() + cellIndexes[index] ) > 13) {
                if (index == 3) {
                    break;
                }
                index++;
            }
            if(cellIndexes[index] !=0){
                if(index ==0)
                breakIndexes1.add(cellIndexes[index]);
                else if(index ==1)
                breakIndexes2.add(cellIndexes[index]);
                else if(index ==2)
                breakIndexes3.add(cellIndexes[index]);
                else if(index ==3)
                breakIndexes4.add(cellIndexes[index]);
            }
            cellIndexes[index] = cellIndexes[index] + phraseWords[i].length();
        }

        // Only the first cellIndexes[r] cells of each row stay visible. The rest are GONE, so
        // cellViews skips them.
        for(int i=0; i<line1Cells.length; i++){
            if(i < cellIndexes[0]) {
                line1Cells[i].setVisibility(View.VISIBLE);
            } else {
                line1Cells[i].setVisibility(View.GONE);
            }
        }

        for(int i=0; i< line2Cells.length; i++) {
            if (i < cellIndexes[1]) {
                line2Cells[i].setVisibility(View.VISIBLE);
            } else {
                line2Cells[i].setVisibility(View.GONE);
            }
        }

        for(int i=0; i<line3Cells.length; i++){
            if(i < cellIndexes[2]) {
                line3Cells[i].setVisibility(View.VISIBLE);
            } else {
                line3Cells[i].setVisibility(View.GONE);
            }
        }

        for(int i=0; i< line4Cells.length; i++) {
            if (i < cellIndexes[3]) {
                line4Cells[i].setVisibility(View.VISIBLE);
            } else {
                line4Cells[i].setVisibility(View.GONE);
            }
        }

        // Without an activity, widthPixels stays 0. In that case the sizing block below is skipped
        // and cellViews stays empty, so later letter indexes find no cell and are only logged.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        if(getActivity()!=null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        }
        int screenWidth = displaymetrics.widthPixels;

        // cellViews gets a null entry for every word break and line end, matching the scanned cell indexes
        if(screenWidth > 0){
            // Square cells share the width left after a fixed 112 pixels and this row's word
            // indents. For example, a 1080-pixel screen with two breaks gives (1080-112-40)/13 =
            // 71.
            singleWidth =( screenWidth - 112 - (breakIndexes1.size()*wordIndent) ) / 13;

            for(int i=0; i<llLine1.getChildCount(); i++){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line1Cells[i].getLayoutParams();
                params.width = singleWidth;
                params.height = singleWidth;
                // The int index is boxed, so contains matches the boxed break positions. A null
                // goes in just before the cell that starts a word, giving each word gap its own
                // index.
                if(breakIndexes1.contains(i)) {
                    cellViews.add(null);
                    params.setMargins(wordIndent + 3, 2, 3, 2);
                } else {
                    params.setMargins(3, 2, 3, 2);
                }
                line1Cells[i].setLayoutParams(params);
                // Every cell is reset to a blank text and the initial background, so letters from
                // an earlier layout are cleared.
                line1Cells[i].setBackground(getActivity().getResources().getDrawable(R.drawable.init_bg_cell));
                line1Cells[i].setText(" ");
                if(line1Cells[i].getVisibility() == View.VISIBLE) {
                    cellViews.add(line1Cells[i]);
                }
            }
            // A null closes each of the first three rows. For "HELLO BIG WORLD" this gives indexes
            // 0-4 HELLO, 5 null, 6-8 BIG, 9 null, 10-14 WORLD, 15 null, then 16 and 17 for the
            // empty rows two and three. Indexes depend only on the word breaks, not on screen
            // width.
            cellViews.add(null);

            singleWidth =( screenWidth - 112 - (breakIndexes2.size()*wordIndent) ) / 13;
            for(int i=0; i<llLine2.getChildCount(); i++){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line2Cells[i].getLayoutParams();
                params.width = singleWidth;
                params.height = singleWidth;
                if(breakIndexes2.contains(i)) {
                    cellViews.add(null);
                    params.setMargins(wordIndent + 3, 2, 3, 2);
                } else {
                    params.setMargins(3, 2, 3, 2);
                }
                line2Cells[i].setLayoutParams(params);
                line2Cells[i].setBackground(getActivity().getResources().getDrawable(R.drawable.init_bg_cell));
                line2Cells[i].setText(" ");
                if(line2Cells[i].getVisibility() == View.VISIBLE) {
                    cellViews.add(line2Cells[i]);
                }
            }
            cellViews.add(null);
            singleWidth =( screenWidth - 112 - (breakIndexes3.size()*wordIndent) ) / 13;
            for(int i=0; i<llLine3.getChildCount(); i++){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line3Cells[i].getLayoutParams();
                params.width = singleWidth;
                params.height = singleWidth;
                if(breakIndexes3.contains(i)) {
                    cellViews.add(null);
                    params.setMargins(wordIndent + 3, 2, 3, 2);
                } else {
                    params.setMargins(3, 2, 3, 2);
                }
                line3Cells[i].setLayoutParams(params);
                line3Cells[i].setBackground(getActivity().getResources().getDrawable(R.drawable.init_bg_cell));
                line3Cells[i].setText(" ");
                if(line3Cells[i].getVisibility() == View.VISIBLE) {
                    cellViews.add(line3Cells[i]);
                }
            }
            cellViews.add(null);
            singleWidth =( screenWidth - 112 - (breakIndexes4.size()*wordIndent) ) / 13;
            for(int i=0; i<llLine4.getChildCount(); i++){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line4Cells[i].getLayoutParams();
                params.width = singleWidth;
                params.height = singleWidth;
                if(breakIndexes4.contains(i)) {
                    cellViews.add(null);
                    params.setMargins(wordIndent + 3, 2, 3, 2);
                } else {
                    params.setMargins(3, 2, 3, 2);
                }
                line4Cells[i].setLayoutParams(params);
                line4Cells[i].setBackground(getActivity().getResources().getDrawable(R.drawable.init_bg_cell));
                line4Cells[i].setText(" ");
                if(line4Cells[i].getVisibility() == View.VISIBLE) {
                    cellViews.add(line4Cells[i]);
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_BARCODE_CAPTURE) {


            if (resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    String resultStr = barcode.displayValue;
                    Log.d(TAG, "onActivityResult: "+resultStr);

                    if(resultStr != null){
                        try {
                            // The scanned text must be JSON with unique_id and code_id. A missing
                            // key or non-JSON text throws JSONException, which is only printed, so
                            // such codes show no message.
                            JSONObject jsonObject = new JSONObject(resultStr);
                            String uniqueId = jsonObject.getString("unique_id");
                            String codeId = jsonObject.getString("code_id");
                            // A scan counts only if its unique_id matches the loaded hunt item's
                            // unique id.
                            if(scavengerHuntItem==null || scavengerHuntItem.getUnique_id() == null
                                    || uniqueId == null || !scavengerHuntItem.getUnique_id().equals(uniqueId)){
                                Toast.makeText(getActivity(),getString(R.string.invalid_code), Toast.LENGTH_SHORT).show();
                            } else {
                                // The presenter-supplied ids must also match: the app id must
                                // equal the fixed app id string, the event id the current event
                                // name, and the hunt id the loaded item's scavenger id.
                                if(scavengerAppId == null || scavengerEventId == null
                                        || scvengerHuntId == null
                                        || !scavengerAppId.equals("APP_ID_PLACEHOLDER")
                                        || !scavengerEventId.equals(eventName)
                                        || !scvengerHuntId.equals(scavengerHuntItem.getScavengerId())){
                                    Toast.makeText(getActivity(),getString(R.string.invalid_code), Toast.LENGTH_SHORT).show();
                                } else {
                                    // code_id selects this code's cell-to-letter map from the
                                    // hunt's letters. If the lookup yields null, setCellPosition
                                    // does nothing.
                                    if(scavengerHuntItem.getLetters() != null && codeId != null && !codeId.isEmpty()) {
                                        HashMap<String, String> valueMap = (HashMap)scavengerHuntItem.getLetters().get(codeId);
                                        setCellPosition(valueMap);
                                    }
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
        }  else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each key's number is the text after its first underscore, or the whole key when there is
     * none. Blank letters and keys pointing at null separators are skipped. A bad number or an
     * out-of-range index throws, and that one key is logged while the rest continue. A cell that
     * still shows " " when filled marks the scan as bringing a new letter.
     */
    private void setCellPosition(HashMap<String, String> values) {
        if(values != null) {
            Object key;
            boolean isWinned = false;
            Iterator<String> keys = values.keySet().iterator();
            while(keys.hasNext()) {
                key = keys.next();
                String alphabetStr = values.get(key);
                try {
                    int index = Integer.parseInt(((String) key).substring(((String) key).indexOf("_") + 1));
                    if(!alphabetStr.equalsIgnoreCase(" ")) {

                        if(cellViews.get(index) != null) {
                            if(cellViews.get(index).getText().equals(" ")) {
                                isWinned = true;
                            }

                            // Revealed letters are shown in upper case on a rounded background in
                            // the scheme colour.
                            cellViews.get(index).setText(alphabetStr.toUpperCase());
                            GradientDrawable gd = new GradientDrawable();
                            gd.setCornerRadius(13f);
                            gd.setColor(colorScheme);
                            cellViews.get(index).setBackground(gd);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "setCellPosition: " + e.getMessage());
                }
            }
            // Only live scans change progress. If new letters appeared, the count drops by one and
            // the whole grid is saved, for example 3 becomes 2. If none appeared, the code was
            // already used. Replays from storage do neither.
            if(isWinned && !fromStored) {
                eventPreferences.setNumCode(scavengerHuntItem.getPage_id(), eventPreferences.getNumCode(scavengerHuntItem.getPage_id()) - 1);
                storeJson();
            } else if(!isWinned && !fromStored) {
                Toast.makeText(getContext(), getString(R.string.code_already_scanned), Toast.LENGTH_SHORT).show();
            }
            // Reset here so the next call, which would be a live scan, is counted again.
            fromStored = false;
            checkWinnerLayout();
        }
    }

    /**
     * Saves every filled cell as index to letter, replacing the previous snapshot. The saved
     * indexes stay valid only for the same phrase, which updateUI enforces by clearing progress
     * when the phrase changes.
     */
    private void storeJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            for(int i=0; i< cellViews.size(); i++) {
                if(cellViews.get(i) != null && !cellViews.get(i).getText().toString().equals(" ")) {

                    Log.d(TAG, "storeJson: "+i+" : "+cellViews.get(i).getText().toString());
                    jsonObject.put(""+i, cellViews.get(i).getText().toString());
                }
            }
            eventPreferences.setQRCode(scavengerHuntItem.getPage_id(), jsonObject.toString());
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkWinnerLayout() {
        // Returns early once the activity is gone, because the rest updates views and reads
        // preferences through getActivity.
        if(getActivity() == null || getActivity().isDestroyed())
            return;
        // A non-zero count only refreshes the label and keeps the hunt unfinished. At zero the
        // scan controls are hidden, the trophy and completed text are shown, and the page is
        // marked finished.
        if(eventPreferences.getNumCode(scavengerHuntItem.getPage_id()) != 0 ){
            tvRemainQrcode.setText(" "+eventPreferences.getNumCode(scavengerHuntItem.getPage_id()));
            eventPreferences.setEventFinish(scavengerHuntItem.getPage_id(), false);
        } else {
            tvRemainQrcode.setVisibility(View.GONE);
            llScanQRCode.setVisibility(View.GONE);
            tvQrRemain.setVisibility(View.GONE);
            ivIcon.setImageResource(R.drawable.ic_trophy);
            tvInfo.setText(HCApplication.mApplicationContext.getString(R.string.scavengerhunt_completed));

            eventPreferences.setEventFinish(scavengerHuntItem.getPage_id(), true);

            // The user id comes from the profile singleton, falling back to AuthPreferences when
            // it is null or empty.
            String userId = AppSingleton.getInstance().getProfile().getUserId();
            if(userId==null || userId.isEmpty()) {
                AuthPreferences authPreferences = new AuthPreferences(getActivity());
                userId = authPreferences.getUserId();
            }
            // Reports completion with a UTC timestamp. The listener only logs the outcome, so the
            // screen does not depend on it.
            presenter.completedScavengerHunt(scavengerHuntItem.getScavengerId(), userId, formatUtcDate(new Date(System.currentTimeMillis()))
                    , new FireBaseManager.OnCompletionListener() {
                        @Override
                        public void onComplete() {
                            Log.e(TAG, "onComplete: Success");
                        }

                        @Override
                        public void onError(String errorId, String errorMessage) {
                            Log.e(TAG, "onError: error " + errorMessage);
                        }
                    });
        }
    }


    @Override
    public void showProgressDialog() {
        // isAdded is checked before posting, because the dialog needs the hosting activity.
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
            // Dismissal waits 500 ms after the request before closing the dialog.
            UIThread.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HCDialogsHelper.dismissProgressDialog();
                }
            },500);
        }
    }

    private class ScanQRCodeClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startScanQRcode();
        }
    }

    /**
     * Starts the scanner for a result under RC_BARCODE_CAPTURE, so the answer is routed to
     * onActivityResult.
     */
    private void startScanQRcode(){

        Intent intent = new Intent(getActivity(), QRCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("FromScavenger", true);
        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

    /**
     * Formats the date in UTC as "yyyy-MM-dd HH:mm:ss". Parsing that text and formatting it again
     * with the same formatter gives the same string. The result is null only if that parse throws.
     */
    String formatUtcDate(Date date){
        String formattedDate = null;
        try{
            SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String tempFormattedDate = simpleDateFormat.format(date);
            formattedDate = simpleDateFormat.format(simpleDateFormat.parse(tempFormattedDate));
        }catch (ParseException e){
            e.printStackTrace();
        }
        return formattedDate;
    }

}

/*
 * Shows one Event in a dialog tinted with the event's own colour scheme and lets the user confirm
 * adding it. The constructor parses that colour and prepares date and time formats, and onCreate
 * then binds the views, wires the listeners and fills in title, icon, venue and period. Confirming
 * swaps the content for a progress bar and hands the event to OnAddEventActionCallback. The close
 * icon and a tap on the surrounding box dismiss the dialog.
 */
package com.selnovo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.models.db.Event;
import com.selnovo.utils.CommonUtils;

import java.text.SimpleDateFormat;

public class AddingEventDialog extends Dialog {
    private View mainBox;
    private View dialogBox;
    private LinearLayout dateTimebox;
    private LinearLayout locationbox;
    private TextView eventDate;
    private TextView eventTime;
    private Button addEventButton;
    private TextView eventAddress;
    private TextView eventSubAddress;
    private Event event;
    /**
     * Parsed once in the constructor from the event's colour scheme, then reused for the title,
     * button, icon tints, progress bar and status bar.
     */
    private int eventColor;
    private OnAddEventActionCallback callback;
    private ImageView imgShadow;
    private TextView title;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    public ImageView ivClose;
    public RelativeLayout rlContent;
    public ProgressBar progressBar;
    public ImageView ivEvent;
    public ImageView ivEventDate;
    public ImageView ivLocation;

    public AddingEventDialog(Context context, Event event, int primaryColor, OnAddEventActionCallback callback) {
        super(context, R.style.AlertDialogTheme);
        this.event = event;
        this.callback = callback;
        this.eventColor = CommonUtils.parseColor(event.getColourScheme());
        // Gives 24-hour times such as 14:05 for the time row, and a day with a short month such as
        // 07 Mar for the date row. The month text follows the default locale.
        timeFormat = new SimpleDateFormat("HH:mm");
        dateFormat = new SimpleDateFormat("dd MMM");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById finds nothing until then;
        // the listeners and init both depend on the views it binds.
        setContentView(R.layout.adding_event_dialog);
        initViews();
        initListeners();

        init();
    }

    private void initViews() {
        dialogBox = findViewById(R.id.dialog_box);
        mainBox = findViewById(R.id.main_box);
        title = (TextView) findViewById(R.id.title);
        dateTimebox = (LinearLayout) findViewById(R.id.date_time_box);
        locationbox = (LinearLayout) findViewById(R.id.location_box);
        eventDate = (TextView) findViewById(R.id.date_of_event);
        eventTime = (TextView) findViewById(R.id.time_of_event);
        addEventButton = (Button) findViewById(R.id.add_event);
        eventAddress = (TextView) findViewById(R.id.event_address);
        eventSubAddress = (TextView) findViewById(R.id.event_sub_address);
        imgShadow = (ImageView) findViewById(R.id.imgShadow);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        ivEvent = (ImageView) findViewById(R.id.ivEvent);
        ivEventDate = (ImageView) findViewById(R.id.ivEventDate);
        ivLocation = (ImageView) findViewById(R.id.ivLocation);
    }

    private void initListeners() {
        addEventButton.setOnClickListener(new AddEventClickListener());
        mainBox.setOnClickListener(new OutTapClickListener());
        dialogBox.setOnClickListener(new DialogClickListener());

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddingEventDialog.this.dismiss();
            }
        });
    }

    /**
     * setStatusBarColor exists only from API 21. The system-bar-backgrounds flag is needed for the
     * colour to be drawn, and translucent status is cleared because it would override that colour.
     */
    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(eventColor);
        }
    }

    private void init() {


        // A non-empty small icon URL is loaded through the shared image loader. A null or empty
        // one falls back to the rounded shape tinted with the event colour.
        if (event.getAppIconSmall() != null && !event.getAppIconSmall().isEmpty()) {
            HCApplication.getImageLoader().displayImage(event.getAppIconSmall(), ivEvent, HCApplication.getDisplayEventImageOptionsRounded());
        } else {
            Drawable roundCornerBg = HCApplication.mApplicationContext.getResources().getDrawable(R.drawable.round_corner_bg);
            roundCornerBg.setColorFilter(CommonUtils.parseColor(event.getColourScheme()), PorterDuff.Mode.SRC_ATOP);
            ivEvent.setImageDrawable(roundCornerBg);
        }
        title.setTextColor(eventColor);
        // SRC_ATOP paints the event colour only over the shape's opaque pixels, so the button
        // keeps its rounded corners.
        Drawable roundCornerBg = HCApplication.mApplicationContext.getResources().getDrawable(R.drawable.round_corner_bg);
        roundCornerBg.setColorFilter(eventColor, PorterDuff.Mode.SRC_ATOP);
        addEventButton.setBackground(roundCornerBg);

        // Tint lists on images and progress bars exist only from API 21, so older devices keep the
        // layout's default colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivEventDate.setImageTintList(CommonUtils.getColorStateList(eventColor));
            ivLocation.setImageTintList(CommonUtils.getColorStateList(eventColor));
            progressBar.setIndeterminateTintList(CommonUtils.getColorStateList(eventColor));
        }
        setStatusBarColor();
        title.setText(event.getTitle());
        // Only the first comma splits the venue. For example, "Hall A, Main St 5, Town" gives the
        // address "Hall A" and the trimmed sub-address "Main St 5, Town". With no comma the whole
        // venue is the address and the sub-address row is hidden.
        if (event.getVenue() != null && !event.getVenue().isEmpty()) {
            locationbox.setVisibility(View.VISIBLE);
            if (event.getVenue().contains(",")) {
                eventAddress.setText(event.getVenue().substring(0, event.getVenue().indexOf(",")));
                eventSubAddress.setText(event.getVenue().substring(event.getVenue().indexOf(",") + 1, event.getVenue().length()).trim());
            } else {
                eventAddress.setText(event.getVenue());
                eventSubAddress.setVisibility(View.GONE);
            }
        } else {
            locationbox.setVisibility(View.GONE);
        }
        // Both rows use the same start and end times; only the format and the last flag differ.
        eventDate.setText(CommonUtils.getEventPeriod(dateFormat, event.getStartTimeInMilliseconds(), event.getEndTimeInMilliseconds(), true));
        eventTime.setText(CommonUtils.getEventPeriod(timeFormat, event.getStartTimeInMilliseconds(), event.getEndTimeInMilliseconds(), false));
    }

    /**
     * Tapping the area around the dialog box closes the dialog, like an outside touch.
     */
    private class OutTapClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AddingEventDialog.this.dismiss();
        }
    }

    /**
     * Registering a listener, even an empty one, makes the box clickable, so a tap on it is
     * consumed here and not passed on to an enclosing view's listener.
     */
    private class DialogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * The dialog is not dismissed here: content and close icon stay hidden behind the progress bar
     * until the callback's owner acts. With no callback the dialog is left in that state.
     */
    private class AddEventClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            progressBar.setVisibility(View.VISIBLE);
            rlContent.setVisibility(View.GONE);
            ivClose.setVisibility(View.GONE);
            if (callback != null) {
                callback.onAdded(event);
            }
        }
    }

    /**
     * Receives the same Event instance the dialog was built with.
     */
    public interface OnAddEventActionCallback {
        void onAdded(Event event);
    }
}

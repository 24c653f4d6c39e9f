/*
 * Shows a timed progress ring that counts from 0 to 100 percent and then dismisses itself,
 * coloured by the given hex scheme. onCreate inflates the layout, binds views and runs init, which
 * sets the title, status bar, ring colour and box colour, then starts a worker thread. The worker
 * posts each value through the handler to update the ring and percent text, sleeping 50 ms per
 * step, so 101 steps take about five seconds. The count depends only on time, not on any work
 * being done.
 */
package com.selnovo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.ui.progress.CircleProgressBar;
import com.selnovo.utils.CommonUtils;

/**
 * Dialog with dynamic displaying of progress in a process of add new event
 */
public class ProgressAddingEventDialog extends Dialog {
    private TextView titleTxt;
    private TextView currentProgressTxt;
    private CircleProgressBar progressBar;
    private View box;
    private String colorScheme;
    /**
     * Incremented by the worker thread and read by the runnables posted to the handler.
     */
    private int currentProgress = 0;
    /**
     * new Handler() binds to the Looper of the thread that constructs the dialog, which is where
     * the progress updates run; that thread needs a Looper.
     */
    private Handler handler = new Handler();
    private String title;

    /**
     * Without a title, the layout's default title text stays.
     */
    public ProgressAddingEventDialog(Context context, String colorScheme) {
        super(context, R.style.AlertDialogTheme);
        this.colorScheme = colorScheme;
    }

    /**
     * Constructs a dialog
     *
     * @param context     instance of {@link Context}
     * @param colorScheme to apply
     * @param title       of dialog to show
     */
    public ProgressAddingEventDialog(Context context, String colorScheme, String title) {
        super(context, R.style.AlertDialogTheme);
        this.colorScheme = colorScheme;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_adding_event_dialog);
        // A transparent window background lets the box's shaped background show instead of the
        // theme's frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        initViews();
        init();
    }

    private void initViews() {
        titleTxt = (TextView) findViewById(R.id.title);
        currentProgressTxt = (TextView) findViewById(R.id.current_progress);
        box = findViewById(R.id.box);
        progressBar = (CircleProgressBar) findViewById(R.id.circle_progress);
    }

    private void setStatusBarColor(String color) {
        int colorInt = CommonUtils.parseColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(CommonUtils.getStatusBarColor(colorInt));
        }
    }

    private void init() {
        // A null title leaves the layout's text unchanged.
        if (title != null) {
            titleTxt.setText(title);
        }

        // The same scheme string is parsed for the status bar, the ring colour and the box
        // background.
        setStatusBarColor(colorScheme);
        progressBar.setProgressColor(CommonUtils.parseColor(colorScheme));

        //convert a hex format for color to int
        int colorInt = CommonUtils.parseColor(colorScheme);

        //the box background is expected to be a GradientDrawable
        GradientDrawable drawable = (GradientDrawable) box.getBackground();

        // A box without a background is skipped; setColor changes the drawable in place before it
        // is set back.
        if (drawable != null) {
            drawable.setColor(colorInt);
            box.setBackground(drawable);
        }

        //counting the progress from 0 to 100 on a background thread, then dismissing the dialog
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The bound is inclusive, so values 0 to 100 are shown, 101 iterations at 50 ms
                // each, about 5.05 seconds.
                while (currentProgress <= 100) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(currentProgress);
                            // Formats the value with a space before the sign, e.g. 42 becomes "42
                            // %".
                            currentProgressTxt.setText(Integer.toString(currentProgress) + " %");
                        }
                    });
                    try {
                        // sleep to slow down the progress
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // An interruption only prints the trace; the loop keeps counting.
                        e.printStackTrace();
                    }
                    currentProgress++;
                }
                // Called from the worker thread; Dialog.dismiss posts the dismissal to the
                // dialog's own thread when called off it.
                dismiss();
            }
        }).start();
    }
}

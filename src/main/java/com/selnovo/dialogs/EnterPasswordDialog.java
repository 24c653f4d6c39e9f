/*
 * Asks for an event password in a dialog tinted with a given colour scheme. The typed text goes to
 * OnDialogActionCallback when the keyboard's Done action fires, or the user can ask the server to
 * send the password instead. That request runs requestEventPassword through HCApplication's
 * executor, hiding the form and close icon behind a progress bar. postResult then restores them on
 * the UI thread and shows the outcome in an ErrorDialog.
 */
package com.selnovo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.listeners.OnDialogActionCallback;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.net.responses.BaseResponse;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.AsteriskPasswordTransformationMethod;
import com.selnovo.ui.HcEdittext;
import com.selnovo.utils.CommonUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class EnterPasswordDialog extends Dialog {
    private OnDialogActionCallback callback;
    private ImageView ivClose;
    private ImageView ivPassword;
    private ProgressBar progressBar;
    private LinearLayout llPassword;
    private TextView requestPassword;

    private RelativeLayout mainView;
    private HcEdittext password;
    private TextView title;
    /**
     * This may be null; init then skips all colouring and only masks the password field.
     */
    private String colorScheme;
    private Context context;
    private static final String TAG = "EnterPasswordDialog";

    public EnterPasswordDialog(Context context, String colorScheme) {
        super(context, R.style.AlertDialogTheme);
        this.context = context;
        this.colorScheme = colorScheme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode shrinks the window when the keyboard opens, so the layout can keep the
        // password field in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.dialog_event_password);


        initViews();
        initListeners();
        init();
    }

    /**
     * Unlike the other dialogs' bars, this uses the parsed primary colour directly, without
     * deriving a status bar shade from it.
     */
    private void setStatusBarColor() {
        int primaryColor = CommonUtils.parseColor(colorScheme);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(primaryColor);
        }
    }

    private void init() {

        if (colorScheme != null) {

            setStatusBarColor();
            int primaryColor = CommonUtils.parseColor(colorScheme);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Tint lists exist only from API 21; the title and password text colours below
                // apply on every version.
                ivPassword.setImageTintList(CommonUtils.getColorStateList(colorScheme));
                progressBar.setIndeterminateTintList(CommonUtils.getColorStateList(colorScheme));
            }
            title.setTextColor(primaryColor);
            password.setTextColor(primaryColor);
        }
        // Masking applies whether or not a colour scheme was given.
        password.setTransformationMethod(new AsteriskPasswordTransformationMethod());
    }

    private void initListeners() {
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action passes on the trimmed text, so "  abc " arrives as "abc".
                // Returning false keeps the editor's default handling of the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    callback.onNextAction(password.getText().toString().trim());
                }
                return false;
            }
        });

        requestPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form and close icon stay hidden until postResult brings them back, so the
                // user can neither submit nor close during the request.
                llPassword.setVisibility(View.GONE);
                ivClose.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                HCApplication.addTaskToExecutor(new requestEventPassword());
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnterPasswordDialog.this.dismiss();
            }
        });
    }

    private void initViews() {
        mainView = (RelativeLayout) findViewById(R.id.main_box);
        password = (HcEdittext) findViewById(R.id.dial_et);
        requestPassword = (TextView) findViewById(R.id.request_password);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        llPassword = (LinearLayout) findViewById(R.id.llPassword);
        title = (TextView) findViewById(R.id.title);
        ivPassword = (ImageView) findViewById(R.id.ivPassword);

    }

    public OnDialogActionCallback getCallback() {
        return callback;
    }

    public void setCallback(OnDialogActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Uses the blocking execute(), so it has to run off the main thread; every outcome reaches the
     * UI only through postResult.
     */
    public class requestEventPassword implements Runnable {
        @Override
        public void run() {
            NetworkManager networkManager = new NetworkManager();
            Log.d(TAG, "run() returned: userid " + AppSingleton.getInstance().getProfile().getUserId());
            Log.d(TAG, "run() returned: appid " + AppSingleton.getInstance().getEventName());

            // The current profile's user id and the event name from AppSingleton identify whose
            // password is requested.
            Call<BaseResponse> requestPassword = networkManager.requestEventPassword(AppSingleton.getInstance().getProfile().getUserId(), AppSingleton.getInstance().getEventName());


            try {
                Response<BaseResponse> response = requestPassword.execute();
                // Success needs a response with a body whose status string is exactly "200". Any
                // other response, including one with a null body, shows the request error.
                if (response != null && response.body() != null && response.body().getStatus().equals("200")) {
                    postResult(R.string.alret, R.string.request_password_alert);
                    Log.e(TAG, "run: " + response);

                } else {
                    postResult(R.string.error, R.string.request_password_error);
                }
            } catch (IOException e) {
                // A network failure shows the same error as a rejected request.
                e.printStackTrace();
                postResult(R.string.error, R.string.request_password_error);
            }
        }

        /** Shows the password form again and the given title and message in an ErrorDialog. */
        private void postResult(final int title, final int message) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The form comes back before the message appears, so the user can type the
                    // password once the ErrorDialog is closed.
                    progressBar.setVisibility(View.GONE);
                    llPassword.setVisibility(View.VISIBLE);
                    ivClose.setVisibility(View.VISIBLE);
                    final ErrorDialog errorDialog = new ErrorDialog(context, context.getString(title), context.getString(message));
                    // The dialog can only be closed with its OK button, not by back press or an
                    // outside tap.
                    errorDialog.setCancelable(false);
                    errorDialog.setCanceledOnTouchOutside(false);
                    errorDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDialog.dismiss();
                        }
                    });
                    errorDialog.show();
                }
            });
        }
    }
}

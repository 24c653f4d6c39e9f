/*
 * Loads one info booth by the id in the launching intent and shows it, with the presenter doing
 * the loading. onCreate only reads the id, onResume asks the presenter for data, and onPause
 * releases it. The presenter answers through the view methods setData, showPdfFile and
 * applyColourScheme. Each of these posts its work to UIThread and checks isDestroyed first, so a
 * late answer after the screen is gone does nothing. Links in the description get
 * DocumentLinkSpan, whose PDF branch starts a download that returns through showPdfFile.
 */
package com.selnovo.activities.events;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.activities.viewers.PDFViewerActivity;
import com.selnovo.models.db.InfoBooth;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.presenters.impl.EventInfoBoothDetailsPresenter;
import com.selnovo.presenters.interfaces.IEventInfoBoothDetailsPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventInfoBoothDetailsView;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Details of one info booth: icon, title and HTML description. Links to PDF files in the
 * description are downloaded into the document cache and opened in the PDF viewer; other links
 * open in the browser.
 */
public class EventInfoDetailsActivity extends AppBaseActivity implements IEventInfoBoothDetailsView {

    /**
     * Extra key written by the static getIntent and read in onCreate; both must keep using the
     * same constant.
     */
    private static final String INFO_BOOTH_ID = "INFO_BOOTH_ID";

    /**
     * Built when the activity is constructed and kept for its whole life; it is released in
     * onPause and asked for data again in each onResume.
     */
    private IEventInfoBoothDetailsPresenter presenter = new EventInfoBoothDetailsPresenter(this);
    private Toolbar toolbar;
    private ImageView icon;
    private TextView title;
    private TextView description;
    private ProgressBar progressBar;
    private String infoBoothId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_info_details);
        initViews();
        initToolbar();
        // Null when the activity is started without the extra; onResume then loads nothing and the
        // views keep their layout defaults.
        infoBoothId = getIntent().getStringExtra(INFO_BOOTH_ID);
        CommonUtils.setCrashData(getApplicationContext(), AppSingleton.getInstance().getEventName(), infoBoothId, null);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        icon = (ImageView) findViewById(R.id.iv_icon);
        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Without LinkMovementMethod, taps on the description's ClickableSpans never reach
        // DocumentLinkSpan.onClick.
        description.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The toolbar serves as action bar only when the window has none of its own.
     */
    private void initToolbar() {
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // Set in both branches, so the title reaches whichever action bar is in use.
        setTitle(getString(R.string.info_booth));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is requested on every resume, not only once, so returning from the PDF viewer or
        // browser loads it again.
        if (infoBoothId != null) {
            presenter.getData(infoBoothId);
        }
    }

    @Override
    protected void onPause() {
        // Released before super.onPause, the counterpart of getData in onResume.
        presenter.release();
        super.onPause();
    }

    /**
     * Static helper that overloads the inherited getIntent(); it is the way to build an intent
     * carrying the extra that onCreate reads.
     */
    public static Intent getIntent(Context context, String infoBoothId) {
        Intent intent = new Intent(context, EventInfoDetailsActivity.class);
        intent.putExtra(INFO_BOOTH_ID, infoBoothId);
        return intent;
    }

    @Override
    public void setData(final InfoBooth data) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A null booth leaves whatever the views already show.
                if (isDestroyed() || data == null) {
                    return;
                }
                title.setText(data.getTitle());
                if (data.getDescription() != null) {
                    // Html.fromHtml turns anchors into URLSpans, which withDocumentLinks then
                    // swaps for DocumentLinkSpans.
                    description.setText(withDocumentLinks(Html.fromHtml(data.getDescription())));
                } else {
                    description.setText("");
                }
                // An empty icon string is treated like null and hides the icon view.
                if (data.getIcon() != null && !data.getIcon().isEmpty()) {
                    icon.setVisibility(View.VISIBLE);
                    HCApplication.getImageLoader().displayImage(data.getIcon(), icon,
                            HCApplication.getDisplayImageOption());
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Replaces the links of the description by ones that route PDF files to the document cache.
     */
    private CharSequence withDocumentLinks(Spanned html) {
        // The builder copies text and spans into an editable form, so spans can be removed and
        // added.
        SpannableStringBuilder text = new SpannableStringBuilder(html);
        // getSpans returns an array taken before the loop, so removing spans inside the loop does
        // not change what is iterated.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            // The new span keeps the old range and flags, so the same characters stay clickable; a
            // null URL gives a span whose click does nothing.
            text.setSpan(new DocumentLinkSpan(span.getURL()), start, end, flags);
        }
        return text;
    }

    @Override
    public void showPdfFile(final String filePath) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                // Hides the progress bar that DocumentLinkSpan showed; a null path means no local
                // file came back, and a toast is shown instead.
                progressBar.setVisibility(View.GONE);
                if (filePath != null) {
                    startActivity(PDFViewerActivity.getIntent(EventInfoDetailsActivity.this, filePath));
                } else {
                    Toast.makeText(EventInfoDetailsActivity.this, R.string.something_went_wrong,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void applyColourScheme(final String colour) {
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Status bar colouring needs API 21 (Lollipop); older devices get only the toolbar
                // colour.
                int color = CommonUtils.parseColor(colour);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    // setStatusBarColor has an effect only with this flag set and the translucent
                    // status flag cleared.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(CommonUtils.getStatusBarColor(color));
                }
                toolbar.setBackgroundColor(color);
            }
        });
    }

    @Override
    public Context getContext() {
        // Hands the presenter the application context rather than the activity.
        return getApplicationContext();
    }

    @Override
    public void notifyPollQuestionsOfView(HashMap<String, PollQuestion> question) {
        // The three poll callbacks pass their maps unchanged to the inherited notify methods.
        notifyPollQuestions(question);
    }

    @Override
    public void notifyPollAnswersOfView(HashMap<String, PollAnswer> answers) {
        notifyPollAnswers(answers);
    }

    @Override
    public void notifyPollVotesOfView(ConcurrentHashMap<String, PollVote> votes) {
        notifyPollVotes(votes);
    }

    private class DocumentLinkSpan extends ClickableSpan {
        private String url;

        DocumentLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            if (url == null) {
                return;
            }
            // Lower-casing makes ".PDF" match too; only URLs that end in ".pdf" qualify, so
            // "a.pdf?x=1" opens in the browser.
            if (url.toLowerCase().endsWith(".pdf")) {
                // The presenter downloads the file (or takes it from the cache) and calls
                // showPdfFile with its local path.
                progressBar.setVisibility(View.VISIBLE);
                presenter.downloadDocument(url);
            } else {
                try {
                    // startActivity throws when no app handles the URI; the catch only prints it,
                    // so the tap then has no visible effect.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

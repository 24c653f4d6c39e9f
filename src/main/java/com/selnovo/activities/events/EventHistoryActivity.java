/*
 * Shows a loyalty-points history list filled by an EventHistoryPresenter. The presenter is built
 * at field initialisation with this activity as its view; onResume asks it for data and onPause
 * releases it. It calls back applyColorScheme with a colour string and updateData with the
 * TaskParent list, which is bound to the list on the UI thread.
 */
package com.selnovo.activities.events;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selnovo.R;
import com.selnovo.adapters.LoyaltyHistoryAdapter;
import com.selnovo.models.db.TaskParent;
import com.selnovo.presenters.impl.EventHistoryPresenter;
import com.selnovo.presenters.interfaces.IEventHistoryPresenter;
import com.selnovo.threading.UIThread;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventHistoryView;

import java.util.List;

public class EventHistoryActivity extends AppCompatActivity implements IEventHistoryView {

    Toolbar toolbar;
    RecyclerView historyList;
    LoyaltyHistoryAdapter historyAdapter;
    /**
     * Created with this activity before onCreate runs; its data is first requested from onResume,
     * after the views are bound.
     */
    IEventHistoryPresenter presenter = new EventHistoryPresenter(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_history);
        historyList = (RecyclerView) findViewById(R.id.lvHistory);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.loyalty_points));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new NavigationIconClickListener());
        // The adapter is created here but attached to the list only on the first updateData.
        historyAdapter = new LoyaltyHistoryAdapter();
        historyList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void applyColorScheme(String colour) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(CommonUtils.getStatusBarColor(Color.parseColor(colour)));
        }
        toolbar.setTitleTextColor(getResources().getColor (R.color.tw__solid_white));
        toolbar.setBackgroundColor(Color.parseColor(colour));
    }

    @Override
    public void updateData(final List<TaskParent> tasks) {
        // Posted to the UI thread; setAdapter runs on every update, so the list gets its adapter
        // on the first call and is rebound on later ones.
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                historyAdapter.updateData(tasks, getApplicationContext());
                historyList.setAdapter(historyAdapter);
            }
        });

    }

    private class NavigationIconClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume, so returning to the screen reloads the history.
        presenter.getdata();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.release();
    }
}

/*
 * Lists the indoor maps of an event page and opens the one tapped. The presenter, built with this
 * view, pushes lists to updateData, which sorts them by list order on the UI thread, fills the
 * adapter and swaps the loading box for the list. A tap asks the presenter to download that map's
 * file and shows a progress dialog. showViewer then closes the dialog and opens a PDF viewer for
 * URLs ending in ".pdf" or a full image viewer otherwise.
 */
package com.selnovo.fragments.events.maps;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnovo.R;
import com.selnovo.activities.viewers.FullImageViewerActivity;
import com.selnovo.activities.viewers.PDFViewerActivity;
import com.selnovo.adapters.EventIndoorMapsAdapter;
import com.selnovo.helpers.HCDialogsHelper;
import com.selnovo.models.db.IndoorMap;
import com.selnovo.models.db.Page;
import com.selnovo.presenters.impl.EventIndoorMapsPresenter;
import com.selnovo.presenters.interfaces.IEventIndoorMapsPresenter;
import com.selnovo.threading.UIThread;
import com.selnovo.views.IEventIndoorMapsView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventIndoorMapsFragment extends Fragment implements IEventIndoorMapsView {

    private Page page;

    private SwipeRefreshLayout swipeRefresh;
    private View loadingContentBox;
    private ListView listView;

    private EventIndoorMapsAdapter adapter;

    private ProgressDialog progressDialog;

    private IEventIndoorMapsPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is read back from the arguments, so it survives recreation, and the presenter
        // is created here, before any click can reach it.
        page = (Page) getArguments().getSerializable("page");
        presenter = new EventIndoorMapsPresenter(this);
        return inflater.inflate(R.layout.event_indoor_maps, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        initListeners();
        init();
    }

    private void initViews(View view) {
        loadingContentBox = view.findViewById(R.id.loading_content_box);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        listView = (ListView) view.findViewById(R.id.list_view);
    }

    private void initListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeOnRefreshListener());
        listView.setOnItemClickListener(new PlaceClickListener());
    }

    private void init() {
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.event_level_main_color));
        adapter = new EventIndoorMapsAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * The page is assigned directly and also stored in the arguments, which onCreateView reads.
     */
    public static EventIndoorMapsFragment newInstance(Page page) {
        EventIndoorMapsFragment fragment = new EventIndoorMapsFragment();
        fragment.page = page;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    private void showDialog() {
        if(isAdded()) {
            // Any showing dialog is closed before a new one opens; nothing happens while the
            // fragment is detached.
            dismissDialog();
            HCDialogsHelper.showProgressDialog(getActivity(),getString(R.string.loading));
        }
    }

    private void dismissDialog() {
        // The dialog is closed only while the activity exists and is not destroyed.
        if(getActivity()!=null && !getActivity().isDestroyed()) {
            HCDialogsHelper.dismissProgressDialog();
        }
    }

    @Override
    public void updateData(final List<IndoorMap> maps) {
        // A null list or an update that arrives while detached is dropped.
        if (maps != null  && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Collections.sort(maps, new Comparator<IndoorMap>() {
                        @Override
                        public int compare(IndoorMap lhs, IndoorMap rhs) {
                            // Sorts ascending by list order, so orders 3, 1, 2 become 1, 2, 3; the
                            // long difference is cast to int.
                            return (int) (lhs.getList_order() - rhs.getList_order());
                        }
                    });
                    adapter.updateData(maps);
                    // The first data swaps the loading box for the swipe layout holding the list.
                    loadingContentBox.setVisibility(View.GONE);
                    swipeRefresh.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public Page getPage() {
        return page;
    }

    @Override
    public void showViewer(final String url) {
        if(url!=null && isAdded()) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    // The check is case-sensitive: "plan.pdf" opens the PDF viewer, while
                    // "plan.PDF" or "plan.png" opens the image viewer.
                    if(url.endsWith(".pdf")) {
                        startActivity(PDFViewerActivity.getIntent(getActivity().getApplicationContext(),url));
                    } else  {
                        startActivity(FullImageViewerActivity.getIntent(getActivity(),url,false));
                    }
                }
            });
        }
    }

    private class SwipeOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
        }
    }

    private class PlaceClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            IndoorMap indoorMap = (IndoorMap) parent.getItemAtPosition(position);
            // The adapter's items are cast to IndoorMap. The download starts before the dialog is
            // shown, and showViewer closes the dialog when the file is ready.
            presenter.downloadMap(indoorMap.getFileUrl());
            showDialog();
        }
    }
}

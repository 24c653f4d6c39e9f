package com.selnovo.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Header laid over the top of a vertical RecyclerView. Once attached, the list leaves room for
 * it above its first item and the header scrolls away with the list; detached, it is hidden and
 * the list closes the gap.
 */
public class RecyclerViewHeader extends RelativeLayout {

    private RecyclerView recyclerView;
    private final HeaderDecoration decoration = new HeaderDecoration();
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            followList();
        }
    };
    private final OnLayoutChangeListener sizeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // A header that changes height changes the room the first item leaves.
            if (recyclerView != null && (bottom - top) != (oldBottom - oldTop)) {
                recyclerView.invalidateItemDecorations();
            }
        }
    };

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the header above the list's first item. Attaching again to the same list only
     * refreshes it; attaching to another list detaches from the first.
     */
    public void attachTo(RecyclerView list) {
        if (recyclerView != list) {
            detach();
            recyclerView = list;
            list.addItemDecoration(decoration, 0);
            list.addOnScrollListener(scrollListener);
            addOnLayoutChangeListener(sizeListener);
        }
        setVisibility(VISIBLE);
        list.invalidateItemDecorations();
        followList();
    }

    /**
     * Hides the header and gives the list back its space.
     */
    public void detach() {
        if (recyclerView != null) {
            recyclerView.removeItemDecoration(decoration);
            recyclerView.removeOnScrollListener(scrollListener);
            removeOnLayoutChangeListener(sizeListener);
            recyclerView = null;
        }
        setTranslationY(0);
        setVisibility(GONE);
    }

    /**
     * Moves the header up by the distance the list has scrolled.
     */
    private void followList() {
        if (recyclerView != null) {
            setTranslationY(-recyclerView.computeVerticalScrollOffset());
        }
    }

    private class HeaderDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                // Until the header is laid out its height is 0; the size listener then asks the
                // list for new offsets.
                outRect.set(0, getHeight(), 0, 0);
            } else {
                outRect.setEmpty();
            }
        }
    }
}

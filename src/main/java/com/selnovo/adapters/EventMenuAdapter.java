/*
 * Builds an event's menu into a given LinearLayout by inflating one row per page in apply(); it is
 * not a list adapter. apply() first puts an About entry at the front of the page list, preceded by
 * an Event feed entry when the home page type is SOCIAL and interactivity is on. It then records
 * the loyalty state in AppSingleton from any loyalty page and clicks the first row so that page
 * opens at once. Taps pass the row's Page to the OnMenuItemClickCallback.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Page;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.MenuPageUtils;

import java.util.List;

public class EventMenuAdapter {

    private List<Page> pages;
    private LinearLayout parent;
    private OnMenuItemClickCallback callback;
    private LayoutInflater inflater;
    private Context ctx;

    public EventMenuAdapter( Context context, OnMenuItemClickCallback callback, LinearLayout parent, List<Page> pages ) {
        this.parent = parent;
        this.pages = pages;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
        this.ctx = context;
    }

    public void apply() {
        Event event = AppSingleton.getInstance().getCurrentEvent();
        parent.removeAllViews();
        Page eventPage = new Page();
        Page socialFeedPage = new Page();
        eventPage.setPageMeta("page_about");
        eventPage.setTitle(ctx.getString(R.string.about));
        socialFeedPage.setPageMeta("page_event_feed");
        socialFeedPage.setTitle(ctx.getString(R.string.event_feed));
        if (event != null) {
            String home_page_type = event.getHomePageType();
            if (home_page_type != null && home_page_type.equalsIgnoreCase("SOCIAL") && event.isInteractivityEnabled()) {
                eventPage.setPageOrder(-1L);
                socialFeedPage.setPageOrder(-2L);
                // The entries are inserted into the list passed to the constructor, not into a
                // copy.
                pages.add(0, socialFeedPage);
                pages.add(1, eventPage);
            } else {
                eventPage.setPageOrder(-1L);
                pages.add(0, eventPage);
            }
        }
        // Every page gets a view and a click listener, but only visible pages are added to the
        // layout. Loyalty is off unless a loyalty page turns it on.
        AppSingleton.getInstance().setLoyalty(false);
        for (final Page page : pages) {
            View menuChild = inflater.inflate(R.layout.event_menu_item, null);
            setData(new MenuChildViewHolder(menuChild), page);
            menuChild.setOnClickListener(new MenuClickListener(page));
            if(page.isVisible()) {
                parent.addView(menuChild);
            }

            // A scheduled loyalty page turns loyalty on and stores its end date even when hidden.
            // Visibility "on" turns it on only when the page is also visible, and any other value
            // turns it off. With several loyalty pages, the last one in the list decides.
            if (page.getPageMeta() != null && page.getPageMeta().equalsIgnoreCase("page_loyalty") && page.getVisibility()!=null ) {
                if (page.getVisibility().equalsIgnoreCase("scheduled")) {
                    AppSingleton.getInstance().setLoyalty(true);
                    AppSingleton.getInstance().setLoyaltyEndDate(page.getEnd_date());
                } else {
                    if(page.getVisibility().equals("on") && page.isVisible()) {
                        AppSingleton.getInstance().setLoyalty(true);
                    } else {
                        AppSingleton.getInstance().setLoyalty(false);
                    }
                }
            }
        }
        // Only visible pages were added, so this opens the first visible entry; performClick runs
        // its MenuClickListener as a tap would. With no visible pages nothing is clicked.
        if (parent != null && parent.getChildAt(0) != null) {
            parent.getChildAt(0).performClick();
        }
    }

    private void setData(MenuChildViewHolder holder, Page page) {
        holder.title.setText(page.getTitle());
        // The icon is looked up by page meta in MenuPageUtils.PAGES; pages without an entry keep
        // the layout's default icon.
        Integer icon = MenuPageUtils.PAGES.get(page.getPageMeta());
        if (icon != null) {
            holder.menuIcon.setImageResource(icon);
        }
    }

    private class MenuClickListener implements View.OnClickListener {

        private Page page;

        public MenuClickListener( Page page ) {
            this.page = page;
        }


        @Override
        public void onClick(View v) {
            // With a null callback, taps do nothing.
            if (callback != null) callback.onClick(page);
        }
    }

    private static class MenuChildViewHolder {

        private TextView title;
        private ImageView menuIcon;

        public MenuChildViewHolder( View v ) {
            this.title = (TextView) v.findViewById(R.id.about_event_tv);
            this.menuIcon = (ImageView) v.findViewById(R.id.menu_icon);
        }

    }

    public interface OnMenuItemClickCallback {

        public void onClick( Page item );

    }

}

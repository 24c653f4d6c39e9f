/*
 * The icon table is built once in a static block and published read-only, so any put on PAGES
 * throws UnsupportedOperationException, and a lookup of an unlisted key returns null.
 */
package com.selnovo.utils;

import com.selnovo.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Drawer icons by page meta. A page meta that is not listed keeps the menu row's default icon.
 */
public class MenuPageUtils {

    public static final Map<String, Integer> PAGES;

    static {
        Map<String, Integer> pages = new HashMap<>();
        pages.put("page_attendees", R.drawable.ic_person_outline_white_24px);
        pages.put("page_contactus", R.drawable.ic_mail_outline_white_24dp);
        // page_sessions and page_agenda map to the same drawable, so both rows show one icon.
        pages.put("page_sessions", R.drawable.ic_insert_invitation_white_24px);
        pages.put("page_agenda", R.drawable.ic_insert_invitation_white_24px);
        pages.put("page_webview", R.drawable.www_icon);
        pages.put("page_feedback", R.drawable.rating_icon);
        pages.put("page_loyalty", R.drawable.ic_trophy);
        pages.put("page_event_feed", R.drawable.ic_reorder);
        pages.put("page_induction", R.drawable.status_completed);
        pages.put("page_scavenger_hunt", R.drawable.trophy_purple);
        PAGES = Collections.unmodifiableMap(pages);
    }
}

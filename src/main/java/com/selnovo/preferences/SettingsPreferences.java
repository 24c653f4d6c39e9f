/*
 * Holds app-wide settings in the SETTINGS_PREFERENCES file: a GCM token, the selected event id and
 * type, and a one-time hint flag. Unlike the sibling classes, these accessors pass the constant
 * directly instead of calling getNamePreferences, so both must name the same file.
 */
package com.selnovo.preferences;

import android.content.Context;

public class SettingsPreferences extends BasePreferences {

    private static final String SETTINGS_PREFERENCES = "SETTINGS_PREFERENCES";
    private static final String GCM_TOKEN = "GCM_TOKEN";
    /**
     * Unlike the other keys, these two are stored under lowercase names.
     */
    private static final String EVENT_TYPE = "type";
    private static final String EVENT_ID = "event_id";
    private static final String TAP_EVENT_ICON_HINT = "TAP_EVENT_ICON_HINT";
    private Context ctx;

    public SettingsPreferences(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public String getNamePreferences() {
        return SETTINGS_PREFERENCES;
    }

    /**
     * Only ever writes true. No method in this class sets the hint flag back to false.
     */
    public void setIsTapEventIconHint(){
        writeBoolean(ctx, true, SETTINGS_PREFERENCES, TAP_EVENT_ICON_HINT);
    }

    public boolean isTapEventIconHint(){
        return readBoolean(ctx, SETTINGS_PREFERENCES, TAP_EVENT_ICON_HINT);
    }

    public void setGCMToken(String token) {
        writeString(ctx, token, SETTINGS_PREFERENCES, GCM_TOKEN);
    }

    public String getGCMToken() {
        return readString(ctx, SETTINGS_PREFERENCES, GCM_TOKEN);
    }

    public void setEventID(String eventID) {
        writeString(ctx, eventID, SETTINGS_PREFERENCES, EVENT_ID);
    }

    public String getEventID(){
        return readString(ctx, SETTINGS_PREFERENCES, EVENT_ID);
    }

    public void setEventType(String type) {
        writeString(ctx, type, SETTINGS_PREFERENCES, EVENT_TYPE);
    }

    public String getEventType() {
        return readString(ctx, SETTINGS_PREFERENCES, EVENT_TYPE);
    }

    /**
     * Writes empty strings rather than removing the keys, so getEventID and getEventType then
     * return an empty string, not null.
     */
    public void resetEventData(){
        setEventID("");
        setEventType("");
    }
}

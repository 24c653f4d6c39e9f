/*
 * Keeps per-event values in the EVENT_PREFERENCES SharedPreferences file by prefixing each fixed
 * key with the event id and an underscore, so several events share one file without clashing. For
 * example, event id 42 with setNumCode stores its value under the key 42_EVENT_NUM_CODE. The
 * prefix is plain string concatenation, so a null eventId yields keys that begin with null_.
 * clearPreferences removes one event's keys individually and leaves other events' values in place.
 */
package com.selnovo.preferences;

import android.content.Context;

public class EventPreferences extends BasePreferences {

    private static final String EVENT_KEY = "EVENT_KEY";
    private static final String EVENT_PREFERENCES = "EVENT_PREFERENCES";
    private static final String EVENT_NUM_CODE = "EVENT_NUM_CODE";
    private static final String EVENT_FINISH_GAME = "EVENT_FINISH_GAME";
    private static final String EVENT_QR_CODE = "EVENT_QR_CODE";
    private static final String SCVANGER_ITEM_ID = "SCVANGER_ITEM_ID";
    private static final String PAGE_ID = "PAGE_ID";
    private static final String UNIQUE_ID = "UNIQUE_ID";
    private static final String SCVANGER_ITEM_PHRASE = "SCVANGER_ITEM_PHRASE";
    private static final String TOTAL_QRCODE = "TOTAL_QRCODE";
    /**
     * Context used for every read and write; it is held for the object's lifetime.
     */
    private Context ctx;

    public EventPreferences(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Returns 0 when no number has been stored for this event id.
     */
    public long getNumCode(String eventId) {
        return readLong(ctx, getNamePreferences(), eventId +"_" +EVENT_NUM_CODE);
    }

    public void setNumCode(String eventId, long numCode) {
        writeLong(ctx, numCode, getNamePreferences(), eventId +"_" +EVENT_NUM_CODE);
    }

    /**
     * Returns false when the flag was never written for this event id.
     */
    public boolean getEventFinish(String eventId) {
        return readBoolean(ctx, getNamePreferences(), eventId +"_" +EVENT_FINISH_GAME);
    }

    public void setEventFinish(String eventId, boolean isFinish) {
        writeBoolean(ctx, isFinish, getNamePreferences(), eventId +"_" +EVENT_FINISH_GAME);
    }

    public String getQRCode(String eventId) {
        return readString(ctx, getNamePreferences(), eventId +"_" +EVENT_QR_CODE);
    }

    public void setQRCode(String eventId, String qR) {
        writeString(ctx, qR, getNamePreferences(), eventId +"_" +EVENT_QR_CODE);
    }

    public void setScvangerItemId(String eventId, String itemId) {
        writeString(ctx, itemId, getNamePreferences(), eventId +"_" +SCVANGER_ITEM_ID);
    }

    public String getScvangerItemId(String eventId) {
        return readString(ctx, getNamePreferences(), eventId +"_" +SCVANGER_ITEM_ID);
    }

    public void setUniqueId(String eventId, String itemId) {
        writeString(ctx, itemId, getNamePreferences(), eventId +"_" +UNIQUE_ID);
    }

    public String getUniqueId(String eventId) {
        return readString(ctx, getNamePreferences(), eventId +"_" +UNIQUE_ID);
    }

    public void setScvangerItemPhrase(String eventId, String itemPhrase) {
        writeString(ctx, itemPhrase, getNamePreferences(), eventId +"_" +SCVANGER_ITEM_PHRASE);
    }

    public String getScvangerItemPhrase(String eventId) {
        return readString(ctx, getNamePreferences(), eventId +"_" +SCVANGER_ITEM_PHRASE);
    }

    /**
     * The total is stored as a String, not through writeLong, so callers parse it if they need a
     * number.
     */
    public void setTotalQrcode(String eventId, String total) {
        writeString(ctx, total, getNamePreferences(), eventId +"_" +TOTAL_QRCODE);
    }

    public String getTotalQrcode(String eventId) {
        return readString(ctx, getNamePreferences(), eventId +"_" +TOTAL_QRCODE);
    }

    @Override
    public String getNamePreferences() {
        return EVENT_PREFERENCES;
    }


    /**
     * Makes eight removeValue calls, each opening its own editor and committing separately, so
     * this performs eight synchronous writes. The key list must stay in step with the constants
     * above, or a value survives the clear.
     */
    public void clearPreferences(String eventId) {
        removeValue(ctx, eventId +"_" +TOTAL_QRCODE,getNamePreferences());
        removeValue(ctx, eventId +"_" +EVENT_FINISH_GAME,getNamePreferences());
        removeValue(ctx, eventId +"_" +EVENT_QR_CODE,getNamePreferences());
        removeValue(ctx, eventId +"_" +EVENT_NUM_CODE,getNamePreferences());
        removeValue(ctx, eventId +"_" +SCVANGER_ITEM_ID,getNamePreferences());
        removeValue(ctx, eventId +"_" +PAGE_ID,getNamePreferences());
        removeValue(ctx, eventId +"_" +UNIQUE_ID,getNamePreferences());
        removeValue(ctx, eventId +"_" +SCVANGER_ITEM_PHRASE,getNamePreferences());
    }
}

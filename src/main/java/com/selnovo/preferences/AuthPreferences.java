/*
 * Stores the signed-in user's identity, credentials, social tokens and profile fields in a single
 * Android SharedPreferences file named AUTH_PREFERENCES. Each getter and setter is a one-line
 * pass-through to a static BasePreferences helper. It passes the held Context, the file name from
 * getNamePreferences and a fixed key constant. Every write commits synchronously. String getters
 * return null and boolean getters return false when a key was never written. clearPreferences
 * wipes the whole file, while each clear*Auth method removes only one social token.
 */
package com.selnovo.preferences;

import android.content.Context;

/**
 * Extends the raw BasePreferences type, so the IModel type parameter plays no role in this class.
 */
public class AuthPreferences extends BasePreferences {

    /**
     * Name of the SharedPreferences file. Renaming it would leave all previously stored values in
     * the old file, unreachable.
     */
    private static final String AUTH_PREFERENCES = "AUTH_PREFERENCES";
    /**
     * These key strings are the identifiers on disk. Changing any one of them makes existing saved
     * values unreachable under the new key.
     */
    private static final String USER_EMAIL_KEY = "USER_EMAIL_KEY";
    private static final String USER_PASS_KEY = "USER_PASS_KEY";
    private static final String TWITTER_TOKEN_KEY = "TWITTER_TOKEN_KEY";
    private static final String FACEBOOK_TOKEN_KEY = "FACEBOOK_TOKEN_KEY";
    private static final String LINKED_IN_TOKEN_KEY = "LINKED_IN_TOKEN_KEY";
    private static final String FIREBASE_TOKEN = "FIREBASE_TOKEN";
    /**
     * The Java constant AUTHTOKEN maps to the stored key AUTH_TOKEN, so the constant name and the
     * key differ.
     */
    private static final String AUTHTOKEN = "AUTH_TOKEN";
    private static final String USER_ID = "USER_ID";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_COMPANY = "USER_COMPANY";
    private static final String USER_ICON = "USER_ICON";
    private static final String USER_SMALL_ICON = "USER_SMALL_ICON";
    private static final String USER_IS_REG = "USER_IS_REG";
    private static final String USER_DESC = "USER_DESC";
    private static final String USER_PHONE = "USER_PHONE";
    private static final String SHOW_INSTRUCTION = "SHOW_INSTRUCTION";
    private static final String CONTAINER_ID = "CONTAINER_ID";
    private static final String APP_SMALL_ICON = "APP_SMALL_ICON";
    private static final String CURRENT_EVENT = "CURRENT_EVENT";
    private static final String USER_WEBSITE = "USER_WEBSITE";
    /**
     * Context used for every read and write. It is kept for this object's lifetime, so the caller
     * decides whether it is an Activity or an application Context.
     */
    private Context ctx;

    /**
     * Only stores the Context. Nothing is read until a getter runs, so each call sees the latest
     * committed value.
     */
    public AuthPreferences(Context ctx) {
        this.ctx = ctx;
    }


    /**
     * Returns null until setUserEmail has stored a value, and again after clearPreferences.
     */
    public String getUserEmail() {
        return readString(ctx, getNamePreferences(), USER_EMAIL_KEY);
    }

    public void setUserEmail(String userEmail) {
        writeString(ctx, userEmail, getNamePreferences(), USER_EMAIL_KEY);
    }

    public String getUserPass() {
        return readString(ctx, getNamePreferences(), USER_PASS_KEY);
    }

    public void setUserPass(String userPass) {
        writeString(ctx, userPass, getNamePreferences(), USER_PASS_KEY);
    }


    public String getTwitterToken() {
        return readString(ctx, getNamePreferences(), TWITTER_TOKEN_KEY);
    }

    public void setTwitterToken(String twitterToken) {
        writeString(ctx, twitterToken, getNamePreferences(), TWITTER_TOKEN_KEY);
    }

    public String getFacebookToken() {
        return readString(ctx, getNamePreferences(), FACEBOOK_TOKEN_KEY);
    }

    public void setFacebookToken(String facebookToken) {
        writeString(ctx, facebookToken, getNamePreferences(), FACEBOOK_TOKEN_KEY);
    }

    public String getLinkedInToken() {
        return readString(ctx, getNamePreferences(), LINKED_IN_TOKEN_KEY);
    }

    public void setLinkedInToken(String linkedinToken) {
        writeString(ctx, linkedinToken, getNamePreferences(), LINKED_IN_TOKEN_KEY);
    }

    /**
     * Clears every key in AUTH_PREFERENCES, not just login data. This includes the Firebase token,
     * the current event, the container id and the instruction flag.
     */
    public void clearPreferences() {
        clearAll(ctx, getNamePreferences());
    }

    /**
     * Supplies the file name that every accessor in this class passes to the helpers.
     */
    @Override
    public String getNamePreferences() {
        return AUTH_PREFERENCES;
    }

    /**
     * Writing null through SharedPreferences.Editor.putString removes the key, so getTwitterToken
     * returns null afterwards.
     */
    public void clearTwitterAuth() {
        writeString(ctx, null, getNamePreferences(), TWITTER_TOKEN_KEY);
    }

    /**
     * Same null-write removal as clearTwitterAuth; the other tokens and profile fields stay in
     * place.
     */
    public void clearFacebookAuth() {
        writeString(ctx, null, getNamePreferences(), FACEBOOK_TOKEN_KEY);
    }

    /**
     * Removes only the LinkedIn token key by writing null.
     */
    public void clearLinkedInAuth() {
        writeString(ctx, null, getNamePreferences(), LINKED_IN_TOKEN_KEY);
    }

    public String getFirebaseToken() {
        return readString(ctx, getNamePreferences(), FIREBASE_TOKEN);
    }

    public void setFirebaseToken(String token) {
        writeString(ctx, token, getNamePreferences(), FIREBASE_TOKEN);
    }

    public String getAuthToken() {
        return readString(ctx, getNamePreferences(), AUTHTOKEN);
    }

    public void setAuthToken(String authToken) {
        writeString(ctx, authToken, getNamePreferences(), AUTHTOKEN);
    }

    public String getUserId() {
        return readString(ctx, getNamePreferences(), USER_ID);
    }

    public void setUserId(String id) {
        writeString(ctx, id, getNamePreferences(), USER_ID);
    }

    public String getUserName() {
        return readString(ctx, getNamePreferences(), USER_NAME);
    }

    public void setUserName(String name) {
        writeString(ctx, name, getNamePreferences(), USER_NAME);
    }

    public String getUserCompany() {
        return readString(ctx, getNamePreferences(), USER_COMPANY);
    }

    public void setUserCompany(String company) {
        writeString(ctx, company, getNamePreferences(), USER_COMPANY);
    }

    public String getUserWebsite() {
        return readString(ctx, getNamePreferences(), USER_WEBSITE);
    }

    public void setUserWebsite(String website) {
        writeString(ctx, website, getNamePreferences(), USER_WEBSITE);
    }

    public String getUserIcon() {
        return readString(ctx, getNamePreferences(), USER_ICON);
    }

    public void setUserIcon(String icon) {
        writeString(ctx, icon, getNamePreferences(), USER_ICON);
    }

    public String getUserSmallIcon() {
        return readString(ctx, getNamePreferences(), USER_SMALL_ICON);
    }

    public void setUserSmallIcon(String smallIcon) {
        writeString(ctx, smallIcon, getNamePreferences(), USER_SMALL_ICON);
    }

    /**
     * Returns false both when the flag was saved as false and when it was never saved.
     */
    public boolean getUserIsReg() {
        return readBoolean(ctx, getNamePreferences(), USER_IS_REG);
    }

    public void setUserIsReg(boolean isReg) {
        writeBoolean(ctx, isReg, getNamePreferences(), USER_IS_REG);
    }

    public String getUserDesc() {
        return readString(ctx, getNamePreferences(), USER_DESC);
    }

    public void setUserDesc(String description) {
        writeString(ctx, description, getNamePreferences(), USER_DESC);
    }

    public String getUserPhone() {
        return readString(ctx, getNamePreferences(), USER_PHONE);
    }

    public void setUserPhone(String phone) {
        writeString(ctx, phone, getNamePreferences(), USER_PHONE);
    }

    /**
     * Defaults to false when never written, so callers cannot tell an unset flag from a stored
     * false.
     */
    public boolean getShowInstruction() {
        return readBoolean(ctx, getNamePreferences(), SHOW_INSTRUCTION);
    }

    /**
     * The parameter named isReg holds the instruction flag and is written under SHOW_INSTRUCTION,
     * not USER_IS_REG.
     */
    public void setShowInstruction(boolean isReg) {
        writeBoolean(ctx, isReg, getNamePreferences(), SHOW_INSTRUCTION);
    }

    public String getAppSmallIcon() {
        return readString(ctx, getNamePreferences(), APP_SMALL_ICON);
    }

    public void setAppSmallIcon(String appSmallIcon) {
        writeString(ctx, appSmallIcon, getNamePreferences(), APP_SMALL_ICON);
    }

    /**
     * The current event is stored and returned as a plain String, with no parsing here.
     */
    public String getCurrentEvent() {
        return readString(ctx, getNamePreferences(), CURRENT_EVENT);
    }

    public void setCurrentEvent(String currentEvent) {
        writeString(ctx, currentEvent, getNamePreferences(), CURRENT_EVENT);
    }

    public String getContainerId() {
        return readString(ctx, getNamePreferences(), CONTAINER_ID);
    }

    public void setContainerId(String containerId) {
        writeString(ctx, containerId, getNamePreferences(), CONTAINER_ID);
    }
}

/*
 * Gson maps the email-check reply onto this class through the SerializedName keys, so the Java
 * field names can differ from the JSON ones, as smallIcon does for icon_small. Each member is a
 * plain getter or setter. Fields absent from the reply stay null, or false in the case of
 * registered.
 */
package com.selnovo.models.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * User found by the email check (GET mobile/user). registered tells whether the user has finished
 * registration; an unregistered user is patched instead of created.
 */
public class Auth {

    /**
     * Expose matters only when the Gson instance is built to exclude unexposed fields; every field
     * here carries it, so all of them are read either way.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("company")
    @Expose
    private String company;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("mobile_number")
    @Expose
    private String mobileNumber;
    @SerializedName("website")
    @Expose
    private String website;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("icon_small")
    @Expose
    private String smallIcon;
    /**
     * A primitive boolean, so a reply without is_registered reads false, the same as a user who
     * has not finished registration.
     */
    @SerializedName("is_registered")
    @Expose
    private boolean registered;

    public Auth() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    /**
     * The getter uses the is prefix; Gson reads and writes the field directly, so renaming this
     * method does not change parsing.
     */
    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}

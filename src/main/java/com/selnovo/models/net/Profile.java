/*
 * Gson fills this class from the profile replies by the SerializedName keys. Several Java names
 * differ from their keys, such as userId for id and phone for mobile_number. session is a nested
 * object mapped the same way, and every member is a plain getter or setter.
 */
package com.selnovo.models.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's profile as the REST API returns it. session is present in the replies of the
 * profile calls and carries the tokens for this device.
 */
public class Profile {

    @SerializedName("id")
    @Expose
    private String userId;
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
    /**
     * This is the same JSON key as Auth's mobileNumber, held here under the name phone.
     */
    @SerializedName("mobile_number")
    @Expose
    private String phone;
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
     * A primitive boolean, so it defaults to false when is_registered is absent from the reply.
     */
    @SerializedName("is_registered")
    @Expose
    private boolean registered;
    /**
     * A primitive, so a reply without is_admin reads false.
     */
    @SerializedName("is_admin")
    @Expose
    private boolean admin;
    /**
     * Stays null when a reply lacks the session object, so callers must check it before reading
     * the tokens.
     */
    @SerializedName("session")
    @Expose
    private DeviceSession session;

    /**
     * Gson can build the object through this no-argument constructor, leaving unset fields at
     * their defaults.
     */
    public Profile() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public boolean isRegistered() {
        return registered;
    }

    /**
     * The setter name differs from the isRegistered getter; Gson sets the field itself, so only
     * Java callers use this name.
     */
    public void setIsRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public DeviceSession getSession() {
        return session;
    }

    public void setSession(DeviceSession session) {
        this.session = session;
    }
}

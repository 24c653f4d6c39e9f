/*
 * Holds app branding and state read from a keyed source: small icon URL, app type, status, title,
 * colour scheme and dashboard logo. Each field's annotation names its source key, and the Java
 * names differ from the keys, for example typeApp is read from "type" and titleApp from "title".
 */
package com.selnovo.models.db;

public class AppConfig implements IModel {

    @SerializedName(fieldName = "icon_small_url")
    private String iconSmallUrl;
    @SerializedName(fieldName = "type")
    private String typeApp;
    /**
     * Status and type are plain strings; no allowed values are checked here.
     */
    @SerializedName(fieldName = "status")
    private String statusApp;
    @SerializedName(fieldName = "title")
    private String titleApp;
    /**
     * Uses the key colour_scheme, the same key Event uses for its own scheme.
     */
    @SerializedName(fieldName = "colour_scheme")
    private String colourScheme;
    @SerializedName(fieldName = "dashboard_logo")
    private String dashboardLogo;

    public String getIconSmallUrl() {
        return iconSmallUrl;
    }

    public void setIconSmallUrl(String iconSmallUrl) {
        this.iconSmallUrl = iconSmallUrl;
    }

    public String getTypeApp() {
        return typeApp;
    }

    public void setTypeApp(String typeApp) {
        this.typeApp = typeApp;
    }

    public String getStatusApp() {
        return statusApp;
    }

    public void setStatusApp(String statusApp) {
        this.statusApp = statusApp;
    }

    public String getTitleApp() {
        return titleApp;
    }

    public void setTitleApp(String titleApp) {
        this.titleApp = titleApp;
    }

    public String getColourScheme() {
        return colourScheme;
    }

    public void setColourScheme(String colourScheme) {
        this.colourScheme = colourScheme;
    }

    public String getDashboardLogo() {
        return dashboardLogo;
    }

    public void setDashboardLogo(String dashboardLogo) {
        this.dashboardLogo = dashboardLogo;
    }
}

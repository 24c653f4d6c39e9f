/*
 * One getter and one setter is declared for each String field of a user record, thirteen pairs in
 * all, each named realmGet$ or realmSet$ followed by the field name.
 */
package io.realm;

/**
 * Accessors of a User: models.db.User implements them on its own fields, and a managed proxy
 * would override them to read and write its row.
 */
public interface UserRealmProxyInterface {
    /**
     * Every value crossing this interface is a String, phoneNumber and websiteAddress included, so
     * any parsing into a number or link happens outside these accessors.
     */
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$websiteAddress();
    public void realmSet$websiteAddress(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$emailAddress();
    public void realmSet$emailAddress(String value);
    public String realmGet$facebookAccount();
    public void realmSet$facebookAccount(String value);
    public String realmGet$googlePlusAccount();
    public void realmSet$googlePlusAccount(String value);
    public String realmGet$icon();
    public void realmSet$icon(String value);
    public String realmGet$iconSmall();
    public void realmSet$iconSmall(String value);
    public String realmGet$linkedinAccount();
    public void realmSet$linkedinAccount(String value);
    public String realmGet$phoneNumber();
    public void realmSet$phoneNumber(String value);
    public String realmGet$subTitle();
    public void realmSet$subTitle(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$twitterAccount();
    public void realmSet$twitterAccount(String value);
}

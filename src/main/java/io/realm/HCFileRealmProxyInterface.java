/*
 * Declares a get/set pair for each of HCFile's six stored fields: five Strings and a primitive
 * long createdAt. The proxy implements them against table columns, and its copy and JSON helpers
 * cast objects to this type.
 */
package io.realm;

public interface HCFileRealmProxyInterface {
    public String realmGet$extension();
    public void realmSet$extension(String value);
    public String realmGet$nameFile();
    public void realmSet$nameFile(String value);
    public String realmGet$parentFolder();
    public void realmSet$parentFolder(String value);
    public String realmGet$originLink();
    public void realmSet$originLink(String value);
    public String realmGet$uri();
    public void realmSet$uri(String value);
    public long realmGet$createdAt();
    public void realmSet$createdAt(long value);
}

/*
 * Persists metadata for one stored file as a Realm object: its name, extension, source link, local
 * URI, parent folder name and creation time, each read and written through plain accessors.
 * Because the class extends RealmObject, Realm manages these fields once the object is stored.
 */
package com.selnovo.models;

import io.realm.RealmObject;

public class HCFile extends RealmObject {

    private String nameFile;
    private String extension;
    private String originLink;
    private String uri;
    private String parentFolder;
    /**
     * Creation time as a long; no unit is fixed here, so callers decide it, and it stays 0 until
     * set.
     */
    private long createdAt;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getNameFile() {
        return nameFile;
    }

    public void setNameFile(String nameFile) {
        this.nameFile = nameFile;
    }

    public String getOriginLink() {
        return originLink;
    }

    public void setOriginLink(String originLink) {
        this.originLink = originLink;
    }

    public String getUri() {
        return uri;
    }

    public String getParentFolder() {
        return parentFolder;
    }

    public void setParentFolder(String parentFolder) {
        this.parentFolder = parentFolder;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Private enum pairing each media category with a lowercase folder name, such as VIDEO with
     * "videos"; code outside this class cannot reach it.
     */
    private enum ParentDirectory {

        VIDEO("videos"),
        AUDIO("audios"),
        DOCS("docs"),
        IMAGES("images");

        private String nameDirectory;
        ParentDirectory(String nameDirectory) {
            this.nameDirectory = nameDirectory;
        }

        public String getNameDirectory() {
            return nameDirectory;
        }
    }
}

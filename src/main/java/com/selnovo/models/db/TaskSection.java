package com.selnovo.models.db;

/**
 * Day header row in the loyalty task history list.
 */
public class TaskSection extends TaskParent {

    private String header;

    public TaskSection() {
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}

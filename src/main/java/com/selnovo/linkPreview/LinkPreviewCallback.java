package com.selnovo.linkPreview;

/**
 * Receives the progress of a {@link TextCrawler} preview, both calls on the main thread.
 */
public interface LinkPreviewCallback {

    /**
     * Before the page is fetched.
     */
    void onPre();

    /**
     * After the page is read.
     *
     * @param sourceContent what was found on the page
     * @param isNull        true when the page could not be read at all
     * @param position      the position given to makePreview
     */
    void onPos(SourceContent sourceContent, boolean isNull, int position);
}

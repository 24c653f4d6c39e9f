/*
 * Declares the sponsor presenter: load by id, download a Document, release.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.models.db.Document;

public interface IEventSponsorActivityPresenter {
    void getData(String speakerId);

    void release();

    void downloadDocument(Document doc);
}

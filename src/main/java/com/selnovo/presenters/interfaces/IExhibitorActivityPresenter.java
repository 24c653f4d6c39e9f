/*
 * Declares the exhibitor presenter: load by id, download a Document, release.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.models.db.Document;

public interface IExhibitorActivityPresenter {
    void getData(String exhibitorId);

    void release();

    void downloadDocument(Document doc);
}

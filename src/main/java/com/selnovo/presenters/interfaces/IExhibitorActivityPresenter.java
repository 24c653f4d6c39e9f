package com.selnovo.presenters.interfaces;

import com.selnovo.models.db.Document;

/**
 * downloadDocument takes a Document despite the parameter name. The name is not part of the
 * signature.
 */
public interface IExhibitorActivityPresenter {
    void getData(String exhibitorId);

    void release();

    void downloadDocument(Document pdfUrl);
}

/*
 * Declares one call that hands an updated Session to the presenter.
 */
package com.selnovo.presenters.interfaces;

import com.selnovo.models.db.Session;

public interface IEventSessionPresenter {
    void updateData(Session session);
}

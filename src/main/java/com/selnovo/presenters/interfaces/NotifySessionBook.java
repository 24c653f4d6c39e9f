/*
 * Declares a single callback for notifying about a session booking.
 */
package com.selnovo.presenters.interfaces;

public interface NotifySessionBook {

    void notifySessionBook();
}

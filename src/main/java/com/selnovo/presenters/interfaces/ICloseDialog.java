/*
 * Declares a single callback that closes a dialog.
 */
package com.selnovo.presenters.interfaces;

public interface ICloseDialog {
    void closeDialog();
}

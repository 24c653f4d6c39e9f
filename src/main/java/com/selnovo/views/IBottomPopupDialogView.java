/*
 * One callback that hands the dialog a new title string.
 */
package com.selnovo.views;

public interface IBottomPopupDialogView {
    void updateUberTitle(String uberTitle);
}

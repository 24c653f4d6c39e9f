package com.selnovo.views;

public interface IBottomPopupDialogView {
    /**
     * Its only parameter is named error, although the method updates a title.
     */
    void updateUberTitle(String error);
}

package com.selnovo.listeners;

/**
 * Dialog result callback; onNextAction receives the action string of whichever button was chosen.
 */
public interface OnDialogActionCallback {
    /**
     * This method is called when user clicks on POSITIVE(usually ACCEPT) button.
     */
    void onAccept();

    /**
     * This method is called depend on clicked action.
     */
    void onNextAction(String action);
}

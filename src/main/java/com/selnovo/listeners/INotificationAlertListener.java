/*
 * Callback receiving the key-value arguments of a clicked notification alert view.
 */
package com.selnovo.listeners;

import java.util.HashMap;

public interface INotificationAlertListener {
    void onNotificationAlertViewClicked(HashMap<String, String> args);
}

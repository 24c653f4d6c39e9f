/*
 * Callback reporting which PollAnswer the user has just checked.
 */
package com.selnovo.listeners;

import com.selnovo.models.db.PollAnswer;

public interface OnQuestionCheckedListener {
    void onChecked(PollAnswer answer);
}

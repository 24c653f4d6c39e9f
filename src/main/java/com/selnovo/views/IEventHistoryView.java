/*
 * Callbacks for a list of TaskParent entries and a colour string.
 */
package com.selnovo.views;

import com.selnovo.models.db.TaskParent;

import java.util.List;

public interface IEventHistoryView {
    void updateData(List<TaskParent> taskParentList);
    void applyColorScheme(String colour);
}

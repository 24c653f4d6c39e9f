/*
 * Callbacks for a list of Rewards and a colour string.
 */
package com.selnovo.views;

import com.selnovo.models.db.Rewards;

import java.util.List;

public interface IEventRewardView {
    void setData(List<Rewards> myRewards);

    void applyColorScheme(String colour);

}

/*
 * One callback that receives a list of Interests.
 */
package com.selnovo.views;

import com.selnovo.models.Interests;

import java.util.List;

public interface IEventInterestsView {
    void setData(List<Interests> data);
}

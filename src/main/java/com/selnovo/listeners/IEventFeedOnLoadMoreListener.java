/*
 * Single callback raised when a feed needs its next page loaded.
 */
package com.selnovo.listeners;

public interface IEventFeedOnLoadMoreListener {
    void onLoadMore();
}

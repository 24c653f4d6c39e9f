/*
 * Callback that receives speakers as a ConcurrentHashMap from String keys to Speaker values.
 */
package com.selnovo.observables;

import com.selnovo.models.db.Speaker;

import java.util.concurrent.ConcurrentHashMap;

public interface IEventSpeakerObserver {

    void notifySpeakersUpdate(ConcurrentHashMap<String, Speaker> speakers);
}

// Stand-in for Twitter Kit 1.x (twitter-core services): media upload. Nothing leaves the machine:
// each upload is kept in memory and answered with a new media id.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.models.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.mime.TypedFile;

public class MediaService {
    private final List<File> uploaded = new ArrayList<>();

    public void upload(TypedFile media, TypedFile mediaData, TypedFile additionalOwners, Callback<Media> cb) {
        long id;
        synchronized (uploaded) {
            uploaded.add(media.file());
            id = uploaded.size();
        }
        TwitterApiClient.answer(cb, new Media(id, String.valueOf(id), media.length()));
    }
}

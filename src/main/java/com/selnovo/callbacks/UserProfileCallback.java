/*
 * Receives the outcome of a profile fetch: the profile, or a failure with no details.
 */
package com.selnovo.callbacks;

import com.selnovo.models.SocialProfile;

public interface UserProfileCallback {

    void onSuccess(SocialProfile profile);
    void onFailure();
}

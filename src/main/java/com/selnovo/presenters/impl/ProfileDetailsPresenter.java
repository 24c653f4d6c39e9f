/*
 * Drives the profile-details screen: it collects the chosen profile photo, uploads it, then
 * registers, patches or updates the user through the REST NetworkManager and Firebase, and reports
 * each outcome to IProfileDetailsView. Slow work runs as Runnables on HCApplication's executor,
 * and the view learns results only through its callbacks. The runnables share outputFilterUri (the
 * current photo file), isRegDone (which switches later saves from register or patch to update),
 * and the user and profile objects held by AppSingleton, which server and Firebase replies
 * overwrite. openImageIntent must run before onActivityResult so a camera capture has a target
 * file, and release undoes what getConf and subscribe set up.
 */
package com.selnovo.presenters.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.managers.data.app.AppDataWrapper;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.db.AppConfig;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.User;
import com.selnovo.models.net.DeviceSession;
import com.selnovo.models.net.Profile;
import com.selnovo.models.net.Session;
import com.selnovo.models.net.responses.AccessEventResponse;
import com.selnovo.models.net.responses.BaseResponse;
import com.selnovo.models.net.responses.ImageResponse;
import com.selnovo.models.net.responses.ProfileResponse;
import com.selnovo.models.temp.UserDetails;
import com.selnovo.observers.IAppConfigurationDataObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IProfileDetailsPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IProfileDetailsView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Observes app-level or event-level configuration (chosen in getConf) so the screen's colour
 * scheme follows whichever is active.
 */
public class ProfileDetailsPresenter implements IAppConfigurationDataObserver, IConfigurationEventObserver, IProfileDetailsPresenter {
    public static final String TAG = "Profile Detail";
    /**
     * Null until notifyUpdate(AppConfig) delivers a non-null config; event updates never set it.
     */
    private AppConfig appConfig;
    private IProfileDetailsView view;
    private Context context;
    /**
     * File URI of the current profile photo. openImageIntent sets it as the camera's output
     * target, saveUserPhoto replaces it with the saved file, removePhoto clears it, and the update
     * runnables upload it when non-null.
     */
    private Uri outputFilterUri;
    /**
     * Decides whether openImageIntent offers camera apps; it stays false until setCameraPermission
     * is called.
     */
    private boolean isCameraPermission = false;
    private String eventId;
    private String password;
    private boolean isEditable;
    /**
     * Set once a patch or registration succeeds, so the next saveData goes through
     * updateUserProfileOnReg instead of posting the profile again.
     */
    private boolean isRegDone = false;
    /**
     * Shared by logOut and FanOutUser; the other runnables build their own NetworkManager.
     */
    NetworkManager networkManager;

    public ProfileDetailsPresenter(IProfileDetailsView view, Context context, boolean isEditable) {
        this.view = view;
        this.context = context;
        this.isEditable = isEditable;
        networkManager = new NetworkManager();
    }

    public ProfileDetailsPresenter(IProfileDetailsView view, Context context) {
        // Delegates with isEditable false.
        this(view, context, false);
    }

    @Override
    public AppConfig getAppConfig() {
        return appConfig;
    }

    @Override
    public void release() {
        // Removes this presenter from both wrappers whichever one getConf added it to, since
        // removing an absent observer is expected to be harmless here.
        AppDataWrapper.getInstance().removeAppConfigurationObserver(this);
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);

        // Drops the subscription on the users path plus the current profile's user ID, which
        // requires AppSingleton to hold a profile with that ID.
        FireBaseManager fireBaseManager = FireBaseManager.getInstance();
        fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getUsersPath() + AppSingleton.getInstance().getProfile().getUserId());
    }

    @Override
    public void getAccess(String eventId, String password) {
        // The access check makes a blocking network call, so it is queued on the executor rather
        // than run on the caller's thread.
        HCApplication.addTaskToExecutor(new GetAccessRunnable(eventId, password));
    }


    @Override
    public void subscribe(final Profile prof) {
        // Keeps a live subscription on the user's node (users path plus the given profile's ID);
        // every update is copied into the in-memory profile and the persisted AuthPreferences,
        // then the view is refreshed and a fan-out is queued.
        FireBaseManager fireBaseManager = FireBaseManager.getInstance(true);
        fireBaseManager.subscribeForGetItem(fireBaseManager.getPathManager().getUsersPath() + prof.getUserId(),
                new IFirebaseManager.OnItemResultCallback<User>() {
                    @Override
                    public void onItemResult(User item) {
                        if (item != null) {
                            Profile profile = AppSingleton.getInstance().getProfile();
                            profile.setCompany(item.getSubTitle());
                            profile.setDescription(item.getDescription());
                            profile.setFullName(item.getTitle());
                            profile.setPhone(item.getPhoneNumber());
                            profile.setWebsite(item.getWebsiteAddress());
                            profile.setIcon(item.getIcon());
                            profile.setSmallIcon(item.getIconSmall());
                            AuthPreferences authPreferences = new AuthPreferences(view.getAppContext());
                            if (item.getUserId() != null) {
                                authPreferences.setUserId(item.getUserId());
                            }
                            // The stored address is URL-decoded before saving and left untouched
                            // when the node has none; the other fields are written even when null.
                            if (item.getEmailAddress() != null) authPreferences.setUserEmail(URLDecoder.decode(item.getEmailAddress()));
                            authPreferences.setUserCompany(item.getSubTitle());
                            authPreferences.setUserDesc(item.getDescription());
                            authPreferences.setUserName(item.getTitle());
                            authPreferences.setUserWebsite(item.getWebsiteAddress());
                            authPreferences.setUserIcon(item.getIcon());
                            authPreferences.setUserSmallIcon(item.getIconSmall());
                            authPreferences.setUserPhone(item.getPhoneNumber());
                            AppSingleton.getInstance().setProfile(profile);
                        }
                        // The view is refreshed and a fan-out queued even when the node was empty,
                        // so a missing user still triggers both.
                        Log.e(TAG, "onItemResult: USER UPDATing");
                        view.refreshUser();
                        Log.e(TAG, "onItemResult: USER UPDATED");
                        fanOutUser();
                    }

                    @Override
                    public void onFailure() {
                        // On failure the subscription is dropped, but the fan-out and refresh
                        // still run so the screen does not wait for data that will not come.
                        FireBaseManager fireBaseManager = FireBaseManager.getInstance();
                        fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getUsersPath() + AppSingleton.getInstance().getProfile().getUserId());
                        fanOutUser();
                        view.refreshUser();

                    }
                }, User.class);
    }


    /**
     * One-shot reader used after a profile update: it copies the user node into the profile and
     * preferences once, then unsubscribes and reports successRegistration, whether the read
     * succeeded, failed or found nothing.
     */
    private class GetUserCallback implements IFirebaseManager.OnItemResultCallback<User> {

        @Override
        public void onItemResult(User item) {
            if (item != null) {
                Profile profile = AppSingleton.getInstance().getProfile();
                profile.setCompany(item.getSubTitle());
                profile.setDescription(item.getDescription());
                profile.setFullName(item.getTitle());
                profile.setPhone(item.getPhoneNumber());
                profile.setWebsite(item.getWebsiteAddress());
                profile.setIcon(item.getIcon());
                profile.setSmallIcon(item.getIconSmall());
                AuthPreferences authPreferences = new AuthPreferences(view.getAppContext());
                if (item.getUserId() != null) {
                    authPreferences.setUserId(item.getUserId());
                }
                if (item.getEmailAddress() != null) authPreferences.setUserEmail(URLDecoder.decode(item.getEmailAddress()));
                authPreferences.setUserCompany(item.getSubTitle());
                authPreferences.setUserDesc(item.getDescription());
                authPreferences.setUserName(item.getTitle());
                authPreferences.setUserWebsite(item.getWebsiteAddress());
                authPreferences.setUserIcon(item.getIcon());
                authPreferences.setUserSmallIcon(item.getIconSmall());
                authPreferences.setUserPhone(item.getPhoneNumber());
            }
            FireBaseManager fireBaseManager = FireBaseManager.getInstance();
            // Unsubscribing here keeps later node changes from calling successRegistration again.
            fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getUsersPath() + AppSingleton.getInstance().getProfile().getUserId());
            fanOutUser();
            view.successRegistration();
        }

        @Override
        public void onFailure() {
            FireBaseManager fireBaseManager = FireBaseManager.getInstance();
            fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getUsersPath() + AppSingleton.getInstance().getProfile().getUserId());
            fanOutUser();
            view.successRegistration();
        }
    }

    @Override
    public void setCameraPermission(boolean isCameraPermission) {
        // Must be called before openImageIntent for camera apps to appear in the chooser.
        this.isCameraPermission = isCameraPermission;
    }

    @Override
    public void removePhoto() {
        // Clears every place a photo can come from, so isPhotoRemoved turns true and the update
        // runnables skip the upload because outputFilterUri is null.
        UserDetails user = AppSingleton.getInstance().getUser();
        user.getProfileImages().setImage(null);
        user.getProfileImages().setSmallImage(null);
        user.setPhoto(null);
        outputFilterUri = null;
    }

    @Override
    public boolean isPhotoRemoved() {
        // True only when the uploaded images, the local photo string and the pending file URI are
        // all null; any one of them left set counts as a photo.
        UserDetails user = AppSingleton.getInstance().getUser();
        return (user.getProfileImages().getImage() == null
                && user.getProfileImages().getSmallImage() == null
                && user.getPhoto() == null
                && outputFilterUri == null);
    }

    @Override
    public void logOut() {
        // The unsubscribe call blocks, so it runs on the executor. Both a successful and a
        // rejected HTTP reply release the presenter and log the user out; only an IOException (no
        // reply at all) leaves the user logged in and the observers registered.
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {

                Call<BaseResponse> userUnsubscribe = networkManager.userUnsubscribe();
                try {
                    Response<BaseResponse> response = userUnsubscribe.execute();
                    if (response.isSuccessful()) {
                        release();
                        view.logOutUser();
                        Log.e(TAG, "run: " + response.isSuccessful());
                    } else {
                        release();
                        view.logOutUser();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public Intent openImageIntent() {
        // Creates one folder under external storage (mkdir makes a single level and does nothing
        // if it already exists) and names the target file from the current time in milliseconds,
        // as in Image_<millis>.png.
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "SelnoVo" + File.separator);
        root.mkdir();
        final String fname = "Image_" + System.currentTimeMillis() + ".png";
        final File sdImageMainDirectory = new File(root, fname);
        // Stored before the user picks a source. If the gallery is chosen, onActivityResult gets a
        // data URI instead and this value goes unused.
        outputFilterUri = Uri.fromFile(sdImageMainDirectory);

        final List<Intent> cameraIntents = new ArrayList<>();
        // Builds one explicit capture intent per camera app found, each carrying EXTRA_OUTPUT so
        // the full-size image is written to outputFilterUri rather than returned in the result.
        if (isCameraPermission) {
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final PackageManager packageManager = context.getPackageManager();
            final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            for (ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFilterUri);
                cameraIntents.add(intent);
            }
        } else {
            // Without camera permission only the toast is shown, and the chooser offers the
            // gallery alone.
            Toast.makeText(context, R.string.allow_camera_access, Toast.LENGTH_SHORT).show();
        }
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");

        // The gallery pick is the chooser's main target; the camera intents are added as extra
        // initial entries, and an empty list just adds an empty array.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, context.getString(R.string.select_source));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        return chooserIntent;
    }

    @Override
    public void getConf() {
        // An active event supplies its own configuration; otherwise the app-wide one is used. Both
        // arrive through the matching notifyUpdate.
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        } else {
            AppDataWrapper.getInstance().addAppConfigurationObserver(this);
        }
    }

    @Override
    public List<String> getCountryList() {
        // Collects each available locale's country name in the default locale's language.
        // Language-only locales give an empty name and are dropped, and duplicates are skipped, so
        // en_US and es_US add one entry between them. The list is sorted by plain String order,
        // which is case-sensitive and does not use locale collation.
        Locale[] locales = Locale.getAvailableLocales();
        List<String> countries = new ArrayList<>();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            if (country.trim().length() > 0 && !countries.contains(country)) {
                countries.add(country);
            }
        }
        Collections.sort(countries);
        return countries;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, as are request codes other than the picture
        // selection.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // picture selection request
                case 2001:
                    // A gallery pick returns a content URI in the data; a camera capture with
                    // EXTRA_OUTPUT normally returns none, so it falls through to the file prepared
                    // in openImageIntent.
                    if (data != null && data.getData() != null) {
                        try {
                            // The content URI is turned into a file path and decoded by the image
                            // loader; only a completed load reaches saveUserPhoto. Failed or
                            // cancelled loads leave the current photo unchanged without telling
                            // the view.
                            String filePath = CommonUtils.getFilePathFromContentUri(data.getData(),
                                    context.getContentResolver());
                            HCApplication.getImageLoader().loadImage("file:///" + filePath,
                                    HCApplication.getFeedImageOption(),
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view,
                                                                    FailReason failReason) {
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view,
                                                                      Bitmap loadedImage) {
                                            saveUserPhoto(loadedImage, null);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    }
                            );
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // The camera wrote straight to outputFilterUri, so that file is processed
                        // in place.
                        saveUserPhoto(null, outputFilterUri);
                    }
                    break;
            }
        }
    }

    /**
     * Takes either a decoded bitmap (gallery) or a file URI (camera), and finishes on the executor
     * by pointing the view, outputFilterUri and the user's photo string at the result. Any
     * exception is only printed, which leaves the previous photo in place.
     */
    void saveUserPhoto(final Bitmap bitmap, final Uri uri) {
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bitmap != null) {
                        // Writes a new millisecond-named JPEG in the folder openImageIntent
                        // creates; createNewFile throws if that folder is missing, and an existing
                        // file with the same name is skipped without writing.
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelnoVo", System.currentTimeMillis() + ".jpg");
                        if (!file.exists() && file.createNewFile()) {
                            OutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                            // Scales to width 1000 while keeping the aspect ratio: a 3000×2000
                            // image gives 1000×(2000/3000) = 666.67 height, and a 500×800 image is
                            // enlarged to 1000×1600.
                            float needHeight = 1000 * ((float) bitmap.getHeight() / bitmap.getWidth());
                            Bitmap src = CommonUtils.getResizedBitmap(bitmap, 1000, needHeight);
                            // JPEG quality 70 trades size for the later base64 upload; the stream
                            // is closed before the URI is handed out.
                            src.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                            bos.close();
                            Uri uri = Uri.fromFile(file);
                            view.changeUserLogo(uri);
                            outputFilterUri = uri;
                            AppSingleton.getInstance().getUser().setPhoto(outputFilterUri.toString());
                        }
                    } else {
                        // The camera file is cropped and orientation-checked through
                        // processOriginBitmap; the URI itself stays the same.
                        processOriginBitmap(uri);
                        view.changeUserLogo(uri);
                        outputFilterUri = uri;
                        AppSingleton.getInstance().getUser().setPhoto(outputFilterUri.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Decodes and crops the file's bitmap, passes the file and bitmap to
     * determinePhotoOrientation, then recycles the bitmap. It returns the same URI it was given,
     * and an IOException is only printed.
     */
    private Uri processOriginBitmap(Uri photoUri) {
        try {
            Bitmap bitmap = CommonUtils
                    .cropBitmap(CommonUtils.getBitmapFromFile(view.getAppContext(), photoUri));

            File f = new File(photoUri.getPath());
            CommonUtils.determinePhotoOrientation(f, bitmap);
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photoUri;
    }

    @Override
    public void saveData() {
        // Registration, patch or update is chosen inside PostNewUserRunnable on the executor.
        HCApplication.addTaskToExecutor(new PostNewUserRunnable());
    }


    @Override
    public void updateUserProfile() {
        // Also queued by GetAccessRunnable once event access is granted.
        HCApplication.addTaskToExecutor(new UpdateUserProfileRunnable());
    }

    public void fanOutUser() {
        HCApplication.addTaskToExecutor(new FanOutUser());
    }

    public class FanOutUser implements Runnable {

        @Override
        public void run() {
            // Asks the server to fan out the current profile's user ID, with a fixed second
            // argument. A successful reply is only logged, and failures are ignored, so callers
            // never wait on it.
            Call<BaseResponse> call = networkManager.postFanOut(AppSingleton.getInstance().getProfile().getUserId(), "X97KD1NJGR");
            try {
                Response<BaseResponse> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    Log.e(TAG, "onItemResult: " + response.body().getData().toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyUpdate(Event event) {
        // Only the colour scheme is taken from an event; appConfig keeps its previous value.
        if (event != null) {
            view.setColorScheme(event.getColourScheme());
        }
    }

    @Override
    public void notifyUpdate(AppConfig config) {
        if (config != null) {
            // Kept so getAppConfig can return it; a null config leaves both the field and the
            // colours unchanged.
            appConfig = config;
            view.setColorScheme(appConfig.getColourScheme());
        }
    }

    public void updateUserProfileOnReg() {
        // Used instead of a new post or patch once isRegDone is set.
        HCApplication.addTaskToExecutor(new UpdateUserProfileOnRegistrationRunnable());
    }


    /**
     * Uploads the pending photo, if any, then writes the user to Firebase and re-reads the node
     * through GetUserCallback, which ends with successRegistration. If the upload throws, the
     * error is printed and the update goes ahead with the user's existing images.
     */
    private class UpdateUserProfileRunnable implements Runnable {

        @Override
        public void run() {
            final UserDetails user = AppSingleton.getInstance().getUser();
            final Profile profile = AppSingleton.getInstance().getProfile();
            try {
                if (outputFilterUri != null) {
                    // The photo file is decoded and sent as a data URL with a PNG header followed
                    // by the base64 text.
                    String photo = "data:image/png;base64,"
                            + CommonUtils.encodeBitmapToBase64(CommonUtils
                            .getBitmapFromFile(view.getAppContext(), outputFilterUri));
                    if (photo == null || photo.isEmpty()) {
                        return;
                    }
                    Call<ImageResponse> photoCall = new NetworkManager().postImage(photo, "profile");
                    Response<ImageResponse> photoResponse = photoCall.execute();
                    if (photoResponse.isSuccessful() && photoResponse.body() != null
                            && photoResponse.body().getImages() != null) {
                       // Server-side image references replace the local ones, so the Firebase
                       // write and any later profile post carry the uploaded images.
                       user.setProfileImages(photoResponse.body().getImages());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
           final FireBaseManager fireBaseManager =  FireBaseManager.getInstance(true);
            fireBaseManager.updateUserProfile(user, profile.getUserId(), new FireBaseManager.OnCompletionListener() {
                @Override
                public void onComplete() {
                    // Clears subscriptions on the users root before attaching the one-shot reader
                    // for this user's node.
                    fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getUsersPath());
                    fireBaseManager.subscribeForGetItem(fireBaseManager.getPathManager().getUsersPath() + profile.getUserId(), new GetUserCallback(), User.class);
                }

                @Override
                public void onError(String code, String description) {
                    // Firebase's error code and description go straight to the view.
                    view.unSuccessRegistration(code, description);
                }
            });
        }
    }

    /**
     * Same flow as UpdateUserProfileRunnable, but it uses getInstance() without the flag and
     * attaches the one-shot reader without clearing the users root first.
     */
    private class UpdateUserProfileOnRegistrationRunnable implements Runnable {

        @Override
        public void run() {
            final UserDetails user = AppSingleton.getInstance().getUser();
            final Profile profile = AppSingleton.getInstance().getProfile();
            try {
                if (outputFilterUri != null) {
                    String photo = "data:image/png;base64,"
                            + CommonUtils.encodeBitmapToBase64(CommonUtils
                            .getBitmapFromFile(view.getAppContext(), outputFilterUri));
                    if (photo == null || photo.isEmpty()) {
                        return;
                    }
                    Call<ImageResponse> photoCall = new NetworkManager().postImage(photo, "profile");
                    Response<ImageResponse> photoResponse = photoCall.execute();
                    if (photoResponse.isSuccessful() && photoResponse.body() != null
                            && photoResponse.body().getImages() != null) {
                        user.setProfileImages(photoResponse.body().getImages());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final FireBaseManager fireBaseManager = FireBaseManager.getInstance();
            fireBaseManager.updateUserProfile(user, profile.getUserId(), new FireBaseManager.OnCompletionListener() {
                @Override
                public void onComplete() {
                    fireBaseManager.subscribeForGetItem(fireBaseManager.getPathManager().getUsersPath() + profile.getUserId(), new GetUserCallback(), User.class);
                }

                @Override
                public void onError(String code, String description) {
                    view.unSuccessRegistration(code, description);
                }
            });
        }
    }

    /**
     * Uploads the photo named by the user's photo string (a URI saved by saveUserPhoto), then
     * takes one of the three paths in the comment below. An IOException from the upload or from
     * the register or patch call is reported as unSuccessRegistration(null, null).
     */
    private class PostNewUserRunnable implements Runnable {

        @Override
        public void run() {
            NetworkManager networkManager = new NetworkManager();
            Bitmap photoBitmap = null;
            final UserDetails user = AppSingleton.getInstance().getUser();
            try {
                if (user.getPhoto() != null && !user.getPhoto().isEmpty()) {
                    try {
                        // A photo that cannot be decoded only prints the error; the save continues
                        // without uploading it.
                        photoBitmap = android.provider.MediaStore.Images.Media.getBitmap(view.getAppContext().getContentResolver(), Uri.parse(user.getPhoto()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (photoBitmap != null) {
                        String photo = "data:image/png;base64,"
                                + CommonUtils.encodeBitmapToBase64(photoBitmap);
                        if (photo == null || photo.isEmpty()) {
                            return;
                        }
                        Call<ImageResponse> photoCall = networkManager.postImage(photo, "profile");
                        Response<ImageResponse> photoResponse = photoCall.execute();
                        if (photoResponse.isSuccessful() && photoResponse.body() != null
                                && photoResponse.body().getImages() != null) {
                            user.setProfileImages(photoResponse.body().getImages());
                        }
                    }
                }
                // already registered: update, known user: patch, otherwise register
                Profile profile = AppSingleton.getInstance().getProfile();
                if (isRegDone) {
                    updateUserProfileOnReg();
                } else {

                    if (profile.getUserId() != null) {
                        updateAction(networkManager,  profile);
                    } else {
                        registrationAction(networkManager, user);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                view.unSuccessRegistration(null, null);
            }
        }


        /**
         * Posts a new profile from the screen's fields and the uploaded image references, which
         * are null when no photo was uploaded. On success it stores the returned session and
         * profile, then signs in to Firebase with the returned token.
         */
        private void registrationAction(NetworkManager networkManager, UserDetails user) throws IOException {
            Call<ProfileResponse> profileCall = networkManager.postProfile(
                    view.getAppContext(),
                    user.getEmail(),
                    user.getFullName(),
                    user.getCompany(),
                    user.getAboutMe(),
                    user.getPhone(),
                    user.getWebsite(),
                    user.getProfileImages().getImage(),
                    user.getProfileImages().getSmallImage(),
                    user.getPushToken()
            );
            Response<ProfileResponse> response = profileCall.execute();
            if (response.isSuccessful()) {
                AuthPreferences authPreferences = new AuthPreferences(view.getAppContext());
                // The email comes from the profile held before the server's profile replaces it a
                // few lines down.
                authPreferences.setUserEmail(AppSingleton.getInstance().getProfile().getEmail());
                // A successful reply is assumed to carry a body, a profile and a session.
                DeviceSession deviceSession = response.body().getProfile().getSession();
                Session session = new Session();
                session.setProfile(response.body().getProfile());

                // Each token is copied only when non-empty, so an absent token leaves the
                // previously stored preference untouched.
                if (deviceSession.getToken() != null && !deviceSession.getToken().isEmpty()) {
                    session.setToken(deviceSession.getToken());
                    authPreferences.setFirebaseToken(deviceSession.getToken());
                }
                if (deviceSession.getAccess_token() != null && !deviceSession.getAccess_token().isEmpty()) {
                    session.setAccess_token(deviceSession.getAccess_token());
                    authPreferences.setAuthToken(deviceSession.getAccess_token());
                }
                AppSingleton.getInstance().setSession(session);
                AppSingleton.getInstance().setProfile(response.body().getProfile());
                if (AppSingleton.getInstance().getProfile().getUserId() != null) {
                    authPreferences.setUserId(AppSingleton.getInstance().getProfile().getUserId());
                }
                // Registration counts as done whatever Firebase sign-in returns; only a successful
                // sign-in also subscribes to app configuration.
                FireBaseManager.getInstance(true).fbAuth(session.getToken(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            isRegDone = true;
                            view.successRegistration();
                        } else {
                            isRegDone = true;
                            AppDataWrapper.getInstance().addAppConfigurationObserver(ProfileDetailsPresenter.this);
                            view.successRegistration();
                        }
                    }
                });

            } else {
                // An HTTP error gives no code or description to the view.
                view.unSuccessRegistration(null, null);
            }
        }

        private void updateAction(NetworkManager networkManager, Profile profile) throws IOException {
            // Patches the existing profile and sends the current Firebase instance token with it.
            Call<ProfileResponse> profileCall;profileCall = networkManager.patchProfile(view.getAppContext(), profile, FirebaseInstanceId.getInstance().getToken());
            Response<ProfileResponse> response = profileCall.execute();
            if (response.isSuccessful()) {
                // Set before Firebase sign-in, so a retry after a failed sign-in goes through
                // updateUserProfileOnReg rather than patching again.
                isRegDone = true;
                AuthPreferences authPreferences = new AuthPreferences(view.getAppContext());
                authPreferences.setUserEmail(AppSingleton.getInstance().getProfile().getEmail());
                DeviceSession deviceSession = response.body().getProfile().getSession();
                Session session = new Session();
                session.setProfile(response.body().getProfile());

                if (deviceSession.getToken() != null && !deviceSession.getToken().isEmpty()) {
                    session.setToken(deviceSession.getToken());
                    authPreferences.setFirebaseToken(deviceSession.getToken());
                }
                if (deviceSession.getAccess_token() != null && !deviceSession.getAccess_token().isEmpty()) {
                    session.setAccess_token(deviceSession.getAccess_token());
                    authPreferences.setAuthToken(deviceSession.getAccess_token());
                }
                AppSingleton.getInstance().setSession(session);
                AppSingleton.getInstance().setProfile(response.body().getProfile());
                FireBaseManager.getInstance(true).fbAuth(session.getToken(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Unlike registration, a failed sign-in here shows a toast and does not
                        // call successRegistration.
                        if (!task.isSuccessful()) {
                            isRegDone = true;
                            Toast.makeText(context, HCApplication.mApplicationContext.getString(R.string.authentication_failed), Toast.LENGTH_SHORT).show();
                        } else {
                            isRegDone = true;
                            AppDataWrapper.getInstance().addAppConfigurationObserver(ProfileDetailsPresenter.this);
                            view.successRegistration();
                        }
                    }
                });
            } else {
                view.unSuccessRegistration(null, null);
            }
        }
    }

    /**
     * Sends the event ID and password to the server; on success it links the event's container to
     * the user and continues with updateUserProfile, and on failure it shows an access-denied
     * alert.
     */
    private class GetAccessRunnable implements Runnable {
        private String pass;
        private String eventId;
        /**
         * Built when the runnable is constructed, using the presenter's context.
         */
        AuthPreferences authPreferences = new AuthPreferences(context);

        public GetAccessRunnable(String eventId, String pass) {
            this.pass = pass;
            this.eventId = eventId;
        }

        @Override
        public void run() {
            NetworkManager networkManager = new NetworkManager();
            // Uses the in-memory session's access token and falls back to the stored auth token
            // when that is null or empty; AppSingleton must already hold a session.
            String token = AppSingleton.getInstance().getSession().getAccess_token();

            Call<AccessEventResponse> accessEventResponseCall = networkManager.postAccess(
                    (token == null || token.isEmpty()) ? authPreferences.getAuthToken() : token,
                    eventId, pass);

            try {
                final Response<AccessEventResponse> eventAccessResponse = accessEventResponseCall.execute();
                if (eventAccessResponse.isSuccessful()) {

                    final Event currentEvent = AppSingleton.getInstance().getCurrentEvent();
                    // The container link and stored container ID are skipped when the current
                    // event has no container or an empty one; a current event must exist here.
                    if (currentEvent.getContainer() != null
                            && !currentEvent.getContainer().equals("")) {
                        FireBaseManager.getInstance()
                                .addUserContainer(AppSingleton.getInstance().getUserId(), currentEvent.getContainer());
                        authPreferences.setContainerId(currentEvent.getContainer());
                    }
                    // Crash reports are tagged with the event ID before the profile update, which
                    // ends in successRegistration through GetUserCallback.
                    CommonUtils.setCrashData(context,currentEvent.getEventId(), null, null);
                    updateUserProfile();
                } else {
                    // The server's error body is turned into the alert text; a rejected reply is
                    // assumed to carry an error body.
                    view.showAlertAccessDenied(CommonUtils.getAccessDeniedMessage(context, eventAccessResponse.errorBody().string()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure shows a generic message instead of the server's reason.
                view.showAlertAccessDenied(context.getString(R.string.something_went_wrong));
            }
        }
    }
}

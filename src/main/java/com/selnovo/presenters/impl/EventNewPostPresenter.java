/*
 * Lets a user compose a new event post with text and a single image or short video, and hands the
 * result to the view. openImageIntent and openVideoIntent build chooser intents and remember the
 * camera output file in outputFilterUri. onActivityResult dispatches on the request code: images
 * may pass through a filter screen and end up in the one-element photos list through
 * addImageToArray. Videos over 10 MB are first compressed in VideoCompressAsyncTask; then
 * processVideoData extracts a thumbnail and dimensions, uploads the thumbnail to Firebase Storage
 * and builds videoPost. onResume subscribes to filter data and to the user's block list, and that
 * block list then registers the attendee observer; onPause removes these subscriptions.
 */
package com.selnovo.presenters.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.managers.social.SocialManager;
import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Filter;
import com.selnovo.models.db.Post;
import com.selnovo.models.db.PostVideo;
import com.selnovo.observers.IAttendeesObserver;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IEventNewPostPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventNewPostView;
import com.iceteck.silicompressorr.SiliCompressor;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedFile;

/**
 * Acts as observer for both attendee lists and event configuration; the two notifyUpdate overloads
 * are the entry points for those updates.
 */
public class EventNewPostPresenter
        implements IAttendeesObserver, IConfigurationEventObserver, IEventNewPostPresenter {

    /**
     * Request code for the image chooser result; FILTER_REQUEST_CODE marks the return from the
     * filter screen and VIDEO_REQUEST_CODE the video chooser result.
     */
    public static final int REQUEST_CODE = 2001;
    public static final int VIDEO_REQUEST_CODE = 2002;
    public static final int FILTER_REQUEST_CODE = 1010;
    private static final String TAG = "EventNewPostPresenter";
    /**
     * Output of the compression task, or null when no compression ran or it failed;
     * uploadVideoThumb prefers it over the original path for the video URL.
     */
    File compressedVideoFile;
    /**
     * Built only when a thumbnail upload succeeds and its download URL is known, so it stays null
     * until then and a failed upload leaves the previous value in place.
     */
    PostVideo videoPost;
    private IEventNewPostView view;
    private boolean isWithTwitter;
    private boolean isWithFacebook;
    private boolean isWithLinkedin;
    /**
     * Holds at most one Uri, because addImageToArray clears the list before adding; a video
     * thumbnail also lands here.
     */
    private List<Uri> photos;
    private TwitterAuthClient twitterAuthClient;
    /**
     * Target file for the most recent camera capture; used as the result when the returned intent
     * carries no data URI, and overwritten by each open*Intent call.
     */
    private Uri outputFilterUri;
    /**
     * Graphic filters and text overlays from GetDataCallback, each ending with a Filter(null,
     * null) entry; both are passed to the filter screen.
     */
    private ArrayList<Filter> filters;
    private ArrayList<Filter> texts;
    private FireBaseManager manager;
    /**
     * Ids of users blocked by the current user, filled from the keys of the block-list map; null
     * until the first non-null map arrives.
     */
    private List<String> blockUsers;
    /**
     * Set by GetDataCallback; when either is true, a chosen image goes to the filter screen
     * instead of straight into photos.
     */
    private boolean ShowFilter = false;
    private boolean ShowText = false;
    private String colorEvent;
    private Activity mContext;
    private AuthPreferences pref;
    /**
     * The chosen video, either the picked content URI or outputFilterUri; read later by
     * processVideoData, uploadVideoThumb and the compression task.
     */
    Uri videoUri;
    /**
     * Set true when a picked or filtered photo is stored and false when a video thumbnail is
     * stored in photos.
     */
    boolean imageSelected;

    /**
     * When the activity is null, preferences fall back to the application context, but mContext
     * stays null; the intent builders, onActivityResult and the toasts read mContext, so they need
     * the activity form.
     */
    public EventNewPostPresenter(IEventNewPostView view, Activity context) {
        this.view = view;
        this.photos = new ArrayList<>();
        this.mContext = context;
        if (context != null)
            pref = new AuthPreferences(context);
        else
            pref = new AuthPreferences(HCApplication.mApplicationContext);
        manager = FireBaseManager.getInstance();
    }

    /**
     * An image post passes the photos list, which may be empty, and no video. A video post passes
     * no list and videoPost, which is still null if the thumbnail upload has not finished.
     */
    @Override
    public void sendNewPost(String text, boolean isVideo) {

        if (!isVideo)
            view.postNewFeed(text, photos, null);
        else
            view.postNewFeed(text, null, videoPost);
    }

    @Override
    public String getEventColor() {
        return colorEvent;
    }

    /**
     * The block-list read runs on the app executor, and its callback registers the attendee
     * observer, so mention data is filtered from its first delivery. The filter subscription feeds
     * GetDataCallback.
     */
    @Override
    public void onResume() {
        HCApplication.addTaskToExecutor(new GetBlockUser(pref.getUserId()));
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        manager.subscribeForGetData(manager.getPathManager().getFilter(),
                new GetDataCallback(),
                Filter.class);
    }

    /**
     * Undoes everything onResume set up, including the attendee observer that GetBlockUser added
     * asynchronously and the block-list subscription.
     */
    @Override
    public void onPause() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        EventDataWrapper.getInstance().removeAttendeesObserver(this);
        manager.unSubscribe(manager.getPathManager().getFilter());
        manager.unSubscribe(manager.getPathManager().getBlockUserPath(pref.getUserId()));
    }

    @Override
    public void setTwitterAuthClient(TwitterAuthClient client) {
        try {
            this.twitterAuthClient = client;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a chooser whose main entry is a gallery pick and whose extra entries are one explicit
     * capture intent per camera activity found; with no camera apps only the gallery remains. The
     * output file name uses the current milliseconds.
     */
    @Override
    public Intent openImageIntent() {
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator
                + "EventApp" + File.separator);
        // The mkdir result is not checked; an existing folder is fine.
        root.mkdir();
        final String fname = "Image_" + System.currentTimeMillis() + ".jpg";

        // Stored before returning so onActivityResult can locate the camera output, since capture
        // results often carry no data URI.
        outputFilterUri = Uri.fromFile(new File(root, fname));

        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = view.getAppContext().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            // Targeting the exact activity makes the chooser list each camera app separately, each
            // writing to outputFilterUri.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFilterUri);
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");

        final Intent chooserIntent = Intent.createChooser(galleryIntent, mContext.getString(R.string.select_source));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        return chooserIntent;
    }

    /**
     * Same chooser layout as openImageIntent, but for video capture; the file name is the user id
     * followed by a ddMMyyyyHHmmss timestamp and .mp4, so two calls in the same second give the
     * same name.
     */
    @Override
    public Intent openVideoIntent() {
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "EventApp" + File.separator);
        root.mkdir();
        String time = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date(System.currentTimeMillis()));
        String uid = AppSingleton.getInstance().getUserId();
        String img_name = uid + time;
        outputFilterUri = Uri.fromFile(new File(root, img_name + ".mp4"));
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        final PackageManager packageManager = view.getAppContext().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFilterUri);
            // A camera limit of 59 seconds, so a full-length capture still passes the
            // under-60-second duration check applied after capture.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 59);
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("video/*");

        final Intent chooserIntent = Intent.createChooser(galleryIntent, mContext.getString(R.string.select_source));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        return chooserIntent;
    }

    /**
     * Ignores every result that is not RESULT_OK, then dispatches on the request code. The image,
     * filter, Twitter and video branches each feed a different path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                // With no filters or texts available, the image is stored directly.
                if (!ShowFilter && !ShowText) {
                    if (data != null) {
                        // A gallery pick returns a content URI; its file path is resolved and
                        // loaded through the image loader, and only a completed load stores the
                        // bitmap.
                        if (data.getData() != null) {

                            try {
                                HCApplication.getImageLoader().loadImage("file:///" + CommonUtils.getFilePathFromContentUri(
                                        data.getData(), mContext.getContentResolver()), HCApplication.getFeedImageOption(), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        imageSelected = true;
                                        addImageToArray(loadedImage, null);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A capture result without a data URI means the camera wrote to
                            // outputFilterUri, which is stored without re-encoding.
                            imageSelected = true;
                            addImageToArray(null, outputFilterUri);
                        }
                    } else {
                        imageSelected = true;
                        addImageToArray(null, outputFilterUri);
                    }
                } else if (ShowFilter || ShowText) {
                    if (data != null && data.getData() != null) {
                        view.CallNextActivity(filters, texts, data.getData());
                    } else
                        view.CallNextActivity(filters, texts, outputFilterUri);
                }
            } else if (requestCode == FILTER_REQUEST_CODE) {// After filter
                // The filter screen returns the name of a file in the app's private storage under
                // the extra "image"; the decoded bitmap is then saved again through
                // addImageToArray.
                if (data != null) {
                    FileInputStream fs;
                    try {
                        fs = mContext.openFileInput(data.getStringExtra("image"));
                        Bitmap bitmap = BitmapFactory.decodeStream(fs);
                        fs.close();
                        imageSelected = true;
                        addImageToArray(bitmap, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 140) {
                // Request code 140 is handed to the Twitter auth client, which must have been set
                // through setTwitterAuthClient beforehand.
                twitterAuthClient.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == VIDEO_REQUEST_CODE) {
                Log.d("Video", "Upload");
                // Cleared so a compression result from an earlier video is not attached to this
                // one.
                compressedVideoFile = null;
                if (data != null && data.getData() != null) {
                    videoUri = data.getData();
                } else {
                    videoUri = outputFilterUri;
                }
                // Directory where the compressor writes its output.
                String destinationDir = Environment.getExternalStorageDirectory() + File.separator + "EventApp" + File.separator + "Media/";
                try {
                    String path = CommonUtils.getFilePathFromContentUri(videoUri, mContext.getContentResolver());
                    File inputFile = new File(path);
                    long fileSize = inputFile.length();
                    // Integer division floors the size: an 11,000,000-byte file gives 10 and is
                    // not compressed, so only files of 11 MiB and above take the compression path.
                    long sizeInMB = fileSize / (1024 * 1024);

                    if (sizeInMB > 10) {
                        // A content URI is replaced by a file URI built from its resolved path, so
                        // the compressor always receives a file URI string.
                        if (videoUri.toString().startsWith("content:")) {
                            Uri selectedVideoUri = Uri.fromFile(inputFile);
                            String filePath = selectedVideoUri.toString();
                            // Passing true makes the task apply the under-60-second check after
                            // compression, because large files skip the check below.
                            new VideoCompressAsyncTask(mContext, true).execute(filePath, destinationDir);
                        } else {
                            String filePath = videoUri.toString();
                            new VideoCompressAsyncTask(mContext, true).execute(filePath, destinationDir);
                        }
                    } else {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        try {
                            mediaMetadataRetriever.setDataSource(mContext, videoUri);
                            // The duration is a millisecond string. If it is missing, parseInt
                            // throws, the catch below reports it to the user, and no thumbnail or
                            // post is prepared.
                            int dur = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                            // The seconds value is floored: 59,999 ms gives 59 and passes, 60,000
                            // ms gives 60 and is rejected.
                            if ((dur / 1000) < 60)
                                processVideoData(mediaMetadataRetriever);
                            else {
                                Toast.makeText(mContext, R.string.video_length_msg, Toast.LENGTH_SHORT).show();
                                releaseRetriever(mediaMetadataRetriever);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            releaseRetriever(mediaMetadataRetriever);
                            Toast.makeText(mContext, "Unable to read this video", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Encodes the thumbnail as PNG and uploads it; on success it fetches the download URL and
     * builds a fresh videoPost with that preview URL, the local video path and the given
     * dimensions. Only that success path re-enables the post button that processVideoData
     * disabled; upload or URL failures just show a toast.
     */
    private void uploadVideoThumb(final StorageReference newVideoRef, final long width, final long height, Bitmap bitmap) {
        if (videoUri != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imagedata = baos.toByteArray();
            UploadTask uploadTask = newVideoRef.putBytes(imagedata);
            uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                    if (task.isSuccessful()) {
                        newVideoRef.getDownloadUrl()
                                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri downloadUrl) {
                                        if (downloadUrl == null)
                                            return;
                                        String downloadImageUri = downloadUrl.toString();
                                        videoPost = new PostVideo();
                                        videoPost.setPreviewImageUrl(downloadImageUri);
                                        // The compressed file wins; otherwise the original video's
                                        // resolved path is stored as the video URL.
                                        if(compressedVideoFile != null)
                                            videoPost.setVideoUrl(compressedVideoFile.toString());
                                        else if(videoUri != null) {
                                            try {
                                                videoPost.setVideoUrl(CommonUtils.getFilePathFromContentUri(videoUri, mContext.getContentResolver()));
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        videoPost.setVideoWidth(width);
                                        videoPost.setVideoHeight(height);
                                        view.enableOrDisableButton(true);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(mContext, "Could not upload the video preview", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else
                        Toast.makeText(mContext, "Could not upload the video preview", Toast.LENGTH_SHORT).show();
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // log upload progress
                    double progress = 100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();
                    Log.d("Video thumb Progress", String.valueOf(progress));
                }
            });
        } else
            Toast.makeText(mContext, "Nothing to upload", Toast.LENGTH_SHORT).show();

    }

    /**
     * Runs on the app executor, so callers return before photos changes. A bitmap is scaled to
     * width 1000 with its aspect ratio and written as JPEG quality 70 to a millisecond-named file;
     * a Uri goes through processOriginBitmap and is kept as is. Either way the single stored Uri
     * replaces any earlier one and the view gets the list; an exception skips the view update.
     */
    private void addImageToArray(final Bitmap bitmap, final Uri uri) {
        HCApplication.addTaskToExecutor(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bitmap != null) {
                        File fname = new File(Environment.getExternalStorageDirectory().
                                getAbsolutePath() + "/EventApp", System.currentTimeMillis() + ".jpg");
                        // If the name already exists or creation fails, photos is left unchanged
                        // but the view is still updated with the old list.
                        if (!fname.exists()) {
                            if (fname.createNewFile()) {
                                OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(fname));
                                // Height over width keeps the proportions: an 800x600 bitmap gives
                                // 0.75 and is resized to 1000x750.
                                float scale = ((float) bitmap.getHeight() / (float) bitmap.getWidth());
                                Bitmap liteBitmap = CommonUtils.getResizedBitmap(bitmap, 1000, 1000 * scale);
                                liteBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                                outputStream.close();
                                Uri currentImageUri = Uri.fromFile(fname);
                                if (photos.size() >= 1) {
                                    photos.clear();
                                    photos.add(currentImageUri);
                                } else
                                    photos.add(currentImageUri);
                            }
                        }
                    } else {
                        Uri uri2 = processOriginBitmap(uri);
                        if (photos.size() >= 1) {
                            photos.clear();
                            photos.add(uri2);
                        } else
                            photos.add(uri2);
                    }
                    view.updateImages(photos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the image, passes its file and bitmap to determinePhotoOrientation, frees the bitmap
     * and logs the elapsed milliseconds. It returns the input Uri unchanged even when loading
     * fails, and reads imageUri.getPath, so it expects a file URI such as outputFilterUri.
     */
    private Uri processOriginBitmap(Uri imageUri) {
        try {
            long start = System.currentTimeMillis();
            Bitmap photoBitmaps = CommonUtils.getBitmapFromFile(view.getAppContext(), imageUri);
            File file = new File(imageUri.getPath());
            CommonUtils.determinePhotoOrientation(file, photoBitmaps);
            photoBitmaps.recycle();
            long end = System.currentTimeMillis();
            Log.v("IMG_TIME_SCALE_BITMAP", Long.toString(end - start));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageUri;
    }

    /**
     * Stores the event's colour scheme, later returned by getEventColor, and applies it to the
     * view; a null event changes nothing.
     */
    @Override
    public void notifyUpdate(Event event) {
        if (event != null) {
            colorEvent = event.getColourScheme();
            view.applyColorScheme(colorEvent);
        }
    }

    /**
     * Acts only after postWithFacebook(true).
     */
    @Override
    public void postToFacebook(Post post) {
        if (isWithFacebook) {
            SocialManager sm = new SocialManager(view.getAppContext());
            if (post.getPictures() != null && !post.getPictures().isEmpty()) {
            }
        }
    }

    /**
     * Acts only after postWithTwitter(true). When the post has pictures and a local photo exists,
     * that photo is uploaded first and the tweet is sent with its media id; without text or a
     * media id no tweet is sent. Otherwise a text-only tweet is sent. An IllegalStateException
     * from the Twitter client is caught and logged.
     */
    @Override
    public void postToTwitter(final Post post) {
        if (isWithTwitter) {
            try {
                final TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
                if (post.getPictures() != null && post.getPictures().size() > 0 && photos.size() > 0) {

                    // The upload uses the local file in photos, not the post's picture URL.
                    File thumbnail = new File(photos.get(0).getPath());
                    TypedFile typedFile = new TypedFile("application/octet-stream", thumbnail);

                    twitterApiClient.getMediaService().upload(typedFile, null, null, new Callback<Media>() {
                        @Override
                        public void success(Result<Media> imageResult) {
                            if (post.getText() != null) {
                                if (imageResult.data.mediaIdString != null) {
                                    twitterApiClient.getStatusesService().update(post.getText(),
                                            null,
                                            null,
                                            null,
                                            null,
                                            null,
                                            null,
                                            null,
                                            imageResult.data.mediaIdString,
                                            new Callback<Tweet>() {
                                                @Override
                                                public void success(Result<Tweet> result) {
                                                    Log.v("TWITTER With image", "SUCCESS");
                                                }

                                                @Override
                                                public void failure(TwitterException e) {
                                                    Log.v("TWITTER With image", "UNSUCCESS");
                                                }
                                            });
                                }
                            }
                        }

                        @Override
                        public void failure(TwitterException e) {
                        }
                    });
                } else {
                    twitterApiClient.getStatusesService().update(post.getText(), null, null, null, null, null, null, null, null,
                            new Callback<Tweet>() {
                                @Override
                                public void success(Result<Tweet> result) {
                                    Log.v("TWITTER", "SUCCESS");
                                }

                                @Override
                                public void failure(TwitterException e) {
                                    Log.v("TWITTER", "UNSUCCESS");
                                }
                            });
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only after postWithLinkedin(true): builds a share object with title, description,
     * optional image and submitted URL under content, visibility "anyone" and the text as comment,
     * then logs its JSON. A JSONException is caught and logged.
     */
    @Override
    public void postToLinkedin(Post post) {
        if (isWithLinkedin) {
            try {
                JSONObject visibilityJsonOnject = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                visibilityJsonOnject.put("code", "anyone");
                JSONObject linkedinContent = new JSONObject();
                linkedinContent.put("title", "Share post");
                linkedinContent.put("description", post.getText());
                // A null or empty picture list adds no image. Only the first picture's URL is used.
                if (post.getPictures() != null && !post.getPictures().isEmpty()) {
                    linkedinContent.put("submitted-image-url", post.getPictures().get(0).getPictureUrl());
                }
                linkedinContent.put("submitted-url", "http://eventapp.example");
                jsonObject.put("content", linkedinContent);
                jsonObject.put("visibility", visibilityJsonOnject);
                jsonObject.put("comment", post.getText());
                Log.v("LINKEDIN", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These three flags are read by postToFacebook, postToTwitter and postToLinkedin respectively.
     */
    @Override
    public void postWithFacebook(boolean isWithFacebook) {
        this.isWithFacebook = isWithFacebook;
    }

    @Override
    public void postWithTwitter(boolean isWithTwitter) {
        this.isWithTwitter = isWithTwitter;
    }

    @Override
    public void postWithLinkedin(boolean isWithLinkedin) {
        this.isWithLinkedin = isWithLinkedin;
    }

    /**
     * Clears only the list; the view and videoPost are left as they are.
     */
    @Override
    public void removeImage() {
        if (photos.size() > 0)
            photos.clear();
    }

    /**
     * Removes attendees whose user id is in blockUsers; with no block list yet, all pass. For
     * attendees a, b, c with b blocked, the view gets a and c. A null list is ignored.
     */
    @Override
    public void notifyUpdate(List<Attendee> attendees) {
        if (attendees != null) {
            ArrayList<Attendee> filteredAttendees = new ArrayList<>();
            if (blockUsers != null) {
                for (Attendee attendee : attendees) {
                    if (!blockUsers.contains(attendee.getUserId()))
                        filteredAttendees.add(attendee);
                }
            } else
                filteredAttendees.addAll(attendees);
            view.updateMentionData(filteredAttendees);
        }
    }

    /**
     * Disables the post button first; it is re-enabled only when the thumbnail upload in
     * uploadVideoThumb succeeds. The thumbnail is taken from the video's resolved path and also
     * shown as the single entry in photos. A null thumbnail releases the retriever and leaves the
     * button disabled.
     */
    public void processVideoData(MediaMetadataRetriever mediaMetadataRetriever) {
        view.enableOrDisableButton(false);
        if (videoUri != null) {
            Bitmap bmp = null;
            try {
                bmp = ThumbnailUtils.createVideoThumbnail(CommonUtils.getFilePathFromContentUri(videoUri, mContext.getContentResolver()),
                        MediaStore.Video.Thumbnails.MINI_KIND);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (bmp != null) {
                // Marks the stored image as a video preview before it is saved.
                imageSelected = false;
                addImageToArray(bmp, null);
                String time = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date(System.currentTimeMillis()));
                String uid = AppSingleton.getInstance().getUserId();
                String img_name = uid + time;
                // The thumbnail is stored under videos_thumbnail with the user id plus a
                // ddMMyyyyHHmmss timestamp as its name.
                StorageReference newVideoRef = FirebaseStorage.getInstance().getReference().child("/videos_thumbnail/" + img_name);
                long width, height;

                String orientationMetaData = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // For rotated video the stored dimensions are swapped: a 1920x1080 stream with
                // rotation 90 gives width 1080 and height 1920.
                if ("90".equals(orientationMetaData) || "270".equals(orientationMetaData)) {
                    width = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    height = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                } else {
                    width = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    height = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                }
                try {
                    // Released before the upload, as every needed metadata value has been read.
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                uploadVideoThumb(newVideoRef, width, height, bmp);
            } else
                releaseRetriever(mediaMetadataRetriever);
        }
    }

    private void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses a large video off the UI thread with a loading dialog shown. Parameters are the
     * source URI string and the destination directory. The result is the compressed path, or null
     * when the URI cannot be parsed. onPostExecute then reads the duration and continues with
     * processVideoData; with checkDuration false the 60-second check is skipped.
     */
    class VideoCompressAsyncTask extends AsyncTask<String, String, String> {

        Context mContext;
        boolean checkDuration;

        public VideoCompressAsyncTask(Context context, boolean checkDuration) {
            mContext = context;
            this.checkDuration = checkDuration;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view.showDialog(mContext.getString(R.string.loading));
        }

        @Override
        protected String doInBackground(String... paths) {
            String filePath = null;
            try {
                // Writes a compressed copy into paths[1] and returns its path.
                filePath = SiliCompressor.with(mContext).compressVideo(Uri.parse(paths[0]), paths[1]);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return filePath;
        }


        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            view.dismissDialog();
            // Set before processVideoData so the post's video URL points at the compressed file,
            // or stays null when compression failed so the original is used.
            compressedVideoFile = compressedFilePath != null ? new File(compressedFilePath) : null;
            // Metadata is read from videoUri, the original video, not from the compressed file.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(mContext, videoUri);
            int dur = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (checkDuration) {
                if ((dur / 1000) < 60)
                    processVideoData(mediaMetadataRetriever);
                else {
                    Toast.makeText(mContext, R.string.video_length_msg, Toast.LENGTH_SHORT).show();
                    releaseRetriever(mediaMetadataRetriever);
                }
            } else
                processVideoData(mediaMetadataRetriever);
            Log.i("Silicompressor", "Path: " + compressedFilePath);
        }
    }

    /**
     * Subscribes to the current user's block list. Each non-null result replaces blockUsers with
     * the map's keys; a null map keeps the old list. The attendee observer is re-registered on
     * every result, null included. A failed read registers nothing here, so no mention data
     * arrives.
     */
    private class GetBlockUser implements Runnable {
        String userId;

        public GetBlockUser(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {
            manager.subscribeForGetItem(manager.getPathManager().getBlockUserPath(userId),
                    new IFirebaseManager.OnMapResultCallback() {
                        @Override
                        public void onItemResult(HashMap map) {
                            Log.e(TAG, "onItemResult: " + map);
                            if (map != null) {
                                if (blockUsers == null)
                                    blockUsers = new ArrayList<>();
                                blockUsers.clear();
                                blockUsers.addAll(map.keySet());
                            }
                            //unregister first so the observer is not added twice
                            EventDataWrapper.getInstance().removeAttendeesObserver(EventNewPostPresenter.this);
                            //now register event again
                            EventDataWrapper.getInstance().addAttendeesObserver(EventNewPostPresenter.this);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
        }
    }

    /**
     * Splits filter entries into graphic filters and text overlays and sets ShowFilter and
     * ShowText. A null map turns both flags off and keeps the previous lists; a failure changes
     * nothing.
     */
    private class GetDataCallback implements IFirebaseManager.OnItemsResultCallback {

        public GetDataCallback() {
        }

        @Override
        public void onItemsResult(HashMap map) {
            if (map != null) {
                LinkedHashMap<String, Filter> filter = new LinkedHashMap<>();
                filter.putAll(map);
                filters = new ArrayList<>();
                texts = new ArrayList<>();
                for (Filter filter2 : filter.values()) {
                    // Any type other than "graphic" is treated as a text overlay.
                    if (filter2.getType().equals("graphic"))
                        filters.add(filter2);
                    else
                        texts.add(filter2);
                }
                // A Filter(null, null) entry is appended to both lists, so a size above 1 means at
                // least one real entry. Two graphic filters and no texts give sizes 3 and 1:
                // ShowFilter becomes true and ShowText false.
                filters.add(new Filter(null, null));
                texts.add(new Filter(null, null));
                ShowFilter = filters.size() > 1;
                ShowText = texts.size() > 1;
            } else {
                ShowFilter = false;
                ShowText = false;
            }
        }

        @Override
        public void onFailure() {
        }
    }
}

/*
 * A post's author, text, creation time, media and reactions, assembled through the nested Builder
 * and turned into a database write map by getMap. getMap switches on posttype: for "newPost"
 * (case-insensitive) the creation time becomes the server timestamp, every picture, video and
 * comment gets a fresh key from postReference.push(), and likes are re-keyed to the current
 * profile's user id. Any other type keeps the stored time and existing keys, and also writes
 * complaints. The getters for complaints, pictures, likes and comments create an empty collection
 * on first call and never return null; videos, mentions and likes_by_user can return null.
 */
package com.selnovo.models.db;

import android.os.Parcel;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.gson.Gson;
import com.selnovo.singletons.AppSingleton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Post implements IModel, Serializable {

    public static final String POST_ID = "post_id";
    public static final String AVATAR = "avatar";
    public static final String AVATAR_SMALL = "avatar_small";
    public static final String CREATED_AT = "created_at";
    public static final String FULL_NAME = "full_name";
    public static final String USER_ID = "user_id";
    public static final String TEXT = "text";
    public static final String URL_PREVIEW = "url_preview";
    public static final String COMMENTS = "comments";
    public static final String COMPLAINTS = "complaints";
    public static final String LIKES = "likes";
    public static final String MENTIONS = "mentions";
    public static final String PICTURES = "pictures";
    private static final String LIKES_BY_USER = "likes_by_user";

    /**
     * Carries no annotation and is never written by getMap, like previewContent.
     */
    private String link;

    @SerializedName(fieldName = POST_ID)
    private String post_id;

    @SerializedName(fieldName = AVATAR)
    private String avatar;

    @SerializedName(fieldName = AVATAR_SMALL)
    private String avatar_small;

    @SerializedName(fieldName = CREATED_AT)
    private long created_at;

    @SerializedName(fieldName = FULL_NAME)
    private String full_name;

    @SerializedName(fieldName = USER_ID)
    private String user_id;

    @SerializedName(fieldName = TEXT)
    private String text;


    @SerializedName(fieldName = "pictures")
    private List<Picture> pictures;

    @SerializedName(fieldName = "videos")
    private List<PostVideo> videos;

    /**
     * For an existing post getMap copies these entries key by key; for a new post it re-keys them
     * to the current user's id.
     */
    @SerializedName(fieldName = "likes")
    private HashMap<String, Boolean> likes;


    /**
     * getMap always writes this flag, even when it is false.
     */
    @SerializedName(fieldName = URL_PREVIEW)
    private boolean url_preview = false;


    @SerializedName(fieldName = "complaints")
    private List<Complaint> complaints;

    @SerializedName(fieldName = "mentions")
    private List<Mention> mentions;

    /**
     * Has no lazy getter, so it stays null until set; getMap checks for null before reading it.
     */
    @SerializedName(fieldName =LIKES_BY_USER)
    private HashMap<String,String> likes_by_user;


    private static final String VIDEOS = "videos";

    @SerializedName(fieldName = "comments")
    private List<Comment> comments;



    /**
     * Never written by getMap.
     */
    private UrlPreview previewContent;


    public Post() {
    }

    /**
     * Returns the field itself, so adding to the returned list changes the post; a null field is
     * replaced by an empty list on first call.
     */
    public List<Complaint> getComplaints() {
        if (complaints == null) {
            complaints = new ArrayList<>();
        }
        return complaints;
    }

    public void setComplaints(List<Complaint> complaints) {
        this.complaints = complaints;
    }


    public List<Picture> getPictures() {
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        return pictures;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    /**
     * A LinkedHashMap is stored in the HashMap-typed field, so lazily created likes keep insertion
     * order.
     */
    public HashMap<String, Boolean> getLikes() {
        if (likes == null) {
            likes = new LinkedHashMap<>();
        }
        return likes;
    }

    public void setLikes(HashMap<String, Boolean> likes) {
        this.likes = likes;
    }


    public List<Comment> getComments() {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    /**
     * Each setter stores the reference it is given and returns the builder for chaining; anything
     * not given stays null, 0 or false. Mentions, link and previewContent cannot be set here.
     */
    public static class Builder {

        private String userAvatar;
        private String userAvatarSmall;
        private List<Picture> images;
        private List<PostVideo> videos;
        private String fullName;
        private String userId;
        private String postText;
        private long createdAt;
        private List<Complaint> complaints;
        private HashMap<String, Boolean> likes;
        private HashMap<String, String> likeByUser;
        private List<Comment> comments;
        private boolean urlPreview;
        private String postId;


        public Builder userAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
            return this;
        }

        public Builder userAvatarSmall(String userAvatarSmall) {
            this.userAvatarSmall = userAvatarSmall;
            return this;
        }

        public Builder postImages(List<Picture> images) {
            this.images = images;
            return this;
        }

        public Builder postVideo(List<PostVideo> videos) {
            this.videos = videos;
            return this;
        }


        public Builder fullName(String fullName) {
            this.fullName = fullName;
            return this;
        }

        public Builder postText(String postText) {
            this.postText = postText;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder likes(HashMap<String, Boolean> likes) {
            this.likes = likes;
            return this;
        }

        public Builder comment(List<Comment> comment) {
            this.comments = comment;
            return this;
        }

        public Builder complaint(List<Complaint> complaint) {
            this.complaints = complaint;
            return this;
        }

        public Builder LikeByUser(HashMap<String, String> LikeByUser) {
            this.likeByUser = LikeByUser;
            return this;
        }

        public Builder setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public Builder setUrlPreview(boolean urlPreview) {
            this.urlPreview = urlPreview;
            return this;
        }

        public Builder postId(String postId) {
            this.postId = postId;
            return this;
        }


        /**
         * Copies every builder value into a new Post through its setters; null lists passed here
         * are later swapped for empty ones by the lazy getters, except videos.
         */
        public Post build() {
            Post post = new Post();
            post.setPost_id(this.postId);
            post.setAvatar(this.userAvatar);
            post.setAvatar_small(this.userAvatarSmall);
            post.setFull_name(this.fullName);
            post.setText(this.postText);
            post.setUser_id(this.userId);
            post.setPictures(this.images);
            post.setLikes(this.likes);
            post.setComments(this.comments);
            post.setComplaints(this.complaints);
            post.setCreated_at(this.createdAt);
            post.setUrl_preview(this.urlPreview);
            post.setLikes_by_user(this.likeByUser);
            post.setVideos(this.videos);
            return post;
        }

    }



    /**
     * The SerializedName on the fields is not Gson's own annotation, so Gson names the JSON
     * members after the Java fields, such as post_id and likes_by_user.
     */
    public String getJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * postReference is only used to generate new child keys through push(); posttype "newPost"
     * selects the new-post branch, and any other value selects the edit branch.
     */
    public Map<String, Object> getMap(DatabaseReference postReference, String posttype) {
        Map<String, Object> map = new HashMap<>();
        if (getAvatar() != null) {
            map.put(AVATAR, getAvatar());
        }

        if (getAvatar_small() != null) {
            map.put(AVATAR_SMALL, getAvatar_small());
        }

        // ServerValue.TIMESTAMP is a placeholder that the Firebase server replaces with its own
        // time when the map is written; edits send back the stored created_at unchanged.
        if (posttype.equalsIgnoreCase("newPost")) {
            map.put(CREATED_AT, ServerValue.TIMESTAMP);
        } else {
            map.put(CREATED_AT, getCreated_at());
        }

        if (getFull_name() != null) {
            map.put(FULL_NAME, getFull_name());
        }

        if (getUser_id() != null) {
            map.put(USER_ID, getUser_id());
        }

        if (getText() != null) {
            map.put(TEXT, getText());
        }
        // Written whether or not it is set, unlike the optional string fields above.
        map.put(URL_PREVIEW, isUrl_preview());

        if (posttype.equalsIgnoreCase("newPost"))

        {
            // push() makes a unique key locally; only the key is used here, to name this picture's
            // entry. Two pictures give {pictures={k1={...}, k2={...}}}.
            if (getPictures() != null && !getPictures().isEmpty()) {
                HashMap<String, Object> hashMapImages = new HashMap<>();
                for (int i = 0; i < getPictures().size(); i++) {
                    Picture picture = getPictures().get(i);
                    DatabaseReference childRef = postReference.push();
                    hashMapImages.put(childRef.getKey(), picture.getMap());
                }
                map.put("pictures", hashMapImages);
            }
        }

        else if (getPictures() != null && !getPictures().isEmpty()) {
                HashMap<String, Object> hashMapImages = new HashMap<>();
                for (int i = 0; i < getPictures().size(); i++) {
                    Picture picture = getPictures().get(i);
                    // An existing picture keeps its picture_id key, so the update replaces the
                    // same entry; a picture added during the edit has no id and gets a pushed key.
                    if (picture.getPicture_id() != null)
                    {
                        hashMapImages.put(picture.getPicture_id(), picture.getMap());
                    }

                    else
                    {
                        DatabaseReference childRef = postReference.push();
                        hashMapImages.put(childRef.getKey(), picture.getMap());
                    }

                }
                map.put("pictures", hashMapImages);
            }


        if (posttype.equalsIgnoreCase("newPost")) {
            // getVideos has no lazy creation, so the null check here can be true.
            if (getVideos() != null && !getVideos().isEmpty()) {
                HashMap<String, Object> hashMapVideos = new HashMap<>();
                for (int i = 0; i < getVideos().size(); i++) {
                    PostVideo postVideo = getVideos().get(i);
                    DatabaseReference childRef = postReference.push();
                    hashMapVideos.put(childRef.getKey(), postVideo.getMap());
                }
                map.put(VIDEOS, hashMapVideos);
            }
        }

        else if (getVideos() != null && !getVideos().isEmpty()) {
                HashMap<String, Object> hashMapVideos = new HashMap<>();
                for (int i = 0; i < getVideos().size(); i++) {
                    PostVideo postVideo = getVideos().get(i);
                   // Same keying as pictures, with videoId taking the place of picture_id.
                   if (postVideo.getVideoId()!=null)
                   {
                       hashMapVideos.put(postVideo.getVideoId(), postVideo.getMap());
                   }

                    else
                    {
                        DatabaseReference childRef = postReference.push();
                        hashMapVideos.put(childRef.getKey(), postVideo.getMap());
                    }

                }
                map.put(VIDEOS, hashMapVideos);
            }


        // Comments on a new post are keyed by fresh pushed keys.
        if (posttype.equalsIgnoreCase("newPost")) {
            if (getComments() != null && !getComments().isEmpty()) {
                HashMap<String, Object> hashMapComments = new HashMap<>();
                for (int i = 0; i < getComments().size(); i++) {
                    Comment comment = getComments().get(i);

                    DatabaseReference childRef = postReference.push();
                    hashMapComments.put(childRef.getKey(), comment.getMap());

                }
                map.put("comments", hashMapComments);
            }
        }

        else
            {
            if (getComments() != null && !getComments().isEmpty()) {
                HashMap<String, Object> hashMapComments = new HashMap<>();
                for (int i = 0; i < getComments().size(); i++) {
                    Comment comment = getComments().get(i);
                        // Keyed by comment id with no fallback; a null or repeated id collapses
                        // entries in the HashMap, and the last one put wins.
                        hashMapComments.put(comment.getCommentId(), comment.getMap());

                }
                map.put("comments", hashMapComments);
            }

            // Complaints are written only in this branch, so a new post's map has no complaints
            // key.
            if (getComplaints() != null && !getComplaints().isEmpty()) {
                HashMap<String, Object> hashMapComplaint = new HashMap<>();
                for (int i = 0; i < getComplaints().size(); i++) {
                    // Each complaint is written back as true under its user's id, as
                    // FireBaseManager.complaintPost writes it.
                    hashMapComplaint.put(getComplaints().get(i).getUserId(), true);
                }
                map.put("complaints", hashMapComplaint);

            }


        }


        if (posttype.equalsIgnoreCase("newPost")) {
            // Every entry is stored under the current profile's user id, so the result has one
            // entry holding the value of the last key iterated. This needs a profile loaded in
            // AppSingleton whenever likes is not empty.
            if (getLikes() != null && !getLikes().isEmpty()) {
                HashMap<String, Object> hashMapLikes = new HashMap<>();
                for (String key : getLikes().keySet()) {
                    hashMapLikes.put(AppSingleton.getInstance().getProfile().getUserId(), getLikes().get(key));
                }
                map.put("likes", hashMapLikes);
            }
        } else {
            if (getLikes() != null && !getLikes().isEmpty()) {
                HashMap<String, Object> hashMapLikes = new HashMap<>();

                // Edits copy each like unchanged under its own key.
                for (String key : getLikes().keySet()) {
                    hashMapLikes.put(key, getLikes().get(key));
                }
                map.put("likes", hashMapLikes);
            }
        }


        if (posttype.equalsIgnoreCase("newPost")) {
            // Same re-keying as likes: a new post gets one entry under the current user's id with
            // the last value iterated; edits copy every entry.
            if (getLikes_by_user() != null && !getLikes_by_user().isEmpty()) {
                HashMap<String, Object> hashMapLikesByUser = new HashMap<>();
                for (String key : getLikes_by_user().keySet()) {
                    hashMapLikesByUser.put(AppSingleton.getInstance().getProfile().getUserId(), getLikes_by_user().get(key));
                }
                map.put(LIKES_BY_USER, hashMapLikesByUser);
            }
        } else {
            if (getLikes_by_user() != null && !getLikes_by_user().isEmpty()) {
                HashMap<String, Object> hashMapLikesByUser = new HashMap<>();

                for (String key : getLikes_by_user().keySet()) {
                    hashMapLikesByUser.put(key, getLikes_by_user().get(key));
                }
                map.put(LIKES_BY_USER, hashMapLikesByUser);
            }
        }
        return map;
    }

    public UrlPreview getPreviewContent() {
        return previewContent;
    }

    public void setPreviewContent(UrlPreview previewContent) {
        this.previewContent = previewContent;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar_small() {
        return avatar_small;
    }

    public void setAvatar_small(String avatar_small) {
        this.avatar_small = avatar_small;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isUrl_preview() {
        return url_preview;
    }

    public void setUrl_preview(boolean url_preview) {
        this.url_preview = url_preview;
    }

    /**
     * Can return null; mentions are never written by getMap.
     */
    public List<Mention> getMentions() {
        return mentions;
    }

    public void setMentions(List<Mention> mentions) {
        this.mentions = mentions;
    }


    public HashMap<String, String> getLikes_by_user() {
        return likes_by_user;
    }

    public void setLikes_by_user(HashMap<String, String> likes_by_user) {
        this.likes_by_user = likes_by_user;
    }



    public List<PostVideo> getVideos() {
        return videos;
    }

    public void setVideos(List<PostVideo> videos) {
        this.videos = videos;
    }


    /**
     * Reads six strings in this order, so the writer must match it; created_at, url_preview, lists
     * and maps are not read and keep their defaults.
     */
    protected Post(Parcel in) {
        post_id = in.readString();
        avatar = in.readString();
        avatar_small = in.readString();
        full_name = in.readString();
        user_id = in.readString();
        text = in.readString();
    }


}

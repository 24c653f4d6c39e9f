package com.selnovo.models.temp;

import com.selnovo.models.net.Images;

import java.util.HashMap;
import java.util.Map;

/**
 * Profile details being edited on the profile screens before they are sent to the REST API and the
 * users node. getDataMap gives the update for users/<userId>, under User's keys.
 */
public class UserDetails {

    private String email;
    private String fullName;
    private String company;
    private String aboutMe;
    private String phone;
    private String website;
    /**
     * Local or remote address of the photo picked for upload.
     */
    private String photo;
    private Images profileImages;
    private String pushToken;

    public UserDetails() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Created empty on first call, so callers can set the URLs on it directly.
     */
    public Images getProfileImages() {
        if (profileImages == null) {
            profileImages = new Images();
        }
        return profileImages;
    }

    public void setProfileImages(Images profileImages) {
        this.profileImages = profileImages;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * Only the values that are set are written, so an update leaves the other stored fields as
     * they are. The keys are those User reads: title, sub_title, description, email_address,
     * mobile_number, website_address, icon and icon_small.
     */
    public Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();
        if (getFullName() != null) {
            map.put("title", getFullName());
        }
        if (getCompany() != null) {
            map.put("sub_title", getCompany());
        }
        if (getAboutMe() != null) {
            map.put("description", getAboutMe());
        }
        if (getEmail() != null) {
            map.put("email_address", getEmail());
        }
        if (getPhone() != null) {
            map.put("mobile_number", getPhone());
        }
        if (getWebsite() != null) {
            map.put("website_address", getWebsite());
        }
        // The images are the photo the form holds: a removed one (null) removes it from the node.
        if (profileImages != null) {
            map.put("icon", profileImages.getImage());
            map.put("icon_small", profileImages.getSmallImage());
        }
        return map;
    }
}

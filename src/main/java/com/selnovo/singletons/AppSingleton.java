/*
 * Holds app-wide state in one lazily created instance returned by getInstance: user, profile,
 * social profile, session, current event, sponsor banners, location, loyalty data, pages and app
 * colour. Most fields are plain get/set pairs that store the reference they are given. The getters
 * for user, profile, social profile and session create an empty object on first access, so callers
 * can fill fields without a null check. getBanner combines the current event with
 * getRandomSponsorWithBanner to decide which banner, if any, to show.
 */
package com.selnovo.singletons;

import com.google.android.gms.maps.model.LatLng;
import com.selnovo.HCApplication;
import com.selnovo.models.SocialProfile;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.Sponsor;
import com.selnovo.models.net.Profile;
import com.selnovo.models.net.Session;
import com.selnovo.models.temp.UserDetails;
import com.selnovo.preferences.AuthPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * storing global variables of the App.
 */

public class AppSingleton {

    /**
     * Created on the first getInstance call and reused after that for as long as the static field
     * lives.
     */
    private static AppSingleton singleton;
    private HashMap<String, Event> allevents;
    private List<Sponsor> sponsorBanners = null;
    private UserDetails user;
    private Profile profile;
    private SocialProfile socialProfile;
    private Session session;
    private Event event;
    private String userId;
    private String eventName;
    private String pairId;
    private LatLng currentLocation;
    private boolean isLoyalty;
    private String loyaltyEndDate;
    private List<Page> pages;
    private String appColor;

    private AppSingleton() {
    }

    public String getUserId() {
        // When no ID has been set in memory, the value kept by AuthPreferences is returned, so a
        // stored ID is available before setUserId runs.
        return userId != null ? userId : new AuthPreferences(HCApplication.mApplicationContext).getUserId();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public UserDetails getUser() {
        // Lazily creates an empty UserDetails; calling setUser(null) makes the next call create a
        // fresh one.
        if (user == null) {
            user = new UserDetails();
        }
        return user;
    }

    public void setUser(UserDetails user) {
        this.user = user;
    }

    public Profile getProfile() {
        // Same lazy pattern as getUser: a null profile is replaced by a new empty Profile on read.
        if (profile == null)
            profile = new Profile();
        return profile;
    }

    public void setProfile(Profile p) {
        profile = p;
    }

    public static AppSingleton getInstance() {

        if (singleton == null) {
            singleton = new AppSingleton();
        }

        return singleton;
    }

    public Session getSession() {
        // Never returns null: a missing session is replaced by a new empty Session, which is then
        // kept for later calls.
        if (session == null) {
            session = new Session();
        }
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setCurrentEvent(Event mEvent) {
        this.event = mEvent;
    }

    public Event getCurrentEvent() {
        return event;
    }

    public SocialProfile getSocialProfile() {
        if (socialProfile == null) {
            socialProfile = new SocialProfile();
        }
        return socialProfile;
    }

    public void setSocialProfile(SocialProfile socialProfile) {
        this.socialProfile = socialProfile;
    }

    public void setSponsorWithBanners(List<Sponsor> sponsorBanners) {
        this.sponsorBanners = sponsorBanners;
    }

    public List<Sponsor> getSponsorWithBanners() {
        return sponsorBanners;
    }

    /**
     * Returns null for a null or empty list; otherwise each sponsor is equally likely, e.g. with 3
     * sponsors nextInt(3) yields index 0, 1 or 2.
     */
    public Sponsor getRandomSponsorWithBanner() {

        Sponsor sponsor;
        try {
            if (sponsorBanners == null || sponsorBanners.size() == 0) {
                return null;
            }

            int size = sponsorBanners.size();
            Random random = new Random();
            int randomNumber = random.nextInt(size);
            sponsor = sponsorBanners.get(randomNumber);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

            sponsor = null;
        }

        return sponsor;
    }

    /**
     * Returns null when no banner should be shown, otherwise a map with the keys BANNER_LINK and
     * BANNER_IMAGE.
     */
    public Map<String,String> getBanner() {

        boolean isBannerAvailable = true;
        String bannerLink = null;
        String bannerImage = null;

        if ("X97KD1NJGR".equals("EVENTAPP")) {

            if (event == null || event.isBannerAdvertisingPaid()) {

                if (event == null || event.isBannerAdvertisingEnabled()) {

                    Sponsor sponsor = getRandomSponsorWithBanner();

                    if (sponsor != null) {
                        bannerImage = sponsor.getSponsorBannerImage();
                        bannerLink = sponsor.getSponsorBannerLink();
                    } else {
                        isBannerAvailable = false;
                    }


                } else {
                    isBannerAvailable = false;
                }
            } else {
                bannerLink = "https://www.eventapp.example";
                bannerImage = "https://cdn.eventapp.example/marketing/banner/app_banner.gif";
            }

        } else {
            // A banner is shown when there is no current event or the event enables banner
            // advertising; the image and link come from a random sponsor, and an empty sponsor
            // list makes the banner unavailable.
            if (event == null || event.isBannerAdvertisingEnabled()) {

                Sponsor sponsor = getRandomSponsorWithBanner();

                if (sponsor != null) {
                    bannerImage = sponsor.getSponsorBannerImage();
                    bannerLink = sponsor.getSponsorBannerLink();
                } else {
                    isBannerAvailable = false;
                }


            } else {
               // A current event with banner advertising disabled suppresses the banner, even if
               // sponsors are loaded.
               isBannerAvailable = false;
            }
        }

        Map<String , String> bannerMap = null;
        // A returned map always holds both keys, though either value may be null if the sponsor
        // returns null for it.
        if (isBannerAvailable) {
            bannerMap = new HashMap<>();
            bannerMap.put("BANNER_LINK", bannerLink);
            bannerMap.put("BANNER_IMAGE", bannerImage);
        }

        return bannerMap;
    }

    public void setCurrentLocation(LatLng latLng) {
        this.currentLocation = latLng;
    }

    public LatLng getCurrentLocation() {
        return currentLocation;
    }

    public String getPairId() {
        return pairId;
    }

    public void setPairId(String pairId) {
        this.pairId = pairId;
    }

    public HashMap<String, Event> getAllevents() {
        return allevents;
    }

    public void setAllevents(HashMap<String, Event> allevents) {
        this.allevents = allevents;
    }

    public boolean isLoyalty() {
        return isLoyalty;
    }

    public void setLoyalty(boolean loyalty) {
        isLoyalty = loyalty;
    }

    public String getLoyaltyEndDate() {
        return loyaltyEndDate;
    }

    public void setLoyaltyEndDate(String loyaltyEndDate) {
        this.loyaltyEndDate = loyaltyEndDate;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public String getAppColor() {
        return appColor;
    }

    public void setAppColor(String appColor) {
        this.appColor = appColor;
    }
}

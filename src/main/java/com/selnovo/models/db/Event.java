/*
 * Describes one event: its title, schedule, formats, branding, venue and location, terms, totals,
 * feature switches and six poll colours. Each annotated field names the key it is read from, while
 * eventId carries no annotation and is set through its setter. Most members are plain accessors;
 * the two time methods turn the stored start and end strings into epoch milliseconds through one
 * shared date parser, returning 0 when a string is missing or does not parse. Several feature
 * flags start with fixed defaults that hold until something assigns them.
 */
package com.selnovo.models.db;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Event implements IModel {

    @SerializedName(fieldName = "title")
    private String title;
    /**
     * Despite the key name, getStartTimeInMilliseconds parses this as text in the originDateFormat
     * pattern, not as a number of seconds.
     */
    @SerializedName(fieldName = "start_date_time_unix")
    private String startDateTimeUnix;
    /**
     * Same text form as the start; getEndTimeInMilliseconds parses it.
     */
    @SerializedName(fieldName = "end_date_time_unix")
    private String endDateTimeUnix;
    /**
     * Display formats kept as given strings; nothing in this class applies them to the start or
     * end values.
     */
    @SerializedName(fieldName = "date_format")
    private String dateFormat;
    @SerializedName(fieldName = "time_format")
    private String timeFormat;
    @SerializedName(fieldName = "is_interactivity_enabled")
    private boolean isInteractivityEnabled;
    @SerializedName(fieldName = "is_banner_advertising_enabled")
    private boolean isBannerAdvertisingEnabled;
    @SerializedName(fieldName = "is_banner_advertising_paid")
    private boolean isBannerAdvertisingPaid;
    @SerializedName(fieldName = "user_id")
    private String userId;
    @SerializedName(fieldName = "event_sec")
    private String eventSec;
    /**
     * App icon and splash screen each come in a full and a small variant, kept as separate
     * strings.
     */
    @SerializedName(fieldName = "app_icon")
    private String appIcon;
    @SerializedName(fieldName = "app_icon_small")
    private String appIconSmall;
    @SerializedName(fieldName = "app_splashscreen")
    private String appSplashScreen;
    @SerializedName(fieldName = "app_splashscreen_small")
    private String appSplashScreenSmall;
    /**
     * Same key as AppConfig's colour scheme; kept as a raw string.
     */
    @SerializedName(fieldName = "colour_scheme")
    private String colourScheme;
    @SerializedName(fieldName = "add_terms")
    private boolean addTerms;
    @SerializedName(fieldName = "description")
    private String description;
    @SerializedName(fieldName = "venue")
    private String venue;
    /**
     * Latitude and longitude as doubles, 0.0 when never set.
     */
    @SerializedName(fieldName = "geo_lat")
    private double geoLatitude;
    @SerializedName(fieldName = "geo_long")
    private double geoLongitude;
    @SerializedName(fieldName = "terms_info")
    private String termsInfo;
    @SerializedName(fieldName = "terms_url")
    private String termsUrl;
    /**
     * Stored only; the time methods ignore it and parse in the parser's own zone.
     */
    @SerializedName(fieldName = "time_zone")
    private String timeZone;
    @SerializedName(fieldName = "status")
    private String status;
    /**
     * Counts kept as long; this class only stores them and never recomputes them from other data.
     */
    @SerializedName(fieldName = "total_sessions")
    private long totalSessions;
    @SerializedName(fieldName = "total_speakers")
    private long totalSpeakers;
    @SerializedName(fieldName = "total_exhibitors")
    private long totalExhibitors;
    @SerializedName(fieldName = "total_attendees")
    private long totalAttendees;
    @SerializedName(fieldName = "total_infobooths")
    private long totalInfobooth;
    @SerializedName(fieldName = "home_page_type")
    private String homePageType;
    /**
     * These flags start with fixed values: contact_swap, session_selection, uber and visible begin
     * true, and qr_scanning and featured begin false, so an Event whose flags are never assigned
     * keeps these defaults.
     */
    @SerializedName(fieldName = "contact_swap")
    private boolean contact_swap = true;
    @SerializedName(fieldName = "qr_scanning")
    private boolean qr_scanning = false;
    @SerializedName(fieldName = "session_selection")
    private boolean session_selection = true;
    /**
     * Kept as an unparsed string; unlike the start and end values, no method here converts it.
     */
    @SerializedName(fieldName = "session_selection_from_date")
    private String session_selection_from_date;
    @SerializedName(fieldName = "uber")
    private boolean uber = true;
    @SerializedName(fieldName = "visible")
    private boolean visible = true;
    @SerializedName(fieldName = "container")
    private String container;
    @SerializedName(fieldName = "featured")
    private boolean featured = false;
    /**
     * Unlike the data fields around it, carries no source key annotation; callers set it with
     * setEventId.
     */
    private String eventId;
    /**
     * Questions are held as a single string, not a list.
     */
    @SerializedName(fieldName = "questions")
    private String questions;
    @SerializedName(fieldName = "check_in")
    private boolean checkIn;

    /**
     * Six separate poll colour strings, each with its own getter and setter rather than an array,
     * so adding a seventh means a new field and accessor pair.
     */
    @SerializedName(fieldName = "poll_colour1")
    private String pollColour1;

    @SerializedName(fieldName = "poll_colour2")
    private String pollColour2;

    @SerializedName(fieldName = "poll_colour3")
    private String pollColour3;

    @SerializedName(fieldName = "poll_colour4")
    private String pollColour4;

    @SerializedName(fieldName = "poll_colour5")
    private String pollColour5;

    @SerializedName(fieldName = "poll_colour6")
    private String pollColour6;

    /**
     * Parser for the start and end strings: year-month-day, then 24-hour time. SimpleDateFormat
     * reads in the default time zone, so one string gives different milliseconds under different
     * zones, and the timeZone field plays no part. transient marks it as outside the serialized
     * state. One instance per Event is shared by both time methods, and SimpleDateFormat keeps
     * mutable state, so they must not run at once on the same Event from several threads.
     */
    private transient SimpleDateFormat originDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public SimpleDateFormat getOriginDateFormat() {
        return originDateFormat;
    }

    /**
     * Replacing the parser changes how both time methods read their strings, for example to set a
     * time zone; if null is set, they throw NullPointerException when a string is present, and
     * they do not catch it.
     */
    public void setOriginDateFormat(SimpleDateFormat originDateFormat) {
        this.originDateFormat = originDateFormat;
    }

    public long getTotalAttendees() {
        return totalAttendees;
    }

    public void setTotalAttendees(long totalAttendees) {
        this.totalAttendees = totalAttendees;
    }

    public long getTotalExhibitors() {
        return totalExhibitors;
    }

    public void setTotalExhibitors(long totalExhibitors) {
        this.totalExhibitors = totalExhibitors;
    }

    public long getTotalInfobooth() {
        return totalInfobooth;
    }

    public void setTotalInfobooth(long totalInfobooth) {
        this.totalInfobooth = totalInfobooth;
    }

    public long getTotalSessions() {
        return totalSessions;
    }

    public void setTotalSessions(long totalSessions) {
        this.totalSessions = totalSessions;
    }

    public String getHomePageType() {
        return homePageType;
    }

    public void setHomePageType(String homePageType) {
        this.homePageType = homePageType;
    }

    public long getTotalSpeakers() {
        return totalSpeakers;
    }

    public void setTotalSpeakers(long totalSpeakers) {
        this.totalSpeakers = totalSpeakers;
    }

    public boolean isInteractivityEnabled() {
        return isInteractivityEnabled;
    }

    public void setInteractivityEnabled(boolean interactivityEnabled) {
        isInteractivityEnabled = interactivityEnabled;
    }

    public String getEventSec() {
        return eventSec;
    }

    public void setEventSec(String eventSec) {
        this.eventSec = eventSec;
    }

    /**
     * Returns whatever setEventId stored, or null if it was never set.
     */
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getPollColour1() {
        return pollColour1;
    }

    public void setPollColour1(String pollColour1) {
        this.pollColour1 = pollColour1;
    }

    public String getPollColour2() {
        return pollColour2;
    }

    public void setPollColour2(String pollColour2) {
        this.pollColour2 = pollColour2;
    }

    public String getPollColour3() {
        return pollColour3;
    }

    public void setPollColour3(String pollColour3) {
        this.pollColour3 = pollColour3;
    }

    public String getPollColour4() {
        return pollColour4;
    }

    public void setPollColour4(String pollColour4) {
        this.pollColour4 = pollColour4;
    }

    public String getPollColour5() {
        return pollColour5;
    }

    public void setPollColour5(String pollColour5) {
        this.pollColour5 = pollColour5;
    }

    public String getPollColour6() {
        return pollColour6;
    }

    public void setPollColour6(String pollColour6) {
        this.pollColour6 = pollColour6;
    }

    public boolean isAddTerms() {
        return addTerms;
    }

    public void setAddTerms(boolean addTerms) {
        this.addTerms = addTerms;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppIconSmall() {
        return appIconSmall;
    }

    public void setAppIconSmall(String appIconSmall) {
        this.appIconSmall = appIconSmall;
    }

    public String getAppSplashScreen() {
        return appSplashScreen;
    }

    public void setAppSplashScreen(String appSplashScreen) {
        this.appSplashScreen = appSplashScreen;
    }

    public String getAppSplashScreenSmall() {
        return appSplashScreenSmall;
    }

    public void setAppSplashScreenSmall(String appSplashScreenSmall) {
        this.appSplashScreenSmall = appSplashScreenSmall;
    }

    public String getColourScheme() {
        return colourScheme;
    }

    public void setColourScheme(String colourScheme) {
        this.colourScheme = colourScheme;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEndDateTimeUnix() {
        return endDateTimeUnix;
    }

    public void setEndDateTimeUnix(String endDateTimeUnix) {
        this.endDateTimeUnix = endDateTimeUnix;
    }

    public double getGeoLatitude() {
        return geoLatitude;
    }

    public void setGeoLatitude(double geoLatitude) {
        this.geoLatitude = geoLatitude;
    }

    public double getGeoLongitude() {
        return geoLongitude;
    }

    public void setGeoLongitude(double geoLongitude) {
        this.geoLongitude = geoLongitude;
    }

    public String getStartDateTimeUnix() {
        return startDateTimeUnix;
    }

    public void setStartDateTimeUnix(String startDateTimeUnix) {
        this.startDateTimeUnix = startDateTimeUnix;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTermsInfo() {
        return termsInfo;
    }

    public void setTermsInfo(String termsInfo) {
        this.termsInfo = termsInfo;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public boolean isBannerAdvertisingEnabled() {
        return isBannerAdvertisingEnabled;
    }

    public void setIsBannerAdvertisingEnabled(boolean bannerAdvertisingEnabled) {
        isBannerAdvertisingEnabled = bannerAdvertisingEnabled;
    }

    public boolean isBannerAdvertisingPaid() {
        return isBannerAdvertisingPaid;
    }

    public void setIsBannerAdvertisingPaid(boolean bannerAdvertisingPaid) {
        isBannerAdvertisingPaid = bannerAdvertisingPaid;
    }

    /**
     * Returns the start as epoch milliseconds. A null or empty string skips parsing and returns 0;
     * a string that does not match the pattern throws ParseException, which is caught, printed and
     * also gives 0, so callers cannot tell missing input from bad input. For example,
     * "1500000000", a bare number, fails at the first dash and returns 0. Parsing is lenient by
     * default, so out-of-range fields roll over instead of failing, and text after a full match is
     * ignored.
     */
    public long getStartTimeInMilliseconds() {
        try {
            if (getStartDateTimeUnix() != null && !getStartDateTimeUnix().isEmpty()) {
                Date date = originDateFormat.parse(getStartDateTimeUnix());
                return date.getTime();
            }
        } catch (ParseException | NumberFormatException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Mirrors getStartTimeInMilliseconds for the end string with the same rules, so a missing or
     * unparseable end gives 0, which compares as earlier than any parsed start.
     */
    public long getEndTimeInMilliseconds() {
        try {
            if (getEndDateTimeUnix() != null && !getEndDateTimeUnix().isEmpty()) {
                Date date = originDateFormat.parse(getEndDateTimeUnix());
                return date.getTime();
            }
        } catch (ParseException | NumberFormatException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public boolean isContact_swap() {
        return contact_swap;
    }

    public void setContact_swap(boolean contact_swap) {
        this.contact_swap = contact_swap;
    }

    public boolean isQr_scanning() {
        return qr_scanning;
    }

    public void setQr_scanning(boolean qr_scanning) {
        this.qr_scanning = qr_scanning;
    }

    public boolean isSession_selection() {
        return session_selection;
    }

    public void setSession_selection(boolean session_selection) {
        this.session_selection = session_selection;
    }

    /**
     * Returned raw; callers parse it themselves if they need a time.
     */
    public String getSession_selection_from_date() {
        return session_selection_from_date;
    }

    public void setSession_selection_from_date(String session_selection_from_date) {
        this.session_selection_from_date = session_selection_from_date;
    }

    public boolean isUber() {
        return uber;
    }

    public void setUber(boolean uber) {
        this.uber = uber;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    /**
     * checkIn has no default value, so it is false unless set.
     */
    public boolean isCheckIn() {
        return checkIn;
    }

    public void setCheckIn(boolean checkIn) {
        this.checkIn = checkIn;
    }
}

/*
 * Builds slash-separated database location strings for an event app, one getter per collection or
 * record. Almost every path starts from getBasePath ("/public/"); getConfigPath, getQueueTasksPath
 * and getDemoEvent are the exceptions. Event-scoped paths hang under getEventsDataBasePath, which
 * inserts the eventName given to the constructor. The two fields are set only in the constructor
 * and only read afterwards, so each call builds a fresh string and the getters need no call order.
 * The private base helpers end in "/", so callers append their segment with no separator.
 */
package com.selnovo.managers.net;

import com.selnovo.singletons.AppSingleton;

public class CloudDBPathManager {

    /**
     * Fills the event segment of every events_data path and of the p2p_chats paths that take no
     * event argument (getAllRooms, getAllMessages, getEventRooms).
     */
    private String eventName;
    /**
     * Read only by userCurrentUserId and getUserEventsAccessPath; every method that has its own
     * userId parameter shadows this field and ignores it.
     */
    private String userId;

    /**
     * Neither argument is checked, so a null or empty value is accepted here and only shows up
     * later inside the built strings.
     */
    public CloudDBPathManager(String eventName, String userId) {
        this.eventName = eventName;
        this.userId = userId;
    }

    public String getCurrentEventName() {
        return eventName;
    }

    public String userCurrentUserId() {
        return userId;
    }

    /**
     * Event-scoped collection getters append their segment with no trailing slash, e.g. eventName
     * "e1" gives "/public/events_data/e1/attendees".
     */
    public String getAttendeesPath() {
        return new StringBuilder(getEventsDataBasePath()).append("attendees").toString();
    }

    public String getCompanyContactsPath() {
        return new StringBuilder(getEventsDataBasePath()).append("company_contacts").toString();
    }

    public String getContactDetailsPath() {
        return new StringBuilder(getEventsDataBasePath()).append("contact_details").toString();
    }

    public String getDocumentsPath() {
        return new StringBuilder(getEventsDataBasePath()).append("documents").toString();
    }

    public String getExhibitorsPath() {
        return new StringBuilder(getEventsDataBasePath()).append("exhibitors").toString();
    }

    public String getInfoboothsPath() {
        return new StringBuilder(getEventsDataBasePath()).append("infobooths").toString();
    }

    public String getWebViewsPath() {
        return new StringBuilder(getEventsDataBasePath()).append("webviews").toString();
    }

    public String getIndoorMaps() {
        return new StringBuilder(getEventsDataBasePath()).append("indoor_maps").toString();
    }

    public String getMapsPath() {
        return new StringBuilder(getEventsDataBasePath()).append("maps").toString();
    }

    public String getPagesPath() {
        return new StringBuilder(getEventsDataBasePath()).append("pages").toString();
    }

    public String getSessionsPath() {
        return new StringBuilder(getEventsDataBasePath()).append("sessions").toString();
    }

    public String getSessionsSpeakersPath() {
        return new StringBuilder(getEventsDataBasePath()).append("sessions_speakers").toString();
    }

    public String getSpeakersPath() {
        return new StringBuilder(getEventsDataBasePath()).append("speakers").toString();
    }

    public String getSpeakersSessionsPath() {
        return new StringBuilder(getEventsDataBasePath()).append("speakers_sessions").toString();
    }

    public String getSponsorCategoriesPath() {
        return new StringBuilder(getEventsDataBasePath()).append("sponsor_categories").toString();
    }

    public String getSponsorsPath() {
        return new StringBuilder(getEventsDataBasePath()).append("sponsors").toString();
    }

    public String getScavengerPath() {
        return new StringBuilder(getEventsDataBasePath()).append("scavenger_hunts").toString();
    }
    public String getScavengerCompletedPath() {
        return new StringBuilder(getEventsDataBasePath()).append("scavenger_hunts_completed").toString();
    }

    public String getTracksPath() {
        return new StringBuilder(getEventsDataBasePath()).append("tracks").toString();
    }

    public String getVideosPath() {
        return new StringBuilder(getEventsDataBasePath()).append("videos").toString();
    }

    /**
     * Loyalty data is keyed per attendee below "attendees_loyalty"; the rewards, tasks and
     * qr_codes getters below extend this exact prefix by one more segment.
     */
    public String getAttendeeLoyaltyPath(String attendeeId) {
        return new StringBuilder(getEventsDataBasePath()).append("attendees_loyalty").append("/").append(attendeeId).toString();
    }

    /**
     * For event "e1" and attendee "a7" the result is
     * "/public/events_data/e1/attendees_loyalty/a7/rewards".
     */
    public String getRewardsPath(String attendeeId) {
        return new StringBuilder(getEventsDataBasePath()).append("attendees_loyalty").append("/").append(attendeeId)
                .append("/").append("rewards").toString();
    }
    public String getTaskPath(String attendeeId) {
        return new StringBuilder(getEventsDataBasePath()).append("attendees_loyalty").append("/").append(attendeeId)
                .append("/").append("tasks").toString();
    }

    public String getQRCodePath(String attendeeId) {
        return new StringBuilder(getEventsDataBasePath()).append("attendees_loyalty").append("/").append(attendeeId)
                .append("/").append("qr_codes").toString();
    }

    /**
     * Returns the events_list entry of the current event with a trailing slash; when eventName is
     * null or empty the name comes from AppSingleton, as chosen in getEventsListBasePath.
     */
    public String getEventConfPath() {
        return new StringBuilder(getEventsListBasePath()).toString();
    }

    /**
     * The id goes straight after "/public/users/", e.g. "u9" gives "/public/users/u9"; a null id
     * is appended as the text "null".
     */
    public String getUserByIdPath(String id) {
        return new StringBuilder(getUsersBasePath()).append(id).toString();
    }

    public String getUsersPath() {
        return new StringBuilder(getUsersBasePath()).toString();
    }

    /**
     * Unlike getEventsOfUser, this uses the userId field, giving "/public/users_events/<userId>".
     */
    public String getUserEventsAccessPath() {
        return new StringBuilder(getUsersEventsBasePath()).append(userId).toString();
    }

    /**
     * Ends with "/", unlike most collection getters, so a child key can be appended directly.
     */
    public String getContainerListPath() {
        return new StringBuilder(getBasePath()).append("containers").append("/").toString();
    }

    public String getEventsListPath() {
        return new StringBuilder(getBasePath()).append("events_list").append("/").toString();
    }

    /**
     * StringBuilder appends a null String as "null", so with no event name this yields
     * "/public/events_data/null/"; unlike getEventsListBasePath there is no AppSingleton fallback
     * here.
     */
    public String getEventsDataBasePath() {
        return new StringBuilder(getBasePath()).append("events_data").append("/").append(eventName).append("/").toString();
    }

    private String getEventsListBasePath() {
        // An empty or null eventName switches to AppSingleton.getInstance().getEventName(), e.g.
        // eventName "" with a singleton name "e2" gives "/public/events_list/e2/".
        if (eventName != null && !eventName.isEmpty())
            return new StringBuilder(getBasePath()).append("events_list").append("/").append(
                    eventName).append("/").toString();
        else {
            return new StringBuilder(getBasePath()).append("events_list").append("/").append(AppSingleton
                    .getInstance().getEventName()).append("/").toString();
        }
    }

    private String getUsersBasePath() {
        return new StringBuilder(getBasePath()).append("users").append("/").toString();
    }

    private String getUsersEventsBasePath() {
        return new StringBuilder(getBasePath()).append("users_events").append("/")
                .toString();
    }

    private String getUsersContainerBasePath() {
        return new StringBuilder(getBasePath()).append("users_containers").append("/")
                .toString();
    }

    /**
     * Root of nearly every path in this class.
     */
    private String getBasePath() {
        return new StringBuilder().append("/").append("public").append("/").toString();
    }

    /**
     * Sits beside "/public/" rather than under it: "/config/".
     */
    public String getConfigPath() {
        return new StringBuilder().append("/").append("config").append("/").toString();
    }

    public String getApp() {
        return getBasePath();
    }

    /**
     * Builds the same string as getAllRooms, "/public/p2p_chats/<eventName>/rooms", by plain
     * concatenation.
     */
    public String getEventRooms() {
        return new StringBuilder(getBasePath()).toString() + "p2p_chats" + "/" + eventName + "/" + "rooms";
    }

    /**
     * Points at the is_approved flag of one request, e.g. owner "o1" and request "r5" give
     * "/public/contact_swaps/o1/requests/r5/is_approved".
     */
    public String getContactSwapPath(String requestId, String ownerId) {
        return new StringBuilder(getBasePath()).toString() + "contact_swaps" + "/" + ownerId + "/" + "requests"
                + "/" + requestId + "/" + "is_approved";

    }

    /**
     * Same request node as getContactSwapPath without the flag segment, ending in "/" so a field
     * name can follow.
     */
    public String getContactSwapPathWithoutApproved(String requestId, String ownerId) {
        return new StringBuilder(getBasePath()).toString() + "contact_swaps" + "/" + ownerId + "/" + "requests"
                + "/" + requestId + "/";
    }

    /**
     * Returns the same string as getContactSwapPath, but its parameters come as (ownerId,
     * requestId), the reverse order, so callers must follow each signature.
     */
    public String getAcceptContactSwapPath(String ownerId, String requestId) {
        return new StringBuilder(getBasePath()).toString() + "contact_swaps" + "/" + ownerId + "/" + "requests"
                + "/" + requestId + "/" + "is_approved";
    }

    /**
     * Per-id entry below "notification_discards"; the no-argument overload returns the parent with
     * a trailing slash instead.
     */
    public String getNotificationDiscards(String id) {
        return new StringBuilder(getEventsDataBasePath()).append("notification_discards").append("/").append(id).toString();
    }

    public String getNotificationDiscards() {
        return new StringBuilder(getEventsDataBasePath()).append("notification_discards").append("/").toString();
    }

    public String getNotificationRead(String id) {
        return new StringBuilder(getEventsDataBasePath()).append("notification_read").append("/").append(id).toString();
    }

    /**
     * Keyed by user first, then sponsor:
     * "/public/events_data/<event>/sponsor_scanned/<userId>/<sponsorId>"; the one-argument
     * overload stops at the user node.
     */
    public String getScannedSponser(String userId, String sponsorId) {
        return new StringBuilder(getEventsDataBasePath()).append("sponsor_scanned").append("/")
                .append(userId).append("/")
                .append(sponsorId).toString();
    }

    public String getScannedExhibitor(String userId, String exhibitorId) {
        return new StringBuilder(getEventsDataBasePath()).append("exhibitor_scanned").append("/")
                .append(userId).append("/")
                .append(exhibitorId).toString();
    }

    public String getScannedExhibitor(String userId) {
        return new StringBuilder(getEventsDataBasePath()).append("exhibitor_scanned").append("/")
                .append(userId).toString();
    }

    public String getScannedSponser(String userId) {
        return new StringBuilder(getEventsDataBasePath()).append("sponsor_scanned").append("/")
                .append(userId).toString();
    }

    public String getNotificationRead () {
        return new StringBuilder(getEventsDataBasePath()).append("notification_read").append("/").toString();
    }

    /**
     * Starts at "/queue/tasks" outside "/public/" and has no trailing slash.
     */
    public String getQueueTasksPath() {
        return new StringBuilder("/").append("queue").append("/").append("tasks").toString();
    }

    public String getFeed() {
        return new StringBuilder(getEventsDataBasePath()).append("feed").toString();
    }

    /**
     * Feed children share the prefix "/public/events_data/<event>/feed/<postId>/", e.g. post "p3"
     * in "e1" gives ".../e1/feed/p3/likes".
     */
    public String getLikesPath(String postId) {
        return new StringBuilder(getEventsDataBasePath()).append("feed").append("/").append(postId).append("/")
                .append("likes").toString();
    }

    public String getLikesByUserPath(String postId) {
        return new StringBuilder(getEventsDataBasePath()).append("feed").append("/").append(postId).append("/")
                .append("likes_by_user").toString();
    }

    /**
     * The user's block_user node holds two separate children; this one ends in "/block_user_id",
     * and getBlockUserMessagePath ends in "/block_user_message_id".
     */
    public String getBlockUserPath(String userId) {
        return new StringBuilder(getEventsDataBasePath()).append("block_user").append("/").append(userId).
                append("/block_user_id").toString();
    }

    public String getBlockUserMessagePath(String userId) {
        return new StringBuilder(getEventsDataBasePath()).append("block_user").append("/").append(userId).
                append("/block_user_message_id").toString();
    }


    public String getComplaintPath(String postId) {
        return new StringBuilder(getEventsDataBasePath()).append("feed").append("/").append(postId).append("/")
                .append("complaints").toString();
    }

    public String getMentionsPath(String postId) {
        return new StringBuilder(getEventsDataBasePath()).append("feed").append("/").append(postId).append("/")
                .append("mentions").toString();
    }

    /**
     * Nests two levels below the post: ".../feed/<postId>/comments/<commentId>/mentions".
     */
    public String getCommentMentionsPath(String postId, String commentId) {
        return new StringBuilder(getEventsDataBasePath()).append("feed").append("/").append(postId).append("/")
                .append("comments").append("/").append(commentId).append("/").append("mentions").toString();
    }

    /**
     * Uses the parameter, not the field, so any user's users_events entry can be addressed.
     */
    public String getEventsOfUser(String userId) {
        return new StringBuilder(getUsersEventsBasePath()).append(userId).toString();
    }

    /**
     * Built from the private users_containers base: "/public/users_containers/<userId>", and
     * getContainerOfUser adds "/<containerId>".
     */
    public String getContainer(String userId) {
        return new StringBuilder(getUsersContainerBasePath()).append(userId).toString();
    }

    public String getContainerOfUser(String userId, String containerId) {
        return new StringBuilder(getUsersContainerBasePath()).append(userId).append("/")
                .append(containerId).toString();
    }

    /**
     * A fixed literal that ignores both fields and, unlike the other paths, has no leading slash.
     */
    public String getDemoEvent() {
        return "apps/DEMO/public/events_list/DEMO";
    }

    public String getCommentsPath(String postId) {
        return new StringBuilder(getEventsDataBasePath()).append("feed").append("/").append(postId).append("/")
                .append("comments").toString();
    }

    public String getNotifications() {
        return new StringBuilder(getEventsDataBasePath()).append("notifications").toString();
    }

    public String getMessages() {
        return new StringBuilder(getEventsDataBasePath()).append("messages").toString();
    }

    /**
     * Contacts are stored per user outside any event:
     * "/public/users_contacts/<userId>/<contactId>".
     */
    public String getUsersContacts(String userId, String contactId) {
        return new StringBuilder(getBasePath()).append("users_contacts").append("/").append(userId).append("/").append(contactId).toString();
    }

    public String getUsersContacts(String userId) {
        return new StringBuilder(getBasePath()).append("users_contacts").append("/").append(userId).toString();
    }

    public String getSessionQuestion() {
        return new StringBuilder(getEventsDataBasePath()).append("session_questions").toString();
    }

    /**
     * Ends with "/", unlike the other session collections, so a session key can be appended
     * directly.
     */
    public String getSessionsAttendees() {
        return new StringBuilder(getEventsDataBasePath()).append("sessions_attendees").append("/").toString();
    }

    public String getSessionQuestionVotes() {
        return new StringBuilder(getEventsDataBasePath()).append("session_question_votes").toString();
    }

    /**
     * As in getAllRooms, the segment after p2p_chats is the event id: room "r1" in event "e1"
     * gives "/public/p2p_chats/e1/messages/r1".
     */
    public String getMessagesByRoom(String roomId, String eventId) {
        return new StringBuilder(getBasePath()).append("p2p_chats").append("/").append(eventId)
                .append("/").append("messages").append("/").append(roomId).toString();
    }

    /**
     * Points at the "is_viewed" flag of one message:
     * "/public/p2p_chats/<eventId>/messages/<roomId>/<messageId>/is_viewed".
     */
    public String getMessageById(String roomId, String eventId, String messageId) {
        return new StringBuilder(getBasePath()).append("p2p_chats").append("/").append(eventId)
                .append("/").append("messages").append("/").append(roomId)
                .append("/").append(messageId)
                .append("/is_viewed").toString();
    }

    /**
     * Takes the event from the field, while getMessagesByRoom and getMessageById take it as an
     * argument.
     */
    public String getAllRooms() {
        return new StringBuilder(getBasePath()).append("p2p_chats").append("/")
                .append(eventName).append("/").append("rooms").toString();
    }

    public String getAllMessages() {
        return new StringBuilder(getBasePath()).append("p2p_chats").append("/")
                .append(eventName).append("/").append("messages").toString();
    }

    public String getPollQuestions() {
        return new StringBuilder(getEventsDataBasePath()).append("poll_questions").toString();
    }

    public String getPollAnswers() {
        return new StringBuilder(getEventsDataBasePath()).append("poll_answers").toString();
    }

    public String getPollVotes() {
        return new StringBuilder(getEventsDataBasePath()).append("poll_votes").toString();
    }

    public String getFeedbackAnswers() {
        return new StringBuilder(getEventsDataBasePath()).append("feedback_answers").toString();
    }

    public String getFeedbackChoices() {
        return new StringBuilder(getEventsDataBasePath()).append("feedback_choices").toString();
    }

    public String getFeedbackForms() {
        return new StringBuilder(getEventsDataBasePath()).append("feedback_forms").toString();
    }

    public String getSessionRatings() {
        return new StringBuilder(getEventsDataBasePath()).append("session_ratings").toString();
    }

    public String getFilter() {
        return new StringBuilder(getEventsDataBasePath()).append("filters").toString();
    }

    public String getFeedBackSubmittedPath() {
        return new StringBuilder(getEventsDataBasePath()).append("feedback_submitted").toString();
    }

    /**
     * Not event-scoped: always "/public/induction/welcome_post", whatever the event.
     */
    public String getPinnedPostPath() {
        return new StringBuilder(getBasePath()).append("induction").append("/").append("welcome_post").toString();
    }

    /**
     * For event "e1", attendee "a7", induction "i2" and section "s4" the result is
     * "/public/events_data/e1/attendees_induction/a7/i2/sections/s4".
     */
    public String getInductionSectionPath(String attendeeId, String inductionId, String sectionId){
        return new StringBuilder(getEventsDataBasePath()).append("attendees_induction").append("/").append(attendeeId).append("/").append(inductionId).append("/sections/").append(sectionId).toString();
    }

    /**
     * Parent node of every induction and section path that getInductionSectionPath builds for the
     * same attendee.
     */
    public String getAttendeeInductionPath(String attendeeId){
        return new StringBuilder(getEventsDataBasePath()).append("attendees_induction").append("/").append(attendeeId).toString();
    }
}

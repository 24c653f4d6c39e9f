// Stand-in for the app's REST API server (https://api.example): one account as the server keeps it,
// with the PIN and password that the real server would mail to the user.
package example.api;

import java.util.LinkedHashMap;
import java.util.Map;

final class ApiUser {
    final String uid;
    String email;
    String fullName;
    String company;
    String description;
    String mobileNumber;
    String website;
    String icon;
    String iconSmall;
    /** True once the profile has a full name. */
    boolean registered;
    String pin;
    String password;

    ApiUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    /**
     * Takes the profile fields from a form (the keys of RestAPIConstants); absent fields keep their
     * values.
     */
    void apply(Map<String, String> form) {
        if (form.containsKey("full_name")) {
            fullName = form.get("full_name");
        }
        if (form.containsKey("company")) {
            company = form.get("company");
        }
        if (form.containsKey("description")) {
            description = form.get("description");
        }
        if (form.containsKey("mobile_number")) {
            mobileNumber = form.get("mobile_number");
        }
        if (form.containsKey("website")) {
            website = form.get("website");
        }
        if (form.containsKey("icon")) {
            icon = form.get("icon");
        }
        if (form.containsKey("icon_small")) {
            iconSmall = form.get("icon_small");
        }
        if (fullName != null && !fullName.trim().isEmpty()) {
            registered = true;
        }
    }

    /**
     * Takes the fields the app has written itself to public/users/<uid> (keys of models.db.User),
     * so that profile edits made in the database show in the server's answers.
     */
    void applyRecord(Map<?, ?> record) {
        if (record == null) {
            return;
        }
        fullName = text(record.get("title"), fullName);
        company = text(record.get("sub_title"), company);
        description = text(record.get("description"), description);
        mobileNumber = text(record.get("mobile_number"), mobileNumber);
        website = text(record.get("website_address"), website);
        icon = text(record.get("icon"), icon);
        iconSmall = text(record.get("icon_small"), iconSmall);
        if (fullName != null && !fullName.trim().isEmpty()) {
            registered = true;
        }
    }

    /** The user record under the keys of models.db.User; null fields are left out. */
    Map<String, Object> record() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", uid);
        put(map, "email_address", email);
        put(map, "title", fullName);
        put(map, "sub_title", company);
        put(map, "description", description);
        put(map, "mobile_number", mobileNumber);
        put(map, "website_address", website);
        put(map, "icon", icon);
        put(map, "icon_small", iconSmall);
        return map;
    }

    /** The attendee record under the keys of models.db.Attendee; null fields are left out. */
    Map<String, Object> attendee() {
        Map<String, Object> map = new LinkedHashMap<>();
        put(map, "title", fullName);
        put(map, "sub_title", company);
        put(map, "description", description);
        put(map, "email_address", email);
        put(map, "mobile_number", mobileNumber);
        put(map, "website_address", website);
        put(map, "icon_small", iconSmall);
        return map;
    }

    /** The user under the keys of models.net.Auth and models.net.Profile. */
    Map<String, Object> profile() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", uid);
        put(map, "email", email);
        put(map, "full_name", fullName);
        put(map, "company", company);
        put(map, "description", description);
        put(map, "mobile_number", mobileNumber);
        put(map, "website", website);
        put(map, "icon", icon);
        put(map, "icon_small", iconSmall);
        map.put("is_registered", registered);
        return map;
    }

    private static void put(Map<String, Object> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static String text(Object value, String fallback) {
        return value instanceof String ? (String) value : fallback;
    }
}

// Stand-in for the app's REST API server (https://api.example): the tokens it issues. Both are JWTs
// (header.payload.signature, base64url, HMAC-SHA256 with a key made per server): the Firebase custom
// token carries the "uid" claim that the FirebaseAuth stand-in signs in with, the access token carries
// "uid" and "exp", which SplashPresenter checks with com.auth0.android.jwt.JWT.
package example.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Tokens {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String HEADER = "{\"alg\":\"HS256\",\"typ\":\"JWT\"}";

    private final Gson gson = new Gson();
    private final byte[] key = new byte[32];

    Tokens() {
        new SecureRandom().nextBytes(key);
    }

    /**
     * A token for the user that expires lifetimeSeconds from now (a negative lifetime gives a token
     * that has already expired).
     */
    String issue(String uid, String email, String type, long lifetimeSeconds) {
        long now = System.currentTimeMillis() / 1000L;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("uid", uid);
        if (email != null) {
            claims.put("email", email);
        }
        claims.put("type", type);
        claims.put("iat", now);
        claims.put("exp", now + lifetimeSeconds);
        String unsigned = encode(HEADER.getBytes(UTF_8)) + "." + encode(gson.toJson(claims).getBytes(UTF_8));
        return unsigned + "." + encode(sign(unsigned));
    }

    /**
     * The uid of a token this server signed, of the given type and not expired; null otherwise.
     */
    String uidOf(String token, String type) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] signature = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(signature, sign(parts[0] + "." + parts[1]))) {
                return null;
            }
            Map<String, Object> claims = gson.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), UTF_8),
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
            Object exp = claims.get("exp");
            if (!type.equals(claims.get("type")) || !(exp instanceof Number)
                    || ((Number) exp).longValue() * 1000L < System.currentTimeMillis()) {
                return null;
            }
            return (String) claims.get("uid");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}

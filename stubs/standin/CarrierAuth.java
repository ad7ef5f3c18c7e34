/*
 * Stand-in for the mobile carrier's number-authentication service behind one-key sign-in: the
 * sign-in SDK on the phone gets a one-time token for the SIM's number, issued to the app id it
 * was started with, and the game's server redeems the token for that number with its own app id.
 */
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CarrierAuth {
    /** appId + "/" + number, by token. */
    private static final Map<String, String> issued = new ConcurrentHashMap<>();

    public static String issueToken(String appId, String number) {
        String token = UUID.randomUUID().toString().replace("-", "");
        issued.put(token, appId + "/" + number);
        return token;
    }

    /**
     * The number the token was issued for to this app; null for a token unknown, already redeemed
     * or issued to another app.
     */
    public static String redeem(String appId, String token) {
        String grant = token == null ? null : issued.remove(token);
        return grant != null && grant.startsWith(appId + "/") ? grant.substring(appId.length() + 1) : null;
    }
}

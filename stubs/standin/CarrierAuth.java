/*
 * Stand-in for the mobile carrier's number-authentication service behind one-key sign-in: the
 * sign-in SDK on the phone gets a one-time token for the SIM's number, and the game's server
 * redeems the token for that number.
 */
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CarrierAuth {
    private static final Map<String, String> numbers = new ConcurrentHashMap<>();

    public static String issueToken(String number) {
        String token = UUID.randomUUID().toString().replace("-", "");
        numbers.put(token, number);
        return token;
    }

    /** The number the token was issued for, or null for a token unknown or already redeemed. */
    public static String redeem(String token) {
        return token == null ? null : numbers.remove(token);
    }
}

/*
 * Stand-in for the device-identifier (OAID) service that the phone maker's system provides.
 * It derives stable ids from this device's Android id: oaid for the device, vaid for the app's
 * vendor on the device, aaid for this install.
 */
package standin;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceIdService {
    public static class Ids {
        public String oaid;
        public String vaid;
        public String aaid;
    }

    public static Ids query(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String vendor = context.getPackageName();
        int dot = vendor.lastIndexOf('.');
        vendor = dot > 0 ? vendor.substring(0, dot) : vendor;
        SharedPreferences prefs = context.getSharedPreferences("standin_deviceid", Context.MODE_PRIVATE);
        String aaid = prefs.getString("aaid", null);
        if (aaid == null) {
            aaid = UUID.randomUUID().toString();
            prefs.edit().putString("aaid", aaid).apply();
        }
        Ids ids = new Ids();
        ids.oaid = uuid("oaid:" + androidId);
        ids.vaid = uuid("vaid:" + androidId + ":" + vendor);
        ids.aaid = aaid;
        return ids;
    }

    private static String uuid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}

/*
 * Reads the app's own signing certificate through PackageManager and returns the SHA-1 digest of
 * the first signature as colon-separated uppercase hex pairs. It gives an empty string when there
 * is no signature or any step throws.
 */
package com.lanbero.gamesdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 应用签名证书的 SHA1 指纹
 */
public class SignCheck {
    private final Context context;

    public SignCheck(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public String getCertificateSHA1Fingerprint() {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only signatures[0] is hashed; SHA-1 gives 20 bytes, so the result is 20 pairs joined
            // by 19 colons.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                if (i > 0) {
                    sb.append(':');
                }
                // Masking with 0xff turns a negative byte such as -1 into 255, which prints as FF.
                sb.append(String.format("%02X", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

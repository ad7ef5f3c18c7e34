/*
 * Turns the device's reported brand into an integer code: Samsung gives 1, Huawei gives 0, any
 * other brand gives -1.
 */
package com.cmic.sso.sdk.tencent.brand;

import android.annotation.SuppressLint;
import android.os.Build;

@SuppressLint("NewApi")
public class BrandDetector {
    public static enum Brand {
        UNKNOWN, SAMSUNG, HUAWEI;
    }

    static int getBrandCode() {
        return toCode(detectBrand());
    }

    private static int toCode(Brand brand) {
        switch (brand) {
            case SAMSUNG:
                return 1;
            case HUAWEI:
                return 0;
            default:
                // Only UNKNOWN reaches this branch.
                return -1;
        }
    }

    private static Brand detectBrand() {
        String value = Build.BRAND;
        // The match ignores case, so "SAMSUNG" and "Samsung" both match, but a value with extra
        // words or spaces does not.
        if (value.equalsIgnoreCase("samsung")) {
            return Brand.SAMSUNG;
        }
        if (value.equalsIgnoreCase("Huawei")) {
            return Brand.HUAWEI;
        }
        return Brand.UNKNOWN;
    }

}

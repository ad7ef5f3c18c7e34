package com.lanbero.gamesdk.plugin.recordlogin;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证校验、年龄与日期工具
 */
public class Utils {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11; remainder 2 gives X.
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * Full years from the birthday (in the given format) to now; 0 when it is empty or unreadable.
     */
    public static int getAgeByFormat(String birthday, String format) {
        Date birth = parse(birthday, format);
        if (birth == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        Calendar born = Calendar.getInstance();
        born.setTime(birth);
        // Calendar.MONTH counts from 0 on both sides, so month*100+day still orders dates: March
        // 15 is 215.
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // not yet had this year's birthday
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                < born.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        // A birthday in the future gives 0 and not a negative age.
        return Math.max(age, 0);
    }

    /**
     * The national 18-digit ID: 17 digits, a real birth date no later than today at 6-13, and the
     * check digit (ISO 7064 MOD 11-2, X for 10) at the end.
     */
    public static boolean checkIdCardValidation(String idCard) {
        // The pattern check comes first so getBirthDay always has 18 characters to cut.
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        Date birth = parse(getBirthDay(idCard), "yyyyMMdd");
        // Non-lenient parsing rejects dates such as 20230230. A parsed birth date is local
        // midnight, so a birth today passes.
        if (birth == null || birth.getTime() > System.currentTimeMillis()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * The birth date in the ID, yyyyMMdd.
     */
    public static String getBirthDay(String idCard) {
        // Needs at least 14 characters, or substring throws.
        return idCard.substring(6, 14);
    }

    /**
     * Today, yyyyMMdd.
     */
    public static String getNowDayStr() {
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    private static Date parse(String text, String format) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        dateFormat.setLenient(false);
        try {
            return dateFormat.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}

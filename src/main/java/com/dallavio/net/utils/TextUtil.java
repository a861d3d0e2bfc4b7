/*
 * Text helpers shared by the modules: & colour codes to §, short money amounts (1500 -> 1.5K with
 * the letters the economy config gives), and durations in seconds as "1h 2m 3s".
 */
package com.dallavio.net.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class TextUtil {

    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    private TextUtil() {}

    public static String colorize(String text) {
        if (text == null) return "";
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length - 1; i++) {
            if (c[i] == '&' && CODES.indexOf(c[i + 1]) >= 0) {
                c[i] = '§';
                c[i + 1] = Character.toLowerCase(c[i + 1]);
            }
        }
        return new String(c);
    }

    /** Up to two decimals, with K, M or B once the amount reaches a thousand, a million or a billion. */
    public static String formatNumber(double amount, String k, String m, String b) {
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        df.setRoundingMode(RoundingMode.DOWN);
        double abs = Math.abs(amount);
        if (abs >= 1_000_000_000d) return df.format(amount / 1_000_000_000d) + b;
        if (abs >= 1_000_000d) return df.format(amount / 1_000_000d) + m;
        if (abs >= 1_000d) return df.format(amount / 1_000d) + k;
        return df.format(amount);
    }

    public static String formatTime(long seconds) {
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) sb.append(h).append("h ");
        if (m > 0) sb.append(m).append("m ");
        if (s > 0 || sb.length() == 0) sb.append(s).append("s");
        return sb.toString().trim();
    }
}

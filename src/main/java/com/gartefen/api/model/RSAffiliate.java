/*
 * Holds an affiliate's app settings and branding, with colors kept both as hex strings and as
 * integer ARGB values. instanceFromDictionary fills the fields and then calls updateColors, which
 * parses the strings and derives lighter and darker shades through lighten and darken. The integer
 * color fields are only meaningful after that call.
 */
package com.gartefen.api.model;

import android.graphics.Color;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSAffiliate extends RSResponseBase {
    public String apiKey;
    public String applicationTitle;
    public String applicationLogo;
    public String topOfWallet;
    public String topOfWalletLocal;
    public Boolean isDefaultAffiliate;

    public Boolean nationalCouponsEnabled;
    public Boolean localCouponsEnabled;
    public Boolean rewardsEnabled;
    public Boolean eventsEnabled;
    public Boolean categoriesEnabled;
    public String rewardsRedeemTitle;
    public String inviteCode;
    public String primaryColor;
    public String primaryColorDark;
    public String secondaryColor;
    public String secondaryTextColor;

    public Boolean messagingEnabled = false;


    public int primaryColorStd;
    public int primaryColorDarkStd;
    public int secondaryColorStd;
    public int secondaryColorRippleStd;
    public int secondaryColorDarkStd;
    public int secondaryTextColorStd;

    /**
     * Order matters: primaryColorDarkStd is first derived by darkening primaryColor by 15 percent,
     * then replaced if an explicit primaryColorDark is given. A color field whose source string is
     * null keeps its previous value, zero on a new object; the text color is the exception and
     * falls back to white.
     */
    public void updateColors() {
        if (secondaryTextColor != null) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything else.
            secondaryTextColorStd = Color.parseColor(secondaryTextColor);
        } else {
            secondaryTextColorStd = Color.parseColor("#ffffff");
        }

        if (secondaryColor != null) {
            secondaryColorStd = Color.parseColor(secondaryColor);
            secondaryColorRippleStd = lighten(secondaryColorStd, 0.25);
            secondaryColorDarkStd = darken(secondaryColorStd, .15);
        }

        if (primaryColor != null) {
            primaryColorStd = Color.parseColor(primaryColor);
            primaryColorDarkStd = darken(primaryColorStd, .15);
        }

        if (primaryColorDark != null) {
            primaryColorDarkStd = Color.parseColor(primaryColorDark);
        }
    }

    /**
     * Both flags are unboxed here, so both must be set before this is called.
     */
    public Boolean bothNationalAndLocal() {
        return localCouponsEnabled && nationalCouponsEnabled;
    }

    /**
     * Scales each RGB channel up by the given fraction and keeps alpha. With 0.25, a channel of
     * 200 becomes 250, and 240 would give 300 but is capped at 255. A channel of 0 stays 0, so
     * black is unchanged.
     */
    public static int lighten(int color, double darkerPercentage) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red = lightenColor(red, darkerPercentage);
        green = lightenColor(green, darkerPercentage);
        blue = lightenColor(blue, darkerPercentage);

        return Color.argb(Color.alpha(color), red, green, blue);
    }

    public static int darken(int color, double darkerPercentage) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red = darkenColor(red, darkerPercentage);
        green = darkenColor(green, darkerPercentage);
        blue = darkenColor(blue, darkerPercentage);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * Reduces one channel by the given fraction and truncates to int: with 0.15, 200 becomes 170
     * and 15 becomes 12.
     */
    private static int darkenColor(int color, double darkerPercentage) {
        return (int) Math.max(color - (color * darkerPercentage), 0);
    }

    private static int lightenColor(int color, double darkerPercentage) {
        return (int) Math.min(color + (color * darkerPercentage), 255);
    }

    public static RSAffiliate instanceFromDictionary(TreeMap<String, Object> dictionary) {
        RSAffiliate obj = new RSAffiliate();
        RSAffiliate.setAttributesFromDictionary(dictionary, obj);
        obj.updateColors();
        return obj;
    }
}

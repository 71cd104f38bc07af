/*
 * Describes a third-party login request by provider type code and auth ticket. Also offers two
 * static checks on whether the VK and Facebook options apply on this device.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.content.res.Resources;

import com.transsion.xuanniao.account.R;

import java.io.Serializable;

public class LoginThird implements Serializable {
    /**
     * Provider codes; the values are not in declaration order, e.g. TECNO_TYPE is 4 and
     * TWITTER_TYPE is 3.
     */
    public static final int FACEBOOK_TYPE = 1;
    public static final int GOOGLE_TYPE = 2;
    public static final int INFINIX_TYPE = 5;
    public static final int ITEL_TYPE = 6;
    public static final int LINE_TYPE = 7;
    public static final int TECNO_TYPE = 4;
    public static final int TWITTER_TYPE = 3;
    public static final int VK_TYPE = 8;
    public String authTicket;
    public String clientId;
    private int thirdType;
    private String thirdToken;

    public LoginThird(int thirdType, String authTicket) {
        this.thirdType = thirdType;
        this.authTicket = authTicket;
        // thirdToken starts equal to authTicket and only diverges through setThirdToken.
        this.thirdToken = authTicket;
    }

    public int getThirdType() {
        return this.thirdType;
    }

    public void setThirdType(int thirdType) {
        this.thirdType = thirdType;
    }

    public String getThirdToken() {
        return this.thirdToken;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }

    /**
     * True only when the xn_language string resource is ru, kk-rKZ or uk-rUA, compared ignoring
     * case; with no Resources the empty string matches none of them.
     */
    public static boolean isVKSupport(Context context) {
        String languageString = "";
        Resources resources = context.getResources();
        if (resources != null) {
            languageString = resources.getString(R.string.xn_language);
        }
        return "ru".equalsIgnoreCase(languageString) || "kk-rKZ".equalsIgnoreCase(languageString) || "uk-rUA".equalsIgnoreCase(languageString);
    }

    /**
     * False when the device reports the given system feature; any exception falls back to true.
     */
    public static boolean isFbSupport(Context context) {
        try {
            return !context.getPackageManager().hasSystemFeature("com.google.android.feature.RU");
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}

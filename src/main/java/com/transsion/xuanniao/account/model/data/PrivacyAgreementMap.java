/*
 * Static lookup tables that map a key to a link, matched when the input string contains the key.
 */
package com.transsion.xuanniao.account.model.data;

import java.util.HashMap;

public class PrivacyAgreementMap {
    public static HashMap<String, String> privacyMaps = new HashMap<>();
    public static HashMap<String, String> agreementMaps = new HashMap<>();

    /**
     * Returns the value of the first key found inside str, or an empty string. HashMap order is
     * unspecified, so when several keys match, which one is chosen is not fixed.
     */
    public static String getPrivacyUrl(String str) {
        for (String next : privacyMaps.keySet()) {
            if (str.contains(next)) {
                return privacyMaps.get(next);
            }
        }
        return "";
    }

    /**
     * Same substring lookup as getPrivacyUrl, run over agreementMaps.
     */
    public static String getAgreementUrl(String str) {
        for (String next : agreementMaps.keySet()) {
            if (str.contains(next)) {
                return agreementMaps.get(next);
            }
        }
        return "";
    }

    private static String getHost() {
        return "https://render.example/";
    }
}

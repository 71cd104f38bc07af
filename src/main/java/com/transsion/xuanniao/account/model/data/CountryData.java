package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.xuanniao.account.R;

import java.util.ArrayList;
import java.util.Locale;

public class CountryData {
    public ArrayList<Country> countries;
    public long baseTime;
    public long validity;

    public static class Country {
        public String code;
        public String country;
        public String displayName;
        public String language;
        public boolean isSelected;
    }

    public static String getCountryCode(Context context, ArrayList<Country> countries) {
        String code = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getString("country_code", "");
        if (TextUtils.isEmpty(code) && countries != null) {
            String name = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
            for (Country c : countries) {
                if (name.equals(c.country)) {
                    return c.code;
                }
            }
        }
        return code;
    }

    public static String getEnName(Context context, String displayName, ArrayList<Country> countries) {
        if (countries != null) {
            for (Country c : countries) {
                if (TextUtils.equals(displayName, c.displayName)) {
                    return c.country;
                }
            }
        }
        return "";
    }

    public static String getCode(Context context, String displayName, ArrayList<Country> countries) {
        if (countries != null) {
            for (Country c : countries) {
                if (TextUtils.equals(displayName, c.displayName)) {
                    return c.code;
                }
            }
        }
        return "";
    }

    public static CountryData makeCountryData(Context context) {
        CountryData data = new CountryData();
        data.countries = new ArrayList<>();
        String language = context.getString(R.string.xn_language);
        for (String item : context.getResources().getStringArray(R.array.xn_countries)) {
            String[] iso = item.split("\\|");
            Locale locale = new Locale("", iso[0]);
            Country country = new Country();
            country.code = iso[1];
            country.country = locale.getDisplayCountry(Locale.ENGLISH);
            country.displayName = locale.getDisplayCountry();
            country.language = language;
            data.countries.add(country);
        }
        return data;
    }
}

/*
 * Builds, on first use, one shared lookup between country names and codes read from two
 * string-array resources, then answers code-to-name, name-to-code and position-to-code queries;
 * each accessor is synchronized on the class, so the instance is created once.
 */
package tv.galritec.iptv.configurations;

import android.content.res.Resources;

import java.util.HashMap;

import tv.galritec.iptv.R;

public class Country {
    private static Country country;
    HashMap<String, String> codesByName;
    HashMap<String, String> namesByCode;
    String[] countryNames = null;
    String[] countryCodes = null;

    /**
     * Pairs the arrays by index, so name i maps to code i; a repeated name or code keeps only its
     * last pairing in its map.
     */
    private Country(Resources resources) {
        this.codesByName = new HashMap<>();
        this.namesByCode = new HashMap<>();
        this.countryNames = resources.getStringArray(R.array.countriesLabel);
        this.countryCodes = resources.getStringArray(R.array.country_code);
        for (int i = 0; i < this.countryNames.length; i++) {
            this.codesByName.put(this.countryNames[i], this.countryCodes[i]);
            this.namesByCode.put(this.countryCodes[i], this.countryNames[i]);
        }
    }

    public static synchronized String getName(Resources resources, String countryCode) {
        if (country == null) {
            // Only the first call's Resources are read; later calls reuse the cached tables.
            country = new Country(resources);
        }
        return country.namesByCode.get(countryCode);
    }

    public static synchronized String getCode(Resources resources, String countryName) {
        if (country == null) {
            country = new Country(resources);
        }
        return country.codesByName.get(countryName);
    }

    public static synchronized String getCode(Resources resources, int position) {
        if (country == null) {
            country = new Country(resources);
        }
        // A position at or past the array's end yields an empty string instead of an exception.
        if (position >= country.countryCodes.length) {
            return "";
        }
        return country.countryCodes[position];
    }
}

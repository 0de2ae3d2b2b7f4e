/*
 * Gson-mapped, read-only entry pairing a country's full name with its code and prefix, taken from
 * the full, code and prefix keys.
 */
package co.taltevio.weltalia.models;

import com.google.gson.annotations.SerializedName;

public class MobileCountryCode {

    @SerializedName("full")
    private String countryName;

    @SerializedName("code")
    private String countryCode;

    @SerializedName("prefix")
    private String prefix;

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPrefix() {
        return prefix;
    }
}

/*
 * Holds a login reply mapped by Gson: the user's name and roles, service URLs, a database id to
 * URL map and the PBKDF2 parameters for checking a password locally. isPasswordValid re-derives a
 * key from a typed password with the stored salt and iteration count and compares it with the
 * stored key; toString writes the object back out as JSON through the shared Gson instance.
 */
package co.taltevio.weltalia.models;

import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.utils.Serializers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class LoginResponse implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("roles")
    private List<String> roles;

    @SerializedName("pass")
    private String pass;

    @SerializedName("mydb")
    private String userDatabaseUrl;

    @SerializedName("api")
    private String userApiUrl;

    /**
     * Primitive, so it stays 0 when the reply has no iterations field.
     */
    @SerializedName("iterations")
    private int iterations;

    @SerializedName("derived_key")
    private String derivedKey;

    @SerializedName("salt")
    private String salt;

    @SerializedName("bulk_api")
    private String bulkImportUrl;

    @SerializedName("env")
    private String environment;

    /**
     * Map for multiple database parameters
     * In format a db_id => db_url
     */
    @SerializedName("db_url_map")
    private Map<String, String> dbUrlMap;

    /**
     * Map for options that do not fit above fields
     */
    @SerializedName("options")
    private Map<String, Object> options;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getUserDatabaseUrl() {
        return userDatabaseUrl;
    }

    public void setUserDatabaseUrl(String userDatabaseUrl) {
        this.userDatabaseUrl = userDatabaseUrl;
    }

    public String getApiUrl() {
        return userApiUrl;
    }

    public void setApiUrl(String userApiUrl) {
        this.userApiUrl = userApiUrl;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public int getIterations() {
        return iterations;
    }

    public void setIterations(int iterations) {
        this.iterations = iterations;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getDerivedKey() {
        return derivedKey;
    }

    public void setDerivedKey(String derivedKey) {
        this.derivedKey = derivedKey;
    }

    public String getBulkImportUrl() {
        return bulkImportUrl;
    }

    public void setBulkImportUrl(String bulkImportUrl) {
        this.bulkImportUrl = bulkImportUrl;
    }

    public Map<String, String> getDbUrlMap() {
        return dbUrlMap;
    }


    public boolean isPasswordValid(String inputPass) {
        // The requested length is four times the stored key's character count, which is its bit
        // length when the key is hex text; a 40-character key asks for 160. Needs salt and
        // derivedKey to be present.
        String backwardsDerivedKey = StringUtils.pbkdf2(inputPass, salt, iterations, derivedKey.length() * 4);
        // Case is ignored so upper- and lower-case hex digits of the same key still match.
        return backwardsDerivedKey.equalsIgnoreCase(derivedKey);
    }

    @Override
    public String toString() {
        // Serialization uses the SerializedName keys, so the output mirrors the reply's field
        // names such as mydb and api.
        return Serializers.INSTANCE.getGSON().toJson(this);
    }
}

/*
 * Gson model of an app version: an integer version, a changelog, a short version string and an
 * install URL read from either install_url or installUrl.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {
    @SerializedName("version")
    public int version;

    @SerializedName("changelog")
    public String changelog;

    @SerializedName("versionShort")
    public String versionShort;

    @SerializedName(value = "install_url", alternate = "installUrl")
    public String installUrl;
}

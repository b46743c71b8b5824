/*
 * Gson model that carries a single domain string.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class DomainConfig {

    /**
     * 域名
     */
    @SerializedName("domain")
    public String domain;
}

/*
 * Gson maps the real-name record's JSON keys onto these public fields; dates stay as the strings
 * the server sends.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * The stored real-name record of the user (api/user/veriface/id_card).
 */
public class Auth {
    @SerializedName("realname")
    public String realname;

    @SerializedName("idcard")
    public String idcard;

    @SerializedName("office")
    public String office;

    @SerializedName("startDate")
    public String startDate;

    @SerializedName("endDate")
    public String endDate;
}

/*
 * Gson model of the fields an identity check collects: real name, ID card number, three face
 * images, a card image URL, an org string, two date strings, a phone and a code, plus bank card
 * details. All values are strings read by key.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class IdentityVerification {
    @SerializedName("real_name")
    public String realName;

    @SerializedName("id_card")
    public String idCard;

    @SerializedName("face1")
    public String face1;

    @SerializedName("face2")
    public String face2;

    @SerializedName("face3")
    public String face3;

    @SerializedName("card_url")
    public String cardUrl;

    @SerializedName("org")
    public String org;

    /**
     * Both dates stay as raw strings, and nothing in this class parses them.
     */
    @SerializedName("date")
    public String date;

    @SerializedName("date2")
    public String date2;

    @SerializedName("phone")
    public String phone;

    /**
     * The code key is held as a string here, unlike the int code in ApiResponse.
     */
    @SerializedName("code")
    public String code;

    /**
     * 银行卡号
     */
    @SerializedName("card_code")
    public String cardCode;

    @SerializedName("card_name")
    public String cardName;

    @SerializedName("card_type")
    public String cardType;

    @SerializedName("bank_code")
    public String bankCode;

    @SerializedName("bank_name")
    public String bankName;
}

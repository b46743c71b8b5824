/*
 * Gson model of a user profile and account state. It provides level checks, a push flag stored as
 * 0 or 1, and mergeFrom, which copies values from another UserInfo only into fields that are still
 * blank. isEmpty decides blankness for both text and int fields.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("id")
    public String id;

    @SerializedName("mobile")
    public String mobile;

    /**
     * Expose takes effect only with a Gson built to exclude fields lacking it. Such a Gson writes
     * this field but never reads it, and it skips every other field here, since none of them
     * carries Expose.
     */
    @SerializedName("verification_code")
    @Expose(deserialize = false, serialize = true)
    public String verificationCode;

    @SerializedName("user_nickname")
    public String userNickname;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("avatar_full")
    public String avatarFull;

    @SerializedName("wechat_account")
    public String wechatAccount;

    @SerializedName("app_msg_push")
    public int appMsgPush;

    @SerializedName("wx_qrcode")
    public String wxQrcode;

    @SerializedName("province")
    public int province;

    @SerializedName("city")
    public int city;

    @SerializedName("district")
    public int district;

    @SerializedName("province_name")
    public String provinceName;

    @SerializedName("city_name")
    public String cityName;

    @SerializedName("work")
    public String work;

    @SerializedName("level")
    public int level;

    @SerializedName("web_domain")
    public String webDomain;

    @SerializedName("wmp_domain")
    public String wmpDomain;

    @SerializedName("token")
    public String token;

    /**
     * The field initialiser runs when the object is built, so a payload without this key leaves
     * the value at 1, not 0; isDeleteAccount works the same way.
     */
    @SerializedName("is_bank_check")
    public int isBankCheck = 1;

    @SerializedName("is_delete_account")
    public int isDeleteAccount = 1;

    @SerializedName("parent_id")
    public String parentId;

    @SerializedName(value = "buy_level")
    public int buyLevel;

    @SerializedName(value = "level_name")
    public String levelName;

    @SerializedName(value = "has_car")
    public int hasCar;

    @SerializedName(value = "has_card")
    public int hasCard;

    public UserInfo setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    /**
     * Any positive level counts, while zero or a negative level does not.
     */
    public boolean hasLevel() {
        return level > 0;
    }

    public boolean hasBuyLevel() {
        // The threshold is 30: a buyLevel of 29 gives false and 30 gives true.
        return buyLevel >= 30;
    }

    public boolean isFullLevel() {
        // Both values must reach 30. Example: level 30 with buyLevel 10 gives false.
        return level >= 30 && buyLevel >= 30;
    }

    public boolean isAppMsgPushOn() {
        return appMsgPush == 1;
    }

    /**
     * Stores true as 1 and false as 0, which matches the check for exactly 1 in isAppMsgPushOn.
     */
    public void setAppMsgPush(boolean appMsgPush) {
        this.appMsgPush = appMsgPush ? 1 : 0;
    }

    /**
     * Fills only blank fields of this object from userInfo, so existing values win. An int field
     * counts as blank when it is 0. A null userInfo throws as soon as any field is blank.
     */
    public void mergeFrom(UserInfo userInfo) {
        // Only eleven fields are merged. id, token, level, buyLevel and the rest keep their
        // current values whatever userInfo holds.
        if (isEmpty(mobile)) {
            this.mobile = userInfo.mobile;
        }
        if (isEmpty(userNickname)) {
            this.userNickname = userInfo.userNickname;
        }
        // The int is boxed to Integer for isEmpty, so a province of 0 counts as missing and takes
        // the other object's value.
        if (isEmpty(province)) {
            this.province = userInfo.province;
        }
        if (isEmpty(city)) {
            this.city = userInfo.city;
        }
        if (isEmpty(district)) {
            this.district = userInfo.district;
        }
        if (isEmpty(work)) {
            this.work = userInfo.work;
        }
        if (isEmpty(avatarFull)) {
            this.avatarFull = userInfo.avatarFull;
        }
        if (isEmpty(wechatAccount)) {
            this.wechatAccount = userInfo.wechatAccount;
        }
        if (isEmpty(wxQrcode)) {
            this.wxQrcode = userInfo.wxQrcode;
        }
        // For the hasCard and hasCar flags, 0 counts as blank. Example: this hasCard 0 with
        // userInfo hasCard 1 ends as 1, but 1 with 0 stays 1.
        if (isEmpty(hasCard)) {
            this.hasCard = userInfo.hasCard;
        }
        if (isEmpty(hasCar)) {
            this.hasCar = userInfo.hasCar;
        }
    }

    /**
     * Null, zero-length text and the number 0 are empty. Any other object is not.
     */
    static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }

        if (o instanceof Number) {
            // intValue truncates, so a Float of 0.5 also counts as empty.
            return ((Number) o).intValue() == 0;
        }

        if (o instanceof CharSequence) {
            // Text made only of spaces has a length above 0, so it is not empty.
            return ((CharSequence) o).length() <= 0;
        }

        return false;
    }
}

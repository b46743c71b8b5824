/*
 * Generic Gson envelope that pairs a message and a numeric code with a payload of any type.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<DataModel> {
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public DataModel data;
    @SerializedName("code")
    public int code;

    /**
     * Only a code of exactly 1 counts as success, so the default 0 for a missing code is a
     * failure.
     */
    public boolean isSuccess() {
        return code == 1;
    }
}

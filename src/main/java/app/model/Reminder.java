/*
 * Gson fills content and img from the marquee JSON; getContent prefers the parsed text once a
 * mapper has set it.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * The home marquee. content may hold HTML; ReminderMapper parses it into text before it is shown.
 */
public class Reminder {
    @SerializedName("content")
    public String content;

    @SerializedName("img")
    public String img;

    /** Parsed from content on the client; never read from or written to JSON. */
    public transient CharSequence text;

    public CharSequence getContent() {
        // Falls back to the raw content, HTML included, when no parsed text exists.
        return text != null ? text : content;
    }

    /** Sent by name as the type query parameter. */
    public enum Type {
        DEFAULT
    }
}

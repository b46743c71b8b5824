package app.ui;

import app.helper.HtmlImageGetter;
import app.model.ApiResponse;
import app.model.Reminder;

import rx.functions.Func1;

/**
 * Turns the reminder's HTML content into text before onResult stores it. The fragment's
 * HtmlImageGetter is created lazily and gets the current Context each time, since F1.onDestroy() clears it.
 */
class ReminderMapper implements Func1<ApiResponse<Reminder>, ApiResponse<Reminder>> {
    final ReminderCallback callback;

    ReminderMapper(ReminderCallback callback) {
        this.callback = callback;
    }

    @Override
    public ApiResponse<Reminder> call(ApiResponse<Reminder> data) {
        // Any null link leaves the response unchanged.
        Reminder reminder = data == null ? null : data.data;
        CharSequence content = reminder == null ? null : reminder.content;
        if (content != null) {
            if (callback.home.textHelper == null) {
                callback.home.textHelper = new HtmlImageGetter();
            }
            callback.home.textHelper.setContext(callback.home.getContext());
            reminder.text = callback.home.textHelper.parseHtml(content.toString());
        }
        return data;
    }
}

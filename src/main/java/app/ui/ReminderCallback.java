/*
 * Fetches the marquee reminder for F1 and counts toward its loading total. onNext first turns the
 * reminder's HTML into text through ReminderMapper, then onResult stores the reminder on the
 * fragment.
 */
package app.ui;

import app.model.ApiResponse;
import app.model.Reminder;

import rx.Observable;

class ReminderCallback extends F1.RequestCallback<Reminder> {
    final F1 home;

    ReminderCallback(F1 home, Observable<ApiResponse<Reminder>> request) {
        home.super(request);
        this.home = home;
        request();
    }

    @Override
    public void onNext(ApiResponse<Reminder> data) {
        super.onNext(new ReminderMapper(this).call(data));
    }

    @Override
    public void onResult(Reminder data, String message, boolean success) {
        home.reminder = data;
    }
}

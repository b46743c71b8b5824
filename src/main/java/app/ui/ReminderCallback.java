package app.ui;

import app.model.ApiResponse;
import app.model.Reminder;

import h.b_2;

class ReminderCallback extends F1.RequestCallback<Reminder> {
    final F1 home;

    ReminderCallback(F1 home, b_2<ApiResponse<Reminder>> request) {
        // The superclass is an inner class of F1, so it is bound to this fragment. request()
        // starts it at once.
        home.super(request);
        this.home = home;
        request();
    }

    @Override
    public void a(ApiResponse<Reminder> data) {
        super.a(new ReminderMapper(this).a(data));
    }

    @Override
    public void onResult(Reminder data, String message, boolean success) {
        home.reminder = data;
    }
}

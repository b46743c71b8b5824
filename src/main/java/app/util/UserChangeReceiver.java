/*
 * Lets screens react when the user changes. notifyUserChanged broadcasts a "user_changed" intent
 * limited to this app's package. A registered receiver answers it by reloading the user from
 * Session and passing it to the subclass's updateUser.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.model.UserInfo;

public abstract class UserChangeReceiver extends BroadcastReceiver {

    public static void notifyUserChanged(Context context) {
        context.sendBroadcast(new Intent("user_changed").setPackage(context.getPackageName()));
    }

    Context context;

    /**
     * Unregisters from the previous context before switching, so at most one registration exists;
     * passing null only unregisters.
     */
    public void register(Context context) {
        if (this.context != null) {
            this.context.unregisterReceiver(this);
        }
        this.context = context;
        if (context != null) {
            context.registerReceiver(this, new IntentFilter("user_changed"));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "user_changed":
                refreshUser();
                break;
            default:
                break;
        }
    }

    /**
     * Can also be called directly to push the current user without a broadcast.
     */
    public void refreshUser() {
        updateUser(Session.getUser());
    }

    public abstract void updateUser(UserInfo user);

}

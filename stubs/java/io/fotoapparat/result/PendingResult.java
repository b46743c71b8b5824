/*
 * Stand-in for Fotoapparat's PendingResult: a value that arrives later; whenDone(listener) hears it on
 * the main thread.
 */
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<T> {

    private final Handler main = new Handler(Looper.getMainLooper());
    private T value;
    private boolean done;
    private WhenDoneListener<T> listener;

    public synchronized void whenDone(WhenDoneListener<T> listener) {
        this.listener = listener;
        deliver();
    }

    synchronized void set(T value) {
        this.value = value;
        done = true;
        deliver();
    }

    private void deliver() {
        if (!done || listener == null) return;
        final WhenDoneListener<T> l = listener;
        final T v = value;
        listener = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.whenDone(v);
            }
        });
    }
}

/*
 * Stand-in for Fotoapparat's PendingResult: a value that arrives later; a(listener) = whenDone(listener),
 * which hears it on the main thread.
 */
package io.fotoapparat.l;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<T> {

    private final Handler main = new Handler(Looper.getMainLooper());
    private T value;
    private boolean done;
    private g_2<T> listener;

    /** whenDone */
    public synchronized void a(g_2<T> listener) {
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
        final g_2<T> l = listener;
        final T v = value;
        listener = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.a(v);
            }
        });
    }
}

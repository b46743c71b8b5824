package app.api;

import android.os.Bundle;

/**
 * Activity counterpart of RxFragment. It emits only the events from CREATE to DESTROY, so nothing
 * here waits for attach or view events.
 */
public class LifecycleActivity extends android.support.v7.app.c_2 implements LifecycleEvents.Provider {

	@Override
	public h.h.a_2<LifecycleEvents.Event> getLifecycle() {
		return lifecycleSubject;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifecycleSubject.a(LifecycleEvents.Event.CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleSubject.a(LifecycleEvents.Event.RESUME);
	}

	@Override
	protected void onStart() {
		super.onStart();
		lifecycleSubject.a(LifecycleEvents.Event.START);
	}

	@Override
	protected void onPause() {
		super.onPause();
		lifecycleSubject.a(LifecycleEvents.Event.PAUSE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		lifecycleSubject.a(LifecycleEvents.Event.STOP);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lifecycleSubject.a(LifecycleEvents.Event.DESTROY);
	}

	protected final h.h.a_2<LifecycleEvents.Event> lifecycleSubject = h.h.a_2.b();
}

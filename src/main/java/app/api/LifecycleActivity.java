/*
 * Activity base that republishes each lifecycle callback into a BehaviorSubject, always after the
 * super call, so RetrofitFactory.bindLifecycle can end bound requests at DESTROY. A subscriber
 * that joins late first receives the latest event.
 */
package app.api;

import android.os.Bundle;

public class LifecycleActivity extends android.support.v7.app.AppCompatActivity implements LifecycleEvents.Provider {

	@Override
	public rx.subjects.BehaviorSubject<LifecycleEvents.Event> lifecycle() {
		return lifecycleSubject;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifecycleSubject.onNext(LifecycleEvents.Event.CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleSubject.onNext(LifecycleEvents.Event.RESUME);
	}

	@Override
	protected void onStart() {
		super.onStart();
		lifecycleSubject.onNext(LifecycleEvents.Event.START);
	}

	@Override
	protected void onPause() {
		super.onPause();
		lifecycleSubject.onNext(LifecycleEvents.Event.PAUSE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		lifecycleSubject.onNext(LifecycleEvents.Event.STOP);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lifecycleSubject.onNext(LifecycleEvents.Event.DESTROY);
	}

	/**
	 * Created with the instance, so it exists before onCreate emits the first event.
	 */
	protected final rx.subjects.BehaviorSubject<LifecycleEvents.Event> lifecycleSubject = rx.subjects.BehaviorSubject.create();
}

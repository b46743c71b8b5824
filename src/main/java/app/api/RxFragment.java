/*
 * Fragment base that emits each lifecycle callback into a BehaviorSubject after the super call,
 * for RetrofitFactory.bindLifecycle. Besides the activity-style events, it also emits attach, view
 * creation, view destruction and detach.
 */
package app.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class RxFragment extends Fragment implements LifecycleEvents.Provider {

	@Override
	public rx.subjects.BehaviorSubject<LifecycleEvents.Event> lifecycle() {
		return lifecycleSubject;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		lifecycleSubject.onNext(LifecycleEvents.Event.ATTACH);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifecycleSubject.onNext(LifecycleEvents.Event.CREATE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Emitted after super.onViewCreated, so the view exists when subscribers react.
		lifecycleSubject.onNext(LifecycleEvents.Event.CREATE_VIEW);
	}

	@Override
	public void onStart() {
		super.onStart();
		lifecycleSubject.onNext(LifecycleEvents.Event.START);
	}

	@Override
	public void onResume() {
		super.onResume();
		lifecycleSubject.onNext(LifecycleEvents.Event.RESUME);
	}

	@Override
	public void onPause() {
		super.onPause();
		lifecycleSubject.onNext(LifecycleEvents.Event.PAUSE);
	}

	@Override
	public void onStop() {
		super.onStop();
		lifecycleSubject.onNext(LifecycleEvents.Event.STOP);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lifecycleSubject.onNext(LifecycleEvents.Event.DESTROY);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Android calls onDestroyView before onDestroy, so DESTROY_VIEW comes before DESTROY.
		// Requests bound with bindLifecycle end only at DESTROY and can still deliver after the
		// view is gone.
		lifecycleSubject.onNext(LifecycleEvents.Event.DESTROY_VIEW);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The last event emitted; the subject keeps it as its latest value.
		lifecycleSubject.onNext(LifecycleEvents.Event.DETACH);
	}

	/**
	 * Created with the instance, before onAttach emits the first event.
	 */
	protected final rx.subjects.BehaviorSubject<LifecycleEvents.Event> lifecycleSubject = rx.subjects.BehaviorSubject.create();
}

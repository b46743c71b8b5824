/*
 * Defines the lifecycle event names, the interface for any screen that emits them, and a
 * transformer that ends a stream when one chosen event arrives. untilEvent filters the screen's
 * event stream down to that event and passes the result to takeUntil. The first match unsubscribes
 * from the source and completes it downstream.
 */
package app.api;

/**
 * Lifecycle events of activities and fragments, and the transformer that ends a request at one of
 * them (RetrofitFactory.bindLifecycle ends bound requests at DESTROY).
 */
public class LifecycleEvents {

	public enum Event {
		ATTACH, CREATE, CREATE_VIEW, START, RESUME, PAUSE, STOP, DESTROY_VIEW, DESTROY, DETACH
	}

	/**
	 * Implemented by LifecycleActivity and RxFragment. Named lifecycle() because the support
	 * library's activities and fragments already have getLifecycle().
	 */
	public interface Provider {
		rx.Observable<Event> lifecycle();
	}

	/**
	 * Passes items until the lifecycle emits the given event, then completes.
	 */
	public static <T> rx.Observable.Transformer<T, T> untilEvent(final rx.Observable<Event> lifecycle, final Event event) {
		return new rx.Observable.Transformer<T, T>() {
			@Override
			public rx.Observable<T> call(rx.Observable<T> source) {
				// takeUntil reacts only to events emitted after subscription; an event already
				// passed is not seen unless the lifecycle stream replays it.
				return source.takeUntil(lifecycle.filter(new rx.functions.Func1<Event, Boolean>() {
					@Override
					public Boolean call(Event e) {
						// Enum constants are singletons, so identity comparison is exact.
						return e == event;
					}
				}));
			}
		};
	}
}

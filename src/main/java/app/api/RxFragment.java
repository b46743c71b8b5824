package app.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.a.h_2;
import android.view.View;

/**
 * Emits each lifecycle callback as a LifecycleEvents.Event on lifecycleSubject, always after the
 * superclass call. RetrofitFactory.bindLifecycle ends bound requests at DESTROY.
 */
public class RxFragment extends h_2 implements LifecycleEvents.Provider {

	@Override
	public h.h.a_2<LifecycleEvents.Event> getLifecycle() {
		return lifecycleSubject;
	}

	@Override
	public void a(Context context) {
		super.a(context);
		lifecycleSubject.a(LifecycleEvents.Event.ATTACH);
	}

	@Override
	public void f(Bundle savedInstanceState) {
		super.f(savedInstanceState);
		lifecycleSubject.a(LifecycleEvents.Event.CREATE);
	}

	@Override
	public void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
		lifecycleSubject.a(LifecycleEvents.Event.CREATE_VIEW);
	}

	@Override
	public void n() {
		super.n();
		lifecycleSubject.a(LifecycleEvents.Event.START);
	}

	@Override
	public void o() {
		super.o();
		lifecycleSubject.a(LifecycleEvents.Event.RESUME);
	}

	@Override
	public void p() {
		super.p();
		lifecycleSubject.a(LifecycleEvents.Event.PAUSE);
	}

	@Override
	public void q() {
		super.q();
		lifecycleSubject.a(LifecycleEvents.Event.STOP);
	}

	/**
	 * DESTROY is the event that bound requests wait for. Emitting it later or not at all keeps
	 * their callbacks running into a destroyed fragment.
	 */
	@Override
	public void s() {
		super.s();
		lifecycleSubject.a(LifecycleEvents.Event.DESTROY);
	}

	@Override
	public void r() {
		super.r();
		lifecycleSubject.a(LifecycleEvents.Event.DESTROY_VIEW);
	}

	@Override
	public void u() {
		super.u();
		lifecycleSubject.a(LifecycleEvents.Event.DETACH);
	}

	protected final h.h.a_2<LifecycleEvents.Event> lifecycleSubject = h.h.a_2.b();
}

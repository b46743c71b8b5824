/*
 * Base Rx subscriber that routes both onNext and onError into handleResult and then into
 * handleMessage, the hook that subclasses override. onNext asks extractError whether a delivered
 * model should count as a failure. onError passes a null model with the exception's message.
 * onStart only warns with a toast when offline and does not stop the request.
 */
package app.api;

import rx.Subscriber;

public abstract class NetworkSubscriber<Model> extends Subscriber<Model> {

	/**
	 * Returns null by default, which skips the connectivity check in onStart(). A subclass must
	 * override this to get the "no network" toast.
	 */
	protected android.content.Context getContext() {
		return null;
	}

	@Override
	public void onStart() {
		android.content.Context context = getContext();
		if (context != null) {
			android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			boolean available = false;
			android.net.NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				available = true;
			}
			if (!available) {
				// Toast needs a Looper on the calling thread, so one is prepared when onStart runs
				// on a thread without one.
				if (android.os.Looper.myLooper() == null) {
					android.os.Looper.prepare();
				}
				android.widget.Toast.makeText(context, "无网络！", android.widget.Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCompleted() {
	}

	@Override
	public void onError(Throwable e) {
		handleResult(null, e);
	}

	@Override
	public void onNext(Model model) {
		handleResult(model, extractError(model));
	}

	public void handleResult(Model model, Throwable e) {
		handleMessage(model, e == null ? null : e.getMessage());
	}

	public void handleMessage(Model model, String message) {
	}

	protected Throwable extractError(Model model) {
		return null;
	}
}

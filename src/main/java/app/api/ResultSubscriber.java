/*
 * Unwraps ApiResponse results into onModelResult(data, msg, success) for subclasses.
 */
package app.api;

import app.model.ApiResponse;

public abstract class ResultSubscriber<Data> extends NetworkSubscriber<ApiResponse<Data>> {

	@Override
	public void handleMessage(ApiResponse<Data> model, String message) {
		handleModel(model, message);
	}

	@Override
	protected Throwable extractError(ApiResponse<Data> model) {
		return checkModel(model);
	}

	/**
	 * A null response gives a NullPointerException and missing data gives an Error carrying the
	 * server msg. The error's message reaches onModelResult only when the model itself is null.
	 */
	protected final Throwable checkModel(ApiResponse<Data> model) {
		return model == null
				? new NullPointerException("Null model")
				: model.data == null
						? new Error(model.msg)
						: null;
	}

	public void handleModel(ApiResponse<Data> model, String message) {
		if (model != null) {
			// success comes from isSuccess, not from whether data is present.
			onModelResult(model.data, model.msg, model.isSuccess());
		} else {
			onModelResult(null, message, false);
		}
	}

	public void onModelResult(Data data, String message, boolean success) {
	}
}

/*
 * Builds Retrofit clients that share one setup: request logging, an interceptor that adds KM
 * headers only to apiHost URLs, a disk cache, 10-second timeouts and HTTP/1.1 only. A custom Gson
 * converter writes request bodies as JSON. For responses it tidies the JSON with normalizeJson
 * before parsing and sends the user to login on code 10001. bindLifecycle and subscribe run an
 * Observable on the io scheduler, deliver on the main thread and stop it at the provider's DESTROY
 * event.
 */
package app.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.base.App;
import app.model.ApiResponse;
import app.model.Link;
import app.ui.ActLogin;
import app.util.BitmapUtils;
import app.util.Session;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;

import retrofit2.Retrofit;

import rx.Subscriber;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetrofitFactory {

	/**
	 * 创建 Retrofit 实例
	 */
	public static Retrofit buildRetrofit(String baseUrl) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
		logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC);
		builder.addInterceptor(logging);
		builder.addInterceptor(new Interceptor() {

			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				Request request = chain.request();
				String url = request.url().toString();
				// Only apiHost requests are changed, so requests built on shopHost carry neither
				// the token nor the device header.
				if (url.startsWith(ApiConfig.apiHost)) {
					String token = ApiConfig.token;
					if (TextUtils.isEmpty(token)){
						token = Session.getToken();
					}
					// Rebuilds the request with the same method and body so that only the headers
					// change. KM-Token is left out when no token is found; KM-Device-Type is
					// always set.
					Request.Builder req = request.newBuilder().method(request.method(), request.body());
					if (!TextUtils.isEmpty(token)) req.header("KM-Token", token);
					req.header("KM-Device-Type", "android");
					request = req.build();
				}
				return chain.proceed(request);
			}
		});
		// The cache limit is 50 * 1024 * 1024 = 52,428,800 bytes, kept in a "retrofit" folder of
		// the external cache directory.
		builder.cache(new okhttp3.Cache(new File(App.getInstance().getExternalCacheDir(), "retrofit"), 50 * 1024 * 1024));
		builder.connectTimeout(10L, TimeUnit.SECONDS);
		builder.readTimeout(10L, TimeUnit.SECONDS);
		builder.writeTimeout(10L, TimeUnit.SECONDS);
		builder.retryOnConnectionFailure(true);
		builder.protocols(Arrays.asList(Protocol.HTTP_1_1));
		OkHttpClient client = builder.build();

		// The converter factory returns a converter for every type, so it handles all request and
		// response bodies.
		return new Retrofit.Builder()
				.baseUrl(baseUrl)
				.addConverterFactory(createJsonConverterFactory())
				.addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
				.client(client)
				.build();
	}

	static retrofit2.Converter.Factory createJsonConverterFactory() {
		return new retrofit2.Converter.Factory() {
			final String charset = "UTF-8";
			final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
			final boolean lenient = false;
			final Gson gson = new GsonBuilder()
					.create();

			@Override
			public retrofit2.Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
				return new retrofit2.Converter() {
					@Override
					public Object convert(Object value) throws IOException {
						return toRequestBody(value);
					}

					public RequestBody toRequestBody(Object value) throws IOException {
						okio.Buffer buffer = new okio.Buffer();
						Writer writer = new OutputStreamWriter(buffer.outputStream(), charset);
						// The adapter is chosen by the parameter's declared type, not by the
						// runtime class of value.
						TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type));
						JsonWriter jsonWriter = gson.newJsonWriter(writer);
						adapter.write(jsonWriter, value);
						// Closing the writer flushes its buffered characters into the buffer;
						// reading the bytes before this step could give a short or empty body.
						writer.close();
						return RequestBody.create(mediaType, buffer.readByteString());
					}
				};
			}

			@Override
			public retrofit2.Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
				return new retrofit2.Converter() {
					@Override
					public Object convert(Object value) throws IOException {
						return fromResponseBody((ResponseBody) value);
					}

					public Object fromResponseBody(ResponseBody body) throws IOException {
						String json = normalizeJson(body.string());
						Object model = null;
						// A parse failure is only logged, so convert returns null instead of
						// throwing.
						try {
							TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
							JsonReader jsonReader = gson.newJsonReader(new StringReader(json));
							model = adapter.read(jsonReader);
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
						body.close();

						// Code 10001 clears the session and opens the login screen from the
						// converter's thread. The model is still returned, so the subscriber sees
						// it too.
						if (model instanceof ApiResponse && 10001 == ((ApiResponse) model).code) {
							Session.clear();
							Context context = App.getInstance();
							if (context != null) ActLogin.start(context);
						}
						return model;
					}
				};
			}
		};
	}

	/**
	 * Rewrites three response shapes and reserializes only if one matched. "data":"" and "data":[]
	 * are removed so the model's data ends up null. "msg":["a","b"] becomes the string "a","b" by
	 * cutting off the array's brackets. Text that is not a JSON object fails to parse and is
	 * returned as it came.
	 */
	static String normalizeJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			boolean modifed = false;
			Object value;
			// 返回数据为 "data":"" 的情况
			value = object.opt("data");
			if (value instanceof String) {
				// Plain assignment is enough here because this is the first check.
				modifed = ((String) value).isEmpty();
				if (modifed) object.remove("data");
			}
			// 返回错误信息为 "msg":[...] 的情况
			value = object.opt("msg");
			if (value instanceof JSONArray) {
				String text = value.toString();
				object.put("msg", text.substring(1, text.length() - 1));
				modifed = true;
			}
			// 返回数据为 "data":[] 的情况
			value = object.opt("data");
			if (value instanceof JSONArray && ((JSONArray) value).length() == 0) {
				object.remove("data");
				modifed = true;
			}
			// 修改数据
			if (modifed) json = object.toString();
		} catch (Exception ignored) {
		}
		return json;
	}

	/**
	 * The DESTROY cut-off is composed first. Then io is used for the subscription and the main
	 * thread for delivery, so subscriber callbacks run on the main thread.
	 */
	public static <T> rx.Observable<T> bindLifecycle(LifecycleEvents.Provider lifecycle, rx.Observable<T> observable) {
		return observable
				.compose(LifecycleEvents.<T>untilEvent(lifecycle.lifecycle(), LifecycleEvents.Event.DESTROY))
				.compose(new rx.Observable.Transformer<T, T>() {
					@Override
					public rx.Observable<T> call(rx.Observable<T> source) {
						return source
								.subscribeOn(rx.schedulers.Schedulers.io())
								.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
					}
				});
	}

	public static <T> void subscribe(LifecycleEvents.Provider lifecycle, rx.Observable<T> observable, Subscriber<T> subscriber) {
		bindLifecycle(lifecycle, observable).subscribe(subscriber);
	}

	public static void uploadImage(LifecycleEvents.Provider lifecycle, final Bitmap bitmap, Subscriber<ApiResponse<Link>> subscriber) {
		// The bitmap is encoded on the calling thread before subscribing, because it is an
		// argument to the service method.
		rx.Observable<ApiResponse<Link>> observable = ApiConfig.getApiService().uploadImage(BitmapUtils.encode(bitmap, true));
		subscribe(lifecycle, observable, subscriber);
	}
}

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

import e.aa;
import e.ab;
import e.ac;
import e.t;
import e.u;
import e.w;
import e.x;
import e.z;

import g.l;

import h.h_2;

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
	public static l buildRetrofit(String baseUrl) {
		// Every call builds a new client and cache over the same directory. Callers keep one
		// service per base URL.
		w.a_2 builder = new w.a_2();
		e.b.a_2 logging = new e.b.a_2();
		logging.a(e.b.a_2.a_3.BASIC);
		builder.a(logging);
		// Adds headers only to requests for the main API host. The ApiConfig token wins and the
		// saved session token is the fallback; with neither, only the device type header is sent.
		builder.a(new t() {

			@Override
			public ab a(t.a_2 chain) throws IOException {
				z request = chain.a();
				String url = request.a().toString();
				if (url.startsWith("https://api.example")) {
					String token = ApiConfig.token;
					if (TextUtils.isEmpty(token)){
						token = Session.getToken();
					}
					z.a_2 req = request.e().a(request.b(), request.d());
					if (!TextUtils.isEmpty(token)) req.b("KM-Token", token);
					req.b("KM-Device-Type", "android");
					request = req.b();
				}
				return chain.a(request);
			}
		});
		// 50 * 1024 * 1024 = 52,428,800 bytes of response cache, stored under the external cache
		// directory.
		builder.a(new e.c_2(new File(App.getInstance().getExternalCacheDir(), "retrofit"), 50 * 1024 * 1024));
		builder.a(10L, TimeUnit.SECONDS);
		builder.b(10L, TimeUnit.SECONDS);
		builder.c(10L, TimeUnit.SECONDS);
		builder.a(true);
		builder.a(Arrays.asList(x.HTTP_1_1));
		w client = builder.a();

		return new l.a_2()
				.a(baseUrl)
				.a(createJsonConverterFactory())
				.a(g.a.a.e_2.a())
				.a(client)
				.a();
	}

	/**
	 * Gson-backed converter. Request bodies are written as UTF-8 JSON of the declared parameter
	 * type.
	 */
	static g.d_2.a_2 createJsonConverterFactory() {
		return new g.d_2.a_2() {
			final String charset = "UTF-8";
			final u mediaType = u.a("application/json; charset=UTF-8");
			final boolean lenient = false;
			final Gson gson = new GsonBuilder()
					.create();

			@Override
			public g.d_2<?, aa> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, l retrofit) {
				return new g.d_2() {
					@Override
					public Object convert(Object value) throws IOException {
						return toRequestBody(value);
					}

					public aa toRequestBody(Object value) throws IOException {
						f.c_2 buffer = new f.c_2();
						Writer writer = new OutputStreamWriter(buffer.d(), charset);
						TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type));
						JsonWriter jsonWriter = gson.newJsonWriter(writer);
						adapter.write(jsonWriter, value);
						writer.close();
						return aa.a(mediaType, buffer.u());
					}
				};
			}

			@Override
			public g.d_2<ac, ?> responseBodyConverter(Type type, Annotation[] annotations, l retrofit) {
				return new g.d_2() {
					@Override
					public Object convert(Object value) throws IOException {
						return fromResponseBody((ac) value);
					}

					// The body is normalized before parsing. A parse failure is only logged and
					// yields null, which ResultSubscriber reports as "Null model". Code 10001
					// clears the session and opens login, and the model is still returned to the
					// caller.
					public Object fromResponseBody(ac body) throws IOException {
						String json = normalizeJson(body.f());
						Object model = null;
						try {
							TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
							JsonReader jsonReader = gson.newJsonReader(new StringReader(json));
							model = adapter.read(jsonReader);
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
						body.close();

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
	 * Rewrites shapes that Gson cannot bind. Data that is "" or [] is removed, so it reads as
	 * null, and an array msg becomes the text of its elements: ["a","b"] becomes "a","b" with the
	 * quotes kept. Input that is not an object is returned unchanged, and so is any input that
	 * hits a JSON error.
	 */
	static String normalizeJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			boolean modifed = false;
			Object value;
			// 返回数据为 "data":"" 的情况
			value = object.opt("data");
			if (value instanceof String) {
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
	 * Cuts the stream off at the provider's DESTROY event, then applies the shared threading
	 * transform. Without a DESTROY event the request is never cut off.
	 */
	public static <T> h.b_2<T> bindLifecycle(LifecycleEvents.Provider lifecycle, h.b_2<T> observable) {
		return observable
				.a(LifecycleEvents.untilEvent(lifecycle.getLifecycle(), LifecycleEvents.Event.DESTROY))
				.a(new h.b_2.c_2<T, T>() {
					@Override
					public h.b_2<T> a(h.b_2<T> Observable) {
						return Observable
								.b(h.g.a_2.a())
								.a(h.a.b.a_2.a());
					}
				});
	}

	public static <T> void subscribe(LifecycleEvents.Provider lifecycle, h.b_2<T> observable, h_2<T> subscriber) {
		bindLifecycle(lifecycle, observable).b(subscriber);
	}

	/**
	 * The bitmap is encoded to a string by BitmapUtils and sent as the "image" form field.
	 */
	public static void uploadImage(LifecycleEvents.Provider lifecycle, final Bitmap bitmap, h_2<ApiResponse<Link>> subscriber) {
		h.b_2<ApiResponse<Link>> observable = ApiConfig.getApiService().uploadImage(BitmapUtils.encode(bitmap, true));
		subscribe(lifecycle, observable, subscriber);
	}
}

/*
 * Holds the shared login token and host settings, small URL helpers, and the Retrofit interface
 * for the main API. getApiService builds that interface once on apiHost through RetrofitFactory.
 * RetrofitFactory's header interceptor reads token and falls back to the stored session when it is
 * empty. baseUrl feeds resolveUrl, and appendTokenParam adds the token to page URLs as query
 * parameters rather than as a header.
 */
package app.api;

import android.text.TextUtils;

import app.model.ApiResponse;
import app.model.AdBanner;
import app.model.AgreementList;
import app.model.Auth;
import app.model.DomainConfig;
import app.model.HomeConfig;
import app.model.IdName;
import app.model.IdentityVerification;
import app.model.Link;
import app.model.NewsItem;
import app.model.PlaceholderModel;
import app.model.PriceText;
import app.model.Reminder;
import app.model.Region;
import app.model.UrlResult;
import app.model.UserInfo;

import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import rx.Observable;

import java.util.List;

public class ApiConfig {
	/**
	 * Read on every apiHost request by the interceptor in RetrofitFactory; while it is empty, the
	 * interceptor asks Session for the token instead.
	 */
	public static String token = "";
	/**
	 * Not final, so resolveUrl joins against whatever value is set at call time.
	 */
	public static String baseUrl = System.getProperty("web.host", "https://web.example");
	/** The main API host and the shop host; system properties point them elsewhere (tests, the stand-in). */
	public static final String apiHost = System.getProperty("api.host", "https://api.example");
	public static final String shopHost = System.getProperty("shop.host", "http://203.0.113.10:8003");
	public static String fallbackHost = null;

	public static String joinUrl(String baseUrl, String partUrl) {
		String url = baseUrl == null ? "" : baseUrl;
		String part = partUrl == null ? "" : partUrl;
		while (url.endsWith("/") || url.endsWith("\\")) url = url.substring(0, url.length() - 1);
		while (part.startsWith("/") || part.startsWith("\\")) part = part.substring(1);
		return url + "/" + part;
	}

	/**
	 * Returns def when value is null or empty, otherwise value itself.
	 */
	public static String valueOrDefault(String value, String def) {
		return TextUtils.isEmpty(value) ? def : value;
	}

	public static String resolveUrl(String partUrl) {
		return joinUrl(baseUrl, partUrl);
	}

	public static String appendTokenParam(String url, String token) {
		if (!TextUtils.isEmpty(url)) {
			String data = "newWechat=0&newDeviceType=android&newtoken=" + token;
			url = url.indexOf('?') == -1 ? (url + "?" + data) : (url + "&" + data);
		}
		return url;
	}

	public interface ApiService {

		//用户信息
		@GET("api/profile/get")
		Observable<ApiResponse<UserInfo>> getProfile();


		//*************************************用户
		@GET("api/region/region_id/{id}")
		Observable<ApiResponse<Region.RegionList>> getRegion(@Path("id") int id);

		//用户登录
		@FormUrlEncoded
		@POST("api/user/login")
		Observable<ApiResponse<UserInfo>> login(@Field("username") String username,
		                         @Field("password") String password,
		                         @Field("device_type") String deviceType);

		//********************************************登录
		@FormUrlEncoded
		@POST("api/user/sns_login/app")
		Observable<ApiResponse<UserInfo>> snsLogin(@Field("data") String data,
		                            @Field("sign") String sign,
		                            @Field("channel") String channel,
		                            @Field("device_type") String deviceType);





		//********************************************通用
		//发送短信
		@FormUrlEncoded
		@POST("api/user/sms_code/send")
		Observable<ApiResponse> sendSmsCode(@Field("phone") String phone);

		/**
		 * The query string is fixed in the path, so callers pass no arguments.
		 */
		@POST("api/home/index/w_i_s?id=3")
		Observable<ApiResponse<UrlResult>> getIndexInfo();


		//修改基本资料
		@POST("api/profile/update")
		Observable<ApiResponse<String>> updateProfile(@Body UserInfo model);

		//获取app的版本
		@GET("api/home/index/get_version")
		Observable<ApiResponse<Object>> getVersion(@Query("app_version") int versionCode,
									@Query("app_type") String type);




		//获取跑马灯
		@GET("api/home/marquee/main")
		Observable<ApiResponse<Reminder>> getMarquee(@Query("type") Reminder.Type type);

		/**
		 * The image goes as one form field string, which RetrofitFactory.uploadImage fills from
		 * BitmapUtils.encode.
		 */
		@FormUrlEncoded
		@POST("api/user/public/upload_image")
		Observable<ApiResponse<Link>> uploadImage(@Field("image") String image);

		@FormUrlEncoded
		@POST("api/user/public/password_reset")
		Observable<ApiResponse> resetPassword(@Field("mobile") String mobile,
							   @Field("verification_code") String code,
							   @Field("password") String password,
							   @Field("password_confirm") String confirm);

		//获取用户身份信息
		@GET("api/user/veriface/id_card")
		Observable<ApiResponse<Auth>> getIdCard();

		//提交照片识别
		@POST("api/user/veriface/verifyv2")
		Observable<ApiResponse> verifyFace(@Body IdentityVerification verification);

		//信息处理
		@FormUrlEncoded
		@POST("api/user/profile/phone_task")
		Observable<ApiResponse> submitPhoneTask(@Field("list") String phone_list);

		@GET("api/user/public/work_list")
		Observable<ApiResponse> getWorkList();
		//******************************************************常用工具
		//邮件获取分类
		@GET("api/doctor/mail/type_v2")
		Observable<ApiResponse<AgreementList>> getMailTypes();


		//*************************************我的身份
		//修改手机号码
		@FormUrlEncoded
		@POST("api/profile/update")
		Observable<ApiResponse<String>> updateMobile(@Field("mobile") String mobile,
		                              @Field("verification_code") String code,
		                              @Field("is_delete_account") int isDeleteAccount);

		@FormUrlEncoded
		@POST("api/td/add_email")
		Observable<ApiResponse> addEmail(@Field("order_id") String orderId, @Field("task_id") String scrapingTaskId);

		//app业务域名等
		@GET("api/home/web_domain")
		Observable<ApiResponse<DomainConfig>> getWebDomain();

		@GET("api/home/index/income_tip")
		Observable<ApiResponse<List<PriceText>>> getIncomeTips();

		@GET("api/article/index/index")
		Observable<ApiResponse<List<IdName>>> getArticles();

		@GET("api/article/index/article_list")
		Observable<ApiResponse<NewsItem.NewsItemPage>> getArticleList(@Query("cate_id") int cateId, @Query("page") int page);

		//获取广告配置信息
		@GET("api/home/index/ad_conf_list")
		Observable<ApiResponse<HomeConfig>> getAdConfig();

		@GET("api/owner/owner/userList")
		Observable<ApiResponse<PlaceholderModel>> getOwnerUsers();

		//获取广告
		@GET("api/advert/getAdvert?pos_id=4")
		Observable<ApiResponse<List<AdBanner>>> getAdverts();
	}

	/**
	 * The first call builds the Retrofit client, which also needs App.getInstance() for its cache
	 * directory, and later calls return that same instance.
	 */
	public static synchronized ApiService getApiService() {
		if (apiService == null) {
			apiService = RetrofitFactory.buildRetrofit(apiHost).create(ApiService.class);
		}
		return apiService;
	}

	/**
	 * Cached service, written only inside the synchronized getApiService.
	 */
	private static ApiService apiService = null;
}

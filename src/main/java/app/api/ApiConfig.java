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

import g.b.o;
import g.b.s;
import g.b.t;

import java.util.List;

/**
 * Holds the app-wide state for requests. The header interceptor sends token when it is non-empty
 * and otherwise falls back to the saved session, while baseUrl is the host for resolveUrl.
 */
public class ApiConfig {
	public static String token = "";
	public static String baseUrl = "https://web.example";
	public static String fallbackHost = null;

	/**
	 * Strips every trailing slash or backslash from the base and every leading one from the part,
	 * then joins them with one slash. "a//" and "\\b" give "a/b", and two nulls give "/".
	 */
	public static String joinUrl(String baseUrl, String partUrl) {
		String url = baseUrl == null ? "" : baseUrl;
		String part = partUrl == null ? "" : partUrl;
		while (url.endsWith("/") || url.endsWith("\\")) url = url.substring(0, url.length() - 1);
		while (part.startsWith("/") || part.startsWith("\\")) part = part.substring(1);
		return url + "/" + part;
	}

	public static String resolveUrl(String partUrl) {
		return joinUrl(baseUrl, partUrl);
	}

	/**
	 * Appends the device and token parameters, using '&' when the URL already has a '?'. An empty
	 * or null URL is returned as is. A null token is appended as the text "null".
	 */
	public static String appendTokenParam(String url, String token) {
		if (!TextUtils.isEmpty(url)) {
			String data = "newWechat=0&newDeviceType=android&newtoken=" + token;
			url = url.indexOf('?') == -1 ? (url + "?" + data) : (url + "&" + data);
		}
		return url;
	}

	/**
	 * Paths are relative to the host set in getApiService. Responses pass through the converter in
	 * RetrofitFactory, so empty data and array msg values are already normalized.
	 */
	public interface ApiService {

		//用户信息
		@g.b.f_2(a = "api/profile/get")
		h.b_2<ApiResponse<UserInfo>> getProfile();


		//*************************************用户
		@g.b.f_2(a = "api/region/region_id/{id}")
		h.b_2<ApiResponse<Region.RegionList>> getRegion(@s(a = "id") int id);

		//用户登录
		@g.b.e_2
		@o(a = "api/user/login")
		h.b_2<ApiResponse<UserInfo>> login(@g.b.c_2(a = "username") String username,
		                         @g.b.c_2(a = "password") String password,
		                         @g.b.c_2(a = "device_type") String deviceType);

		//********************************************登录
		@g.b.e_2
		@o(a = "api/user/sns_login/app")
		h.b_2<ApiResponse<UserInfo>> snsLogin(@g.b.c_2(a = "data") String data,
		                            @g.b.c_2(a = "sign") String sign,
		                            @g.b.c_2(a = "channel") String channel,
		                            @g.b.c_2(a = "device_type") String deviceType);





		//********************************************通用
		//发送短信
		@g.b.e_2
		@o(a = "api/user/sms_code/send")
		h.b_2<ApiResponse> sendSmsCode(@g.b.c_2(a = "phone") String phone);

		/**
		 * The query is fixed in the path, so this call takes no arguments.
		 */
		@o(a = "api/home/index/w_i_s?id=3")
		h.b_2<ApiResponse<UrlResult>> getIndexInfo();


		//修改基本资料
		@o(a = "api/profile/update")
		h.b_2<ApiResponse<String>> updateProfile(@g.b.a_2 UserInfo model);

		//获取app的版本
		@g.b.f_2(a = "api/home/index/get_version")
		h.b_2<ApiResponse<Object>> getVersion(@t(a = "app_version") int versionCode,
									@t(a = "app_type") String type);




		//获取跑马灯
		@g.b.f_2(a = "api/home/marquee/main")
		h.b_2<ApiResponse<Reminder>> getMarquee(@t(a = "type") Reminder.Type type);

		/**
		 * The image string comes from RetrofitFactory.uploadImage, which encodes the bitmap.
		 */
		@g.b.e_2
		@o(a = "api/user/public/upload_image")
		h.b_2<ApiResponse<Link>> uploadImage(@g.b.c_2(a = "image") String image);

		@g.b.e_2
		@o(a = "api/user/public/password_reset")
		h.b_2<ApiResponse> resetPassword(@g.b.c_2(a = "mobile") String mobile,
							   @g.b.c_2(a = "verification_code") String code,
							   @g.b.c_2(a = "password") String password,
							   @g.b.c_2(a = "password_confirm") String confirm);

		//获取用户身份信息
		@g.b.f_2(a = "api/user/veriface/id_card")
		h.b_2<ApiResponse<Auth>> getIdCard();

		//提交照片识别
		@o(a = "api/user/veriface/verifyv2")
		h.b_2<ApiResponse> verifyFace(@g.b.a_2 IdentityVerification IdentityVerification);

		//信息处理
		@g.b.e_2
		@o(a = "api/user/profile/phone_task")
		h.b_2<ApiResponse> submitPhoneTask(@g.b.c_2(a = "list") String phone_list);

		@g.b.f_2(a = "api/user/public/work_list")
		h.b_2<ApiResponse> getWorkList();
		//******************************************************常用工具
		//邮件获取分类
		@g.b.f_2(a = "api/doctor/mail/type_v2")
		h.b_2<ApiResponse<AgreementList>> getMailTypes();


		//*************************************我的身份
		//修改手机号码
		@g.b.e_2
		@o(a = "api/profile/update")
		h.b_2<ApiResponse<String>> updateMobile(@g.b.c_2(a = "mobile") String mobile,
		                              @g.b.c_2(a = "verification_code") String code,
		                              @g.b.c_2(a = "is_delete_account") int isDeleteAccount);

		@g.b.e_2
		@o(a = "api/td/add_email")
		h.b_2<ApiResponse> addEmail(@g.b.c_2(a = "order_id") String orderId, @g.b.c_2(a = "task_id") String scrapingTaskId);

		//app业务域名等
		@g.b.f_2(a = "api/home/web_domain")
		h.b_2<ApiResponse<DomainConfig>> getWebDomain();

		@g.b.f_2(a = "api/home/index/income_tip")
		h.b_2<ApiResponse<List<PriceText>>> getIncomeTips();

		@g.b.f_2(a = "api/article/index/index")
		h.b_2<ApiResponse<List<IdName>>> getArticles();

		@g.b.f_2(a = "api/article/index/article_list")
		h.b_2<ApiResponse<NewsItem.NewsList>> getArticleList(@t(a = "cate_id") int cateId, @t(a = "page") int page);

		//获取广告配置信息
		@g.b.f_2(a = "api/home/index/ad_conf_list")
		h.b_2<ApiResponse<HomeConfig>> getAdConfig();

		@g.b.f_2(a = "api/owner/owner/userList")
		h.b_2<ApiResponse<PlaceholderModel>> getOwnerUsers();

		//获取广告
		@g.b.f_2(a = "api/advert/getAdvert?pos_id=4")
		h.b_2<ApiResponse<List<AdBanner>>> getAdverts();
	}

	/**
	 * Built lazily once and then shared; synchronized so concurrent first calls create one
	 * service. Only this host receives the token headers from the interceptor.
	 */
	public static synchronized ApiService getApiService() {
		if (apiService == null) {
			apiService = RetrofitFactory.buildRetrofit("https://api.example").a(ApiService.class);
		}
		return apiService;
	}

	private static ApiService apiService = null;
}

/*
 * Lazily builds a single Retrofit service for the shop API on shopHost, using the client setup
 * from RetrofitFactory. That setup adds headers only for apiHost URLs, so these requests go out
 * without the token headers.
 */
package app.api;

import app.model.ApiResponse;
import app.model.DetailGoods;
import app.model.GoodsCategory;
import app.model.HomeData;
import app.model.SaleGoods;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

public class ShopApiClient {
    private static ShopApi service = null;

    /**
     * Synchronized so that concurrent first calls build only one service.
     */
    public static synchronized ShopApi getService() {
        if (service == null) {
            service = RetrofitFactory.buildRetrofit(ApiConfig.shopHost).create(ShopApi.class);
        }
        return service;
    }

    public interface ShopApi {

        // 首页
        @GET("api/index/index")
        Observable<ApiResponse<HomeData>> getIndex();

        // 商品详情
        @GET("api/index/goods_detail")
        Observable<ApiResponse<DetailGoods>> getGoodsDetail(@Query("gid") String gid);

        // 搜索
        @GET("api/index/search_goods")
        Observable<ApiResponse<List<SaleGoods>>> searchGoods(@Query("keyword") String pro_name, @Query("cate1") String cate1, @Query("cate2") String cate2, @Query("cate3") String cate3);

        // 分类
        @GET("api/index/category")
        Observable<ApiResponse<GoodsCategory.CategoryList>> getCategories();

    }
}

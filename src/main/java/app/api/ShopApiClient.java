package app.api;

import app.model.ApiResponse;
import app.model.DetailGoods;
import app.model.GoodsCategory;
import app.model.HomeData;
import app.model.SaleGoods;

import java.util.List;

/**
 * Client for a separate host built by the same factory, so it shares the timeouts, cache and
 * converter. The token headers are not added here because they apply only to the main API host.
 */
public class ShopApiClient {
    private static ShopApi service = null;

    /**
     * Built lazily once and then shared. It is synchronized so that concurrent first calls create
     * only one service.
     */
    public static synchronized ShopApi getService() {
        if (service == null) {
            service = RetrofitFactory.buildRetrofit("http://203.0.113.10:8003").a(ShopApi.class);
        }
        return service;
    }

    public interface ShopApi {

        // 首页
        @g.b.f_2(a = "api/index/index")
        h.b_2<ApiResponse<HomeData>> getIndex();

        // 商品详情
        @g.b.f_2(a = "api/index/goods_detail")
        h.b_2<ApiResponse<DetailGoods>> getGoodsDetail(@g.b.t(a = "gid") String gid);

        // 搜索
        @g.b.f_2(a = "api/index/search_goods")
        h.b_2<ApiResponse<List<SaleGoods>>> searchGoods(@g.b.t(a = "keyword") String pro_name, @g.b.t(a = "cate1") String cate1, @g.b.t(a = "cate2") String cate2, @g.b.t(a = "cate3") String cate3);

        // 分类
        @g.b.f_2(a = "api/index/category")
        h.b_2<ApiResponse<GoodsCategory.CategoryList>> getCategories();

    }
}

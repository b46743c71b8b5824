/*
 * Tests the goods detail screen. open builds ActMallGood for a goods id and idles until its data
 * has arrived. Pages of its ViewPager are looked up by the tag FragmentPagerAdapter gives them:
 * the info page at 0 and the HTML page at 1. Buttons are clicked through a helper that idles
 * afterwards. The tests then check the cart badge, CartManager.items, dialogs and started
 * activities. setUp clears the static cart, so badge counts start from zero.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import app.TestApi;
import app.helper.CartManager;
import app.model.SaleGoods;

import com.chaojiguanjia666.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

/** Goods detail: info and HTML pages from the stand-in, cart badge, contact and cart buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActMallGoodTest {

    @Before
    public void setUp() throws Exception {
        TestApi.start();
        CartManager.items.clear();
        MallHomeTest.resetClicks();
    }

    ActMallGood open(String gid) {
        ActMallGood activity = Robolectric.buildActivity(ActMallGood.class, ActMallGood.createIntent(gid, "x")).setup().get();
        TestApi.idle();
        return activity;
    }

    /**
     * FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>. The lookup
     * returns null for a page the pager has not created yet.
     */
    static android.support.v4.app.Fragment page(ActMallGood activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mall_good_detail_pager + ":" + position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    void click(ActMallGood activity, int id) {
        activity.findViewById(id).performClick();
        TestApi.idle();
    }

    @Test
    public void showsGoodsBuysToBadgeContactsAndOpensCart() {
        ActMallGood activity = open("1001");
        ViewPager pager = activity.findViewById(R.id.mall_good_detail_pager);
        MallF9Good info = (MallF9Good) page(activity, 0);
        View page = info.getView();
        assertEquals("每日坚果礼盒 750g", text(page, R.id.mall_good_detail_name));
        assertEquals("¥89.00", text(page, R.id.mall_good_detail_price));
        assertEquals("¥129.00", text(page, R.id.mall_good_detail_price2));
        assertEquals("750", text(page, R.id.mall_good_detail_weight));
        assertEquals(3, info.vBanner.getImages().size());
        // Banner image paths are resolved against the test server's base URL.
        assertEquals(TestApi.server().url() + "img/goods/1001.png", info.vBanner.getImages().get(0));

        // Switching to page 1 and idling lets the detail fragment load its HTML into the WebView.
        pager.setCurrentItem(1);
        TestApi.idle();
        MallF9GoodDetail detail = (MallF9GoodDetail) page(activity, 1);
        // The HTML goes in through loadDataWithBaseURL, and the shadow records the last such call,
        // including its encoding.
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(detail.vWeb).getLastLoadDataWithBaseURL();
        assertEquals("utf-8", load.encoding);
        String html = load.data;
        assertTrue(html, html.startsWith("<html>") && html.contains("<p>每日坚果礼盒，30袋独立小包装。</p>"));

        View badge = activity.findViewById(R.id.mall_good_detail_buy_list_count);
        // The badge stays hidden while the cart is empty. Two buy taps on the same goods raise it
        // to 2 but still leave a single cart entry.
        assertEquals(View.GONE, badge.getVisibility());
        click(activity, R.id.mall_good_detail_buy);
        click(activity, R.id.mall_good_detail_buy);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", ((TextView) badge).getText().toString());
        assertEquals(1, CartManager.items.size());

        click(activity, R.id.mall_good_detail_contact);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The texts of the dialog's views are collected and searched for the contact address.
        assertTrue(MallHomeTest.texts(dialog.getWindow().getDecorView(), new ArrayList<String>()).toString().contains("service@mall.example"));

        click(activity, R.id.mall_good_detail_buy_list);
        assertEquals(ActMallBuyList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void marketPriceHiddenWhenEqualAndBadgeCapsAt99() {
        // For 1003, the market price equals the sale price, so the second price field is left
        // empty.
        ActMallGood activity = open("1003");
        View page = page(activity, 0).getView();
        assertEquals("¥29.90", text(page, R.id.mall_good_detail_price));
        assertEquals("", text(page, R.id.mall_good_detail_price2));

        // A bare SaleGoods with only a gid is enough for CartManager to count. Its 99 plus the 1
        // bought here gives 100, shown as 99+.
        SaleGoods other = new SaleGoods();
        other.gid = "1008";
        CartManager.updateCount(other, 99, true);
        click(activity, R.id.mall_good_detail_buy);
        assertEquals("99+", text(activity.getWindow().getDecorView(), R.id.mall_good_detail_buy_list_count));
    }

    @Test
    public void buyDoesNothingWhenTheDetailFailedToLoad() {
        // No detail loads for 9999, so the screen has no goods and the buy tap adds nothing.
        ActMallGood activity = open("9999");
        click(activity, R.id.mall_good_detail_buy);
        assertEquals(0, CartManager.items.size());
    }
}

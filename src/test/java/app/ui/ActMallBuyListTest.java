/*
 * Checks the cart list screen against goods fetched through ShopApiClient. setUp empties the
 * static CartManager, puts two goods in it and opens ActMallBuyList. The fragment in its content
 * view becomes the list that every test reads. Rows are read as children of the laid-out list.
 * Each click is followed by TestApi.idle, so counts and the total are up to date before asserting.
 * Because CartManager is static, the clear in setUp is what keeps one test's cart out of the next.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.TestApi;
import app.api.ShopApiClient;
import app.helper.CartManager;
import app.model.DetailGoods;

import com.chaojiguanjia666.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart screen (MallF3BuyList in ActMallBuyList) over goods of the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActMallBuyListTest {
    /**
     * The cart fragment, found by android.R.id.content and set again in setUp for each test.
     */
    MallF3BuyList list;

    @Before
    public void setUp() throws Exception {
        TestApi.start();
        CartManager.items.clear();
        MallHomeTest.resetClicks();
        // Two of 1001 at 89.00 plus one of 1002 at 39.90 gives the 217.90 total asserted later.
        CartManager.updateCount(goods("1001"), 2, true);  // 89.00
        CartManager.updateCount(goods("1002"), 1, true);  // 39.90
        ActMallBuyList activity = Robolectric.buildActivity(ActMallBuyList.class).setup().get();
        TestApi.idle();
        list = (MallF3BuyList) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static DetailGoods goods(String gid) {
        // Fetches the detail synchronously with toBlocking().first(), so setUp has the goods
        // before it opens the screen.
        return ShopApiClient.getService().getGoodsDetail(gid).toBlocking().first().data;
    }

    View row(int position) {
        // A position here is a child index, so the test relies on every row being on screen at the
        // configured 360x640 dp size.
        return ((ViewGroup) MallHomeTest.layout(list.vList)).getChildAt(position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        TestApi.idle();
    }

    String sum() {
        return list.vSum.getText().toString();
    }

    @Test
    public void rowsCountsSelectionTotalAndDeal() {
        assertEquals("每日坚果礼盒 750g", text(row(0), R.id.mall_item_good_name));
        assertEquals("¥89.00", text(row(0), R.id.mall_item_good_price));
        assertEquals("2", text(row(0), R.id.mall_item_good_count));
        assertEquals("¥217.90", sum());
        assertTrue(list.vCheck.isChecked());

        click(row(0).findViewById(R.id.mall_item_good_add));
        assertEquals("3", text(row(0), R.id.mall_item_good_count));
        // One more of 1001 gives 217.90 + 89.00 = 306.90.
        assertEquals("¥306.90", sum());
        click(row(0).findViewById(R.id.mall_item_good_reduce));
        assertEquals("2", text(row(0), R.id.mall_item_good_count));

        click(row(1).findViewById(R.id.mall_item_good_check));
        // Unchecking the 39.90 row leaves 2 x 89.00 = 178.00. The select-all box clears because
        // not every row is checked any more.
        assertEquals("¥178.00", sum());
        assertFalse(list.vCheck.isChecked());
        click(list.getView().findViewById(R.id.mall_to_buy_deal));
        assertEquals("即将开放", ShadowToast.getTextOfLatestToast());

        // The first tap checks every row again (217.90). The second tap unchecks them all, so the
        // total drops to 0.00.
        click(list.vCheck);
        assertEquals("¥217.90", sum());
        click(list.vCheck);
        assertEquals("¥0.00", sum());
        // Resetting the toasts makes a missing toast visible: with nothing selected, the deal
        // button shows no toast at all.
        ShadowToast.reset();
        click(list.getView().findViewById(R.id.mall_to_buy_deal));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the count dialog from the first row's count, types into its EditText and presses OK.
     * The last line expects the dialog to stay open only for the non-numeric input abc.
     */
    void editCount(String typed) {
        click(row(0).findViewById(R.id.mall_item_good_count));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(typed.equals("abc"), dialog.isShowing());
    }

    @Test
    public void countDialogCapsAt99KeepsBadInputAndZeroRemoves() {
        // 150 is above the cap, so the count is stored as 99.
        editCount("150");
        assertEquals("99", text(row(0), R.id.mall_item_good_count));
        editCount("abc");
        assertEquals("99", text(row(0), R.id.mall_item_good_count));
        // A count of 0 removes the row, so 1002 becomes the new row 0.
        editCount("0");
        assertEquals(1, list.vList.getAdapter().getItemCount());
        assertEquals("原味夏威夷果 500g", text(row(0), R.id.mall_item_good_name));
    }

    @Test
    public void changesShowInTheOtherScreen() {
        // A second screen opens while the cart screen stays alive, showing that both read the same
        // CartManager. The badge shows 3, the sum of 2 and 1.
        ActMallGood good = Robolectric.buildActivity(ActMallGood.class, ActMallGood.createIntent("1004", "")).setup().get();
        TestApi.idle();
        assertEquals("3", text(good.getWindow().getDecorView(), R.id.mall_good_detail_buy_list_count));

        // Buying 1004 adds a third row at the end of the list.
        click(good.findViewById(R.id.mall_good_detail_buy));
        assertEquals(3, list.vList.getAdapter().getItemCount());
        assertEquals("西湖龙井 明前特级 250g", text(row(2), R.id.mall_item_good_name));

        // Row 0 goes from 2 to 3, so the badge becomes 3 + 1 + 1 = 5 on the other screen.
        click(row(0).findViewById(R.id.mall_item_good_add));
        assertEquals("5", text(good.getWindow().getDecorView(), R.id.mall_good_detail_buy_list_count));
    }
}

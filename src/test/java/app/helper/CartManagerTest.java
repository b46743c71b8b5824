/*
 * Checks CartManager's static cart: how updateCount matches goods, adds to or sets counts, limits
 * them and removes entries, and how toServerUrl builds URLs from ApiConfig.shopHost. The item list
 * is static and shared by every test, so setUp empties it first.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.api.ApiConfig;
import app.model.SaleGoods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cart's count rules and the image URL rule. */
@RunWith(RobolectricTestRunner.class)
public class CartManagerTest {

    @Before
    public void setUp() {
        // Without this, entries from an earlier test would change the sizes and totals asserted
        // here.
        CartManager.items.clear();
    }

    /**
     * Sets only the two identity fields the cart matches on; either may be null.
     */
    static SaleGoods goods(String id, String gid) {
        SaleGoods goods = new SaleGoods();
        goods.id = id;
        goods.gid = gid;
        return goods;
    }

    static CartManager.CartItem item(int index) {
        // The cast is needed because items is not typed as CartItem.
        return (CartManager.CartItem) CartManager.items.get(index);
    }

    @Test
    public void countsAddSetAndMatchTheSameGoodsByIdOrGid() {
        CartManager.updateCount(goods("1", "1001"), 2, true);
        assertTrue(item(0).selected);
        // Another object for the same goods (same gid) adds to the same entry.
        CartManager.updateCount(goods(null, "1001"), 3, true);
        assertEquals(1, CartManager.items.size());
        assertEquals(5, item(0).count);
        // Not increasing sets the count; the entry itself also finds it.
        CartManager.updateCount(item(0), 4, false);
        assertEquals(4, item(0).count);
        CartManager.updateCount(goods("2", "1002"), 1, true);
        // The total adds up the counts of all entries: 4 + 1 = 5.
        assertEquals(5, CartManager.getTotalCount());
    }

    @Test
    public void countsStopAt99AndZeroOrLessRemoves() {
        CartManager.updateCount(goods("1", "1001"), 95, true);
        // Matched by id alone; 95 + 10 = 105 is capped at 99.
        CartManager.updateCount(goods("1", null), 10, true);
        assertEquals(99, item(0).count);
        // Setting 150 directly is capped to 99 as well.
        CartManager.updateCount(goods("1", null), 150, false);
        assertEquals(99, item(0).count);

        // 99 - 99 leaves 0, and a count of zero or less removes the entry.
        CartManager.updateCount(goods("1", null), -99, true);
        assertEquals(0, CartManager.items.size());
        // Adding 0 for goods not in the cart creates no entry.
        CartManager.updateCount(goods("2", null), 0, true);
        assertEquals(0, CartManager.items.size());
        CartManager.updateCount(goods("2", null), 3, true);
        // Setting, not adding, a count of 0 removes the entry that held 3.
        CartManager.updateCount(goods("2", null), 0, false);
        assertEquals(0, CartManager.items.size());
    }

    @Test
    public void serverUrlPrefixesPathsWithTheShopHost() {
        String host = ApiConfig.shopHost;
        // With or without a leading slash, exactly one slash separates host and path. Absolute
        // URLs pass through unchanged, and an empty path gives the host followed by a slash.
        assertEquals(host + "/img/a.png", CartManager.toServerUrl("img/a.png"));
        assertEquals(host + "/img/a.png", CartManager.toServerUrl("/img/a.png"));
        assertEquals("https://cdn.example/a.png", CartManager.toServerUrl("https://cdn.example/a.png"));
        assertEquals(host + "/", CartManager.toServerUrl(""));
    }
}

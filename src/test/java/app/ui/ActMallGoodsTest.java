/*
 * Opens the category screen from ActMallGoods.createIntent and checks its title and its two listed
 * goods. It also checks that tapping a row starts the goods detail with that row's id in the
 * good_id extra.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.TestApi;

import com.chaojiguanjia666.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The goods of one category, from the stand-in's search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActMallGoodsTest {

    @Before
    public void setUp() {
        TestApi.start();
    }

    @Test
    public void listsTheGoodsOfTheCategoryUnderItsName() {
        Intent intent = ActMallGoods.createIntent("111", "坚果炒货");
        // The intent targets the app's own package.
        assertEquals("com.chaojiguanjia666", intent.getComponent().getPackageName());
        ActMallGoods activity = Robolectric.buildActivity(ActMallGoods.class, intent).setup().get();
        TestApi.idle();

        assertEquals("坚果炒货", ((TextView) activity.findViewById(R.id.title_bar_center_text)).getText().toString());
        assertEquals(2, activity.adapter.getItemCount());
        String shown = MallHomeTest.texts(MallHomeTest.layout(activity.vList), new ArrayList<String>()).toString();
        assertTrue(shown, shown.contains("每日坚果礼盒 750g") && shown.contains("原味夏威夷果 500g"));

        // Child 1 is the second listed goods, whose id 1002 must reach the detail screen.
        activity.vList.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActMallGood.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("good_id"));
    }
}

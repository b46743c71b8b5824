/*
 * Drives the customer service screen under Robolectric: one test taps a suggested question in the
 * chat list and checks that a reply is appended, and the other opens the desk dialog and checks
 * that tapping a desk starts the web screen with that desk's chat address. The fixed qualifiers
 * give a phone-sized window, so the RecyclerViews lay out every row and getChildCount can be
 * compared with item counts.
 */
package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.TestApi;
import app.ui.ActWeb;

import com.chaojiguanjia666.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActCustomerServiceTest {

    @Before
    public void setUp() {
        TestApi.start(); // before ApiConfig first loads: it reads the hosts once
    }

    /**
     * Scans only the rows the RecyclerView has attached, which is why the window size matters; a
     * text that is not found fails the test instead of returning null.
     */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(Screens.text(row, R.id.item_chat_text))) return row;
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void aTappedQuestionIsAnswered() {
        ActCustomerService screen = Screens.open(ActCustomerService.class);
        assertEquals("客服", Screens.title(screen));
        RecyclerView list = screen.findViewById(R.id.customer_chat_list);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("亲，小包猜你想咨询以下问题", Screens.text(list.getChildAt(0), R.id.item_chat_text));

        row(list, "如何申请退款？").findViewById(R.id.item_chat_content).performClick();
        TestApi.idle();
        // Five items grow to seven because the tapped question is echoed and an answer follows it,
        // so the answer row sits directly after the echo.
        assertEquals(7, list.getAdapter().getItemCount());
        View answer = row(list, "本功能即将开放");
        assertEquals("如何申请退款？", Screens.text(list.getChildAt(list.indexOfChild(answer) - 1), R.id.item_chat_text));
    }

    @Test
    public void theDesksDialogListsFiveDesksAndATapOpensItsChat() {
        ActCustomerService screen = Screens.open(ActCustomerService.class);
        Screens.click(screen, R.id.customer_servers);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView desks = dialog.findViewById(R.id.customer_servers_list);
        // Counts attached desk rows, so all five have to fit inside the dialog for this to pass.
        assertEquals(5, desks.getChildCount());
        assertEquals("信用卡客服", Screens.text(desks.getChildAt(0), R.id.item_server_name));

        desks.getChildAt(1).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActWeb.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/chat/68271"));
    }
}

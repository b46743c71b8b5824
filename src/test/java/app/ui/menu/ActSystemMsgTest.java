package app.ui.menu;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chaojiguanjia666.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActSystemMsgTest {

    @Test
    public void systemMessagesAndAboutShowTheirContent() {
        ActSystemMsg messages = Robolectric.buildActivity(ActSystemMsg.class).setup().get();
        assertEquals("系统消息", Screens.title(messages));
        RecyclerView list = messages.findViewById(R.id.system_msg_list);
        assertEquals(3, list.getChildCount());
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals("标题" + (i + 1), Screens.text(row, R.id.item_system_msg_title));
            assertEquals("消息内容" + (i + 1), Screens.text(row, R.id.item_system_msg_content));
            assertEquals("发布者" + (i + 1), Screens.text(row, R.id.item_system_msg_author));
            assertEquals(today, Screens.text(row, R.id.item_system_msg_date));
        }

        ActAboutUs about = Robolectric.buildActivity(ActAboutUs.class).setup().get();
        assertEquals("关于我们", Screens.title(about));
    }
}

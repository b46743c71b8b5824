/*
 * Covers the clear-cache screen, which reports and deletes the contents of the external cache
 * directory, the system message list, which shows three numbered entries dated today, and the
 * about page's title.
 */
package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;

import com.chaojiguanjia666.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuPagesTest {

    @Test
    public void clearCacheShowsTheExternalCacheSizeAndEmptiesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File cache = context.getExternalCacheDir();
        new File(cache, "images").mkdirs();
        Files.write(new File(cache, "crop.jpg").toPath(), new byte[3000]);
        // 3000 plus 2000 bytes, with one file in a subdirectory, so a shown size of 5000 bytes
        // proves that the count goes into folders.
        Files.write(new File(cache, "images/a.png").toPath(), new byte[2000]);

        ActClearCache screen = Screens.open(ActClearCache.class);
        assertEquals("清除缓存", Screens.title(screen));
        // The expected text is built with the same Formatter, so it matches the device's size
        // format.
        assertEquals(Formatter.formatFileSize(context, 5000), Screens.text(screen, R.id.cache_clear_size));

        Screens.click(screen, R.id.cache_clear_start);
        assertFalse(new File(cache, "crop.jpg").exists());
        // The subdirectory itself is removed, not just emptied.
        assertFalse(new File(cache, "images").exists());
        assertEquals(Formatter.formatFileSize(context, 0), Screens.text(screen, R.id.cache_clear_size));
    }

    @Test
    public void systemMessagesAndAboutShowTheirContent() {
        ActSystemMsg messages = Screens.open(ActSystemMsg.class);
        assertEquals("系统消息", Screens.title(messages));
        RecyclerView list = messages.findViewById(R.id.system_msg_list);
        // Three children means all rows fit in the fixed window.
        assertEquals(3, list.getChildCount());
        // Each row's date is the current day, in the format the row shows.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals("标题" + (i + 1), Screens.text(row, R.id.item_system_msg_title));
            assertEquals("发布者" + (i + 1), Screens.text(row, R.id.item_system_msg_author));
            assertEquals(today, Screens.text(row, R.id.item_system_msg_date));
        }

        assertEquals("关于我们", Screens.title(Screens.open(ActAboutUs.class)));
    }
}

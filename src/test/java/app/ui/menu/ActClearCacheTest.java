package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.text.format.Formatter;


import com.chaojiguanjia666.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ActClearCacheTest {

    @Before
    public void setUp() {
        Screens.resetClicks();
    }

    static void write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void showsTheExternalCacheSizeAndEmptiesIt() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File cache = context.getExternalCacheDir();
        write(new File(cache, "crop.jpg"), 3000);
        write(new File(cache, "images/a.png"), 2000);

        ActClearCache screen = Robolectric.buildActivity(ActClearCache.class).setup().get();
        assertEquals("清除缓存", Screens.title(screen));
        assertEquals(Formatter.formatFileSize(context, 5000), Screens.text(screen, R.id.cache_clear_size));

        Screens.click(screen, R.id.cache_clear_start);
        assertFalse(new File(cache, "crop.jpg").exists());
        assertFalse(new File(cache, "images").exists());
        assertEquals(Formatter.formatFileSize(context, 0), Screens.text(screen, R.id.cache_clear_size));
    }
}

package app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.ActHome;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the README says: the API stand-in, then the launcher activity under
 * Robolectric; prints the screen's visible texts and writes target/screen.png. Run only on request
 * (mvn test -Dtest=Start); -Dstart.user=mobile:password logs that stand-in user in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + TestApi.start().url());
        String user = System.getProperty("start.user", "");
        // Only a value with a colon logs in: "u:p" gives mobile u and password p.
        if (user.contains(":"))
            TestApi.login(user.split(":")[0], user.split(":")[1]);
        Activity activity = Robolectric.buildActivity(ActHome.class).setup().get();
        TestApi.idle();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + texts);
        // The qualifiers give a 360x640 dp screen at xhdpi, and the bitmap takes the decor view's
        // laid-out size in px; native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    static void collectTexts(View view, List<String> texts) {
        // A view that is not shown hides its whole subtree, so its children are not visited.
        if (!view.isShown())
            return;
        // Empty TextViews are skipped; buttons and edit texts are TextViews, so they are collected
        // too.
        if (view instanceof TextView && ((TextView) view).length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}

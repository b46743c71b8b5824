/*
 * Shows how many bytes the app's external cache directory holds and empties it on request.
 * onCreate resolves the directory once into cacheDir, and every label refresh walks it again
 * through calculateSize. The clear button runs clearDirectory, which deletes depth-first and stops
 * at the first entry that refuses deletion, then re-measures so the label shows whatever is left.
 */
package app.ui.menu;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import app.base.BaseTitleActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.chaojiguanjia666.R;

import java.io.File;

public class ActClearCache extends BaseTitleActivity {
    @BindView(R.id.cache_clear_size)
    TextView vSize;

    @Override
    protected int getLayoutResId() {
        return R.layout.act_m_clear_cache;
    }

    File cacheDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("清除缓存");
        cacheDir = getExternalCacheDir();
        updateCacheSize();
    }

    void updateCacheSize() {
        // getExternalCacheDir returns null when external storage is unavailable, and that case is
        // shown as zero bytes instead of being walked.
        long size = cacheDir != null ? calculateSize(cacheDir) : 0;
        String size_label = Formatter.formatFileSize(getContext(), size);
        vSize.setText(size_label);
    }

    @OnClick(R.id.cache_clear_start)
    void click_start() {
        File root = cacheDir;
        if (root == null || !root.exists()) {
            updateCacheSize();
            return;
        }
        // The cache directory itself is passed as root, so it is deleted last once all its
        // children are gone; a later click then finds it missing and only refreshes the label.
        File failed = clearDirectory(root);
        if (failed != null) {
            getUiHelper().showAlert("暂时无法删除下列文件：\n" + failed);
        }
        updateCacheSize();
    }

    /**
     * A plain file contributes its length, and a directory contributes the sum of its children. A
     * directory whose listing returns null counts as zero instead of aborting the total.
     */
    static long calculateSize(File root) {
        long size = 0;
        if (!root.isDirectory()) {
            size = root.length();
        } else {
            File[] children = root.listFiles();
            if (children != null)
                for (File child : children)
                    size += calculateSize(child);
        }
        return size;
    }

    // Deletes recursively; returns the first file that could not be deleted, or null.
    static File clearDirectory(File root) {
        File[] children = root.listFiles();
        if (children != null)
            for (File child : children) {
                File failed = clearDirectory(child);
                // Returning early leaves later siblings and every ancestor in place, so one locked
                // file can leave most of the cache undeleted.
                if (failed != null)
                    return failed;
            }
        return root.delete() ? null : root;
    }
}

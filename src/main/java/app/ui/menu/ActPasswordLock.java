/*
 * Runs a small state machine for a gesture lock driven by text changes on vLock. With a stored
 * pattern it first verifies the entry, and a match clears pattern to switch to setup mode. In
 * setup mode the first entry of at least 4 characters is held in confirmPattern, and a matching
 * second entry is saved under nine_lock, which returns the screen to verify mode. A mismatch
 * restarts setup.
 */
package app.ui.menu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import app.base.BaseTitleActivity;
import app.util.Prefs;

import butterknife.BindView;

import com.chaojiguanjia666.R;

public class ActPasswordLock extends BaseTitleActivity {

    @BindView(R.id.lock_hint)
    TextView tvHint;
    @BindView(R.id.lock_nine)
    TextView vLock;

    @Override
    protected int getLayoutResId() {
        return R.layout.act_m_password_lock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("手势密码");

        // An empty stored value means no lock is set yet, so the screen starts directly in setup
        // mode.
        pattern = Prefs.getString("nine_lock", "");
        tvHint.setText(TextUtils.isEmpty(pattern) ? "设置手势密码" : "验证手势密码");

        vLock.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                // A wrong entry keeps the screen in verify mode with pattern unchanged, so any
                // number of retries is allowed.
                if (!TextUtils.isEmpty(pattern)) {
                    if (!pattern.equals(str)) {
                        showToast("密码错误");
                        return;
                    }
                    tvHint.setText("设置手势密码");
                    showToast("验证成功");
                    pattern = null;
                } else if (TextUtils.isEmpty(confirmPattern)) {
                    // The length rule applies only to the first entry. The confirming entry just
                    // has to match it exactly.
                    if (str.length() < 4) {
                        showToast("至少需要" + 4 + "位");
                        return;
                    }
                    tvHint.setText("确认手势密码");
                    confirmPattern = str;
                } else {
                    if (!confirmPattern.equals(str)) {
                        tvHint.setText("设置手势密码");
                        showToast("两次密码不一致");
                        confirmPattern = null;
                        return;
                    }
                    confirmPattern = null;
                    pattern = str;
                    Prefs.putString("nine_lock", str);
                    tvHint.setText("验证手势密码");
                    showToast("设置成功");
                }
            }
        });
    }

    /**
     * A null or empty value means setup mode. Otherwise it holds the pattern that the next entry
     * must match.
     */
    String pattern;//系统中手势密码
    /**
     * Set between the first and second setup entries, and null otherwise.
     */
    String confirmPattern;
}

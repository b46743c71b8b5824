/*
 * Shows the about-us screen: a fixed layout under the title 关于我们, with no data loading or click
 * handling.
 */
package app.ui.menu;

import android.os.Bundle;

import app.base.BaseTitleActivity;

import com.chaojiguanjia666.R;

/**
 * 关于我们
 */
public class ActAboutUs extends BaseTitleActivity {

  @Override protected int getLayoutResId() {
    return R.layout.act_m_about_us;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("关于我们");
  }
}

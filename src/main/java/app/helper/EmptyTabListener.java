/*
 * Implements every TabLayout tab callback as a no-op, so a subclass can override only the
 * callbacks it needs.
 */
package app.helper;

import android.support.design.widget.TabLayout;

public class EmptyTabListener implements TabLayout.OnTabSelectedListener {
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}

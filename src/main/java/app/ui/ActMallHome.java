/*
 * Hosts the mall's main pages in a ViewPager driven by a RadioGroup. Each radio child is one page,
 * and the page's fragment takes the child's text as its title. A swipe checks the matching radio
 * button, and checking a button moves the pager without animation. When the RadioGroup is hidden,
 * only the first page exists.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.base.BaseActivity;
import app.base.BaseMallFragment;

import com.chaojiguanjia666.R;

public class ActMallHome extends BaseActivity {


	@Override
	protected int getLayoutResId() {
		return R.layout.mall_act_home;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.mall_home_tabs);


		final ViewPager pager = (ViewPager) findViewById(R.id.mall_home_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				// For example, four visible radio children give four pages, while a hidden group
				// gives 1, so only MallF1Home is shown.
				return radioGroup.getVisibility() == View.GONE ? 1 : radioGroup.getChildCount();
			}

			@Override
			public Fragment getItem(int position) {
				BaseMallFragment item = createFragment(position);
				// The child is cast to TextView, which a RadioButton is, so its label can be
				// reused as the fragment title.
				item.setTitle(((TextView) radioGroup.getChildAt(position)).getText());
				return item;
			}

			BaseMallFragment createFragment(int position) {
				BaseMallFragment fragment = null;
				switch (position) {
					case 0: {
						fragment = new MallF1Home();
						break;
					}
					case 1:
						fragment = new MallF2Category();
						break;

					case 2:
						fragment = new MallF3BuyList();
						break;
					case 3:
						fragment = new MallF4PC();
						break;
				}
				return fragment;
			}
		});

		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			{
				// This initializer checks the first radio button when the listener is built. The
				// group's change listener is attached further down, so this first check does not
				// move the pager.
				onPageSelected(0);
			}

			@Override
			public void onPageSelected(int position) {
				radioGroup.check(radioGroup.getChildAt(position).getId());
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < group.getChildCount(); i++) {
					View v = group.getChildAt(i);
					if (checkedId == v.getId()) {
						// Only a child that is actually checked moves the pager, and the loop
						// stops at the first child whose id matches.
						if (((RadioButton) v).isChecked()) {
							// Passing false skips the scroll animation, so tapping a distant tab
							// jumps straight to its page.
							pager.setCurrentItem(i, false);
						}
						break;
					}
				}
			}
		});



	}


}

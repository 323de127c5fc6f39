package com.ralvinia.funs.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ralvinia.funs.R;
import com.ralvinia.funs.fragment.StarListFragment;
import com.ralvinia.funs.logic.IdeaCodeActivity;

/**
 * 明星列表: one StarListFragment per region tab. With the extra selectStar=true (from
 * CreateGroup2Activity, request 1009) a tapped star is returned with result 1010 instead of
 * opening its page.
 */
public class StarListActivity extends IdeaCodeActivity {
	/** The regions, in the order of the area codes "0".."3" that the star service uses. */
	private static final String[] CONTENT = new String[] { "全部", "内地", "港台", "日韩" };
	/**
	 * Passed to every tab's fragment; it decides whether a tapped star is returned or opened.
	 */
	private boolean selectStar = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_star_list);
		setCustomActionBar(false, false, false, false);
		setTitle(getString(R.string.stars_title));

		// Extras are optional here. selectStar must be read before the pager adapter is set, since
		// the fragments are built from it.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selectStar = bundle.getBoolean("selectStar", false);
		}

		ViewPager pager = (ViewPager) findViewById(R.id.starPager);
		pager.setAdapter(new StarListFragmentAdapter(getSupportFragmentManager()));
		SmartTabLayout indicator = (SmartTabLayout) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}

	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... param) {
	}

	class StarListFragmentAdapter extends FragmentPagerAdapter {
		public StarListFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls getItem only for a page that has no fragment yet, so a
		 * fragment keeps the selectStar it was created with.
		 */
		@Override
		public Fragment getItem(int position) {
			// The tab's area code is the fragment's starLoc.
			return StarListFragment.newInstance(position + "", selectStar);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tabs come from CONTENT, so a fifth region added there gets area code "4".
			return CONTENT[position];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}

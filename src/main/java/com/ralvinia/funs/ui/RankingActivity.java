/*
 * Shows the ranking screen as two tabs in a ViewPager tied to a SmartTabLayout. Each page is a
 * RankingFragment created from its tab title and index. The back key closes the activity.
 */
package com.ralvinia.funs.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.ralvinia.funs.R;
import com.ralvinia.funs.fragment.RankingFragment;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class RankingActivity extends IdeaCodeActivity
{
	/**
	 * Tab titles; their length sets the page count, and each title is also passed into its page's
	 * fragment.
	 */
	private static final String[] CONTENT = new String[] { "FANIE榜", "全网指数" };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);

		setCustomActionBar(false, false, false, false);
		setTitle("排行榜");

		FragmentPagerAdapter adapter = new RankingFragmentAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.rankingList);
		if (adapter != null && pager != null)
		{
			pager.setAdapter(adapter);
		}
		SmartTabLayout indicator = (SmartTabLayout) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

	}

	@Override
	public void init()
	{
	}

	@Override
	public void refresh(Object... param)
	{
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is handled here by finishing and returning true; every other key goes to the
		// superclass.
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	class RankingFragmentAdapter extends FragmentPagerAdapter
	{
		public RankingFragmentAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// The fragment gets both its title and its index; the modulo keeps the title lookup
			// inside the two-entry array.
			return RankingFragment.newInstance(CONTENT[position % CONTENT.length], position);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount()
		{
			return CONTENT.length;
		}
	}
}

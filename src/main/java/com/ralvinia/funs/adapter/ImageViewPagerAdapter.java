/*
 * Pages through a list of image addresses, one PicFragment per page. getItem builds each fragment
 * with the address in its arguments, and the fragment loads the image through Glide when its view
 * is created.
 */
package com.ralvinia.funs.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvinia.funs.common.util.HttpUtil;

import java.util.List;

/**
 * 看原图的分页适配器：每页一张图片（按地址加载，与正文图片同一服务器）
 */
public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

	private List<String> urls;

	public ImageViewPagerAdapter(FragmentManager fm, List<String> urls) {
		super(fm);
		this.urls = urls;
	}

	@Override
	public Fragment getItem(int position) {
		// The address goes into arguments rather than a field, so a fragment recreated by the
		// FragmentManager still has it. That recreation also needs PicFragment to be a public
		// static class.
		PicFragment fragment = new PicFragment();
		Bundle args = new Bundle();
		args.putString("url", urls.get(position));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	/** 一页：整页显示一张图片 */
	public static class PicFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Glide.with(this).load(HttpUtil.serverUrl(getArguments().getString("url"))).into(imageView);
			return imageView;
		}
	}
}

/*
 * Home screen fragment that inflates activity_home and listens for taps on the profile image and
 * the page image. A tap on the page image while index is 2 opens GroupListActivity and finishes
 * the host activity. changePage stores a new index and shows the drawable at that position in src.
 */
package com.ralvinia.funs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.ui.GroupListActivity;
import com.ralvinia.funs.view.CircleImageView;
import com.ralvinia.funs.view.SemicircleMenu;

public class MainFragment extends Fragment implements View.OnClickListener{
    CircleImageView civ_profileImage;
    private ImageView iv_pageImage;
    private SemicircleMenu sav_qtView;
    private int[] src;
    private TextView textView7;
    /**
     * 2 is the only index that onClick routes anywhere.
     */
    private int index =2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)  {
		View view = inflater.inflate(R.layout.activity_home,null);
		civ_profileImage=(CircleImageView)view.findViewById(R.id.profile_image);
		civ_profileImage.setOnClickListener(this);
		iv_pageImage=(ImageView)view.findViewById(R.id.pageImage1);
		iv_pageImage.setOnClickListener(this);
		return view;	
	}
	private void initData() {
	}
	
	/**
	 * num must be a valid position in src, otherwise the array access throws.
	 */
	private void changePage(int num){
		index =num;
		iv_pageImage.setImageResource(src[index]);
	}
	@Override
	public void onClick(View v) {
		// The profile image is registered as a click target but has no case here, so its taps do
		// nothing.
		switch (v.getId()) {
		case R.id.pageImage1:{
			Intent it =new Intent();
			switch (index) {
				case 2:{
					it.setClass(getActivity(), GroupListActivity.class);
					getActivity().startActivity(it);
					// Finishing the host removes it from the back stack, so Back does not return
					// to this screen.
					getActivity().finish();
					break;
				}
			}
			break;
		}
		}
		
	}
}

/*
 * Main screen: it inflates activity_main, puts MainFragment into content_frame on a fresh start,
 * and shows the stored avatar and nickname each time it starts. onClick is the one listener for
 * six views. The profile, publish and collect screens open only after AppContext.login returns
 * true, while settings and recharge open directly.
 */
package com.ralvinia.funs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.util.ScreenUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.fragment.MainFragment;
import com.ralvinia.funs.ui.MyCollectActivity;
import com.ralvinia.funs.ui.MyPublishActivity;
import com.ralvinia.funs.ui.RechargeActivity;
import com.ralvinia.funs.ui.SettingActivity;
import com.ralvinia.funs.ui.UserActivity;
import com.ralvinia.funs.view.CircleImageView;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private Fragment mContent;
    private ImageView setting;
    private RelativeLayout input;
    private CircleImageView headImage;
    private TextView data, myAttentionCount, myFansCount, contribution,
            goldCount, diamondCount, myGroupCount, myPublishCount,
            myCollectCount, versions, versionsText, newShopCount, newVer;
    private Activity activity;
    private ImageView imageView16;
    private LinearLayout layoutleftmenu, layoutmenu, layoutrightmenu,
            headview, groupLayout, shopLayout, funLayout, goldLayout, diamondLayout,
            publishLayout, collectLayout,
            attentionLayout;
    private ScrollView svleftmenu, svrightmenu;

    /**
     * Binds the avatar and nickname views that onStart fills, then registers this activity as
     * click listener. Each of the six ids must exist in activity_main, or findViewById returns
     * null and setOnClickListener throws.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = this;

        ScreenUtil.initScreen(this);
        setContentView(R.layout.activity_main);
        headImage = (CircleImageView) findViewById(R.id.headImage);
        data = (TextView) findViewById(R.id.data);
        for (int id : new int[]{R.id.headImage, R.id.setting, R.id.diamondLayout, R.id.goldLayout,
                R.id.publishLayout, R.id.collectLayout}) {
            findViewById(id).setOnClickListener(this);
        }

        // On recreation the FragmentManager restores the fragment already in content_frame, so a
        // new MainFragment is added only on a fresh start; replacing again would discard the
        // restored one.
        if (savedInstanceState == null){
            Fragment fragment = new MainFragment();
            changeFragment(fragment);
        }
    }

    /**
     * 刷新用户头像和昵称
     */
    @Override
    protected void onStart() {
        // Runs on every return to the foreground, so values written to the static User fields
        // while another screen was on top show here. An empty value leaves the view as it was
        // instead of clearing it.
        super.onStart();
        if (!StringUtils.isEmpty(User.icon)) {
            ImageUtils.downloadImage(this, User.icon, 1, headImage);
        }
        if (!StringUtils.isEmpty(User.nickName)) {
           data.setText(User.nickName);
        }
    }

    /**
     * Fragment之间的切换
     * @param targetFragment
     **/
    private void changeFragment(Fragment targetFragment){

        // replace removes whatever fragment is in content_frame before adding the target, under
        // the tag "fragment". commit is scheduled rather than immediate, and it throws
        // IllegalStateException if it runs after state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    /**
     * 触屏事件直接交给父类处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Resource id 0 is never a valid id on Android, so it counts as no image and the current
     * avatar stays.
     */
    private void setHeadImage(int imageId) {

        if(imageId!=0) {
            headImage.setImageResource(imageId);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The profile opens only when login returns true; otherwise the tap ends here.
            case R.id.headImage://头像
                AppContext appcontext = (AppContext) getApplicationContext();
                if (appcontext.login(this)) {
                    Intent it = new Intent();
                    it.setClass(this, UserActivity.class);
                    startActivity(it);
                }
                break;
            case R.id.setting://设置
                Intent settingIntent = new Intent();
                settingIntent.setClass(activity, SettingActivity.class);
                activity.startActivity(settingIntent);
                break;
            // No break here: a tap on the diamond view falls through to the gold case, so both
            // open RechargeActivity.
            case R.id.diamondLayout://钻石

            case R.id.goldLayout://金币
                Intent rechargeIntent = new Intent();
                rechargeIntent.setClass(activity, RechargeActivity.class);
                activity.startActivity(rechargeIntent);
                break;
            case R.id.publishLayout://我的作品
                // Same gate as the avatar, checked on every tap: the publish list opens only when
                // login returns true.
                if(((AppContext)activity.getApplicationContext()).login(activity)){
                    Intent publishIntent = new Intent();
                    publishIntent.setClass(activity , MyPublishActivity.class);
                    activity.startActivity(publishIntent);
                }
                break;

            case R.id.collectLayout://我的收藏
                if(((AppContext)activity.getApplicationContext()).login(activity)){
                    Intent collectIntent = new Intent();
                    collectIntent.setClass(activity , MyCollectActivity.class);
                    activity.startActivity(collectIntent);
                }
                break;

            default:
                break;
        }
    }

}

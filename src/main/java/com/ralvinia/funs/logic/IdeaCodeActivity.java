/*
 * Abstract base for the app's screens, built on AppCompatActivity. onCreate stores the context,
 * publishes the instance in the static runActivity and reports the app start to the Umeng
 * PushAgent; onStart calls the subclass's init() on every start and publishes runActivity again.
 * onStop and onResume together track whether the whole app has left the foreground, and coming
 * back triggers AppContext.refreshToken(false). setCustomActionBar inflates the shared action bar
 * and fills the view fields that setTitle and the getters read, so it has to run first.
 * showLoading and hideLoading share a counted, lazily built loading dialog, and addData moves
 * items from a source list into a display list in batches.
 */
package com.ralvinia.funs.logic;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.dialog.LoadingDialog;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class IdeaCodeActivity extends AppCompatActivity {
    private static String Tag = "IdeaCodeActivity";
    protected Context mContext = null;
    /**
     * Static, so it points to whichever instance last ran onCreate or onStart, across all
     * subclasses; nothing here clears it on destroy.
     */
    public static Activity runActivity = null;
    private ActionBar actionBar;
    private ImageView search;
    private ImageView mMenu;
    private TextView create;
    private TextView chongZhi;
    private ImageView back;
    private TextView title;
    /**
     * Number of showLoading calls not yet matched by a hideLoading call or a timeout; hideLoading
     * keeps it at zero or above.
     */
    private int loadCount = 0;
    /**
     * Created on the first showLoading and reused after that; hideLoading only hides it, and
     * onDestroy dismisses it.
     */
    private LoadingDialog dialog = null;
    // 是否正在前台运行
    public boolean isForeground = true;
    // 判断双击
    public boolean doubleMark = true;
    /**
     * Any message delivered here sets doubleMark back to true; onStart and onRestart reset it the
     * same way.
     */
    public Handler doubleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            doubleMark = true;
        }
    };
    /**
     * Receives the what=0 timeouts queued by showLoading; each one releases one count through
     * hideLoading, and hideLoading removes any still queued once the count reaches zero.
     */
    public Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 强制关闭
            hideLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(Tag, "启动create");
        // mContext is set here, before onStart, so init() and showLoading can rely on it.
        mContext = this;
        runActivity = this;
        // Reports the launch to the push SDK for every subclass that calls super.onCreate.
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(Tag, "启动destroy");
        // The dialog exists only after showLoading has run; dismissing it here keeps its window
        // from outliving the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Called from onStart, so it runs on first display and again each time the screen returns
     * after being stopped.
     */
    public abstract void init();

    public abstract void refresh(Object... params);

    /**
     * Each boolean maps its control to VISIBLE or GONE, and GONE also frees that control's space
     * in the bar; for example (true, false, false, true) shows only search and menu.
     */
    public void setCustomActionBar(boolean searchVisibility, boolean createVisibility, boolean chongzhi, boolean menu) {
        // 自定义view布局
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        View mActionBarView = LayoutInflater.from(this).inflate(
                R.layout.actionbar_layout, null);
        search = (ImageView) mActionBarView.findViewById(R.id.ab_iv_search);
        mMenu = (ImageView) mActionBarView.findViewById(R.id.ab_iv_menu);
        create = (TextView) mActionBarView.findViewById(R.id.ab_tv_create);
        chongZhi = (TextView) mActionBarView.findViewById(R.id.ab_tv_chongzhi);
        if (searchVisibility) {
            search.setVisibility(View.VISIBLE);
        } else {
            search.setVisibility(View.GONE);
        }
        if (createVisibility) {
            create.setVisibility(View.VISIBLE);
        } else {
            create.setVisibility(View.GONE);
        }
        if (chongzhi) {
            chongZhi.setVisibility(View.VISIBLE);
        } else {
            chongZhi.setVisibility(View.GONE);
        }
        if (menu) {
            mMenu.setVisibility(View.VISIBLE);
        } else {
            mMenu.setVisibility(View.GONE);
        }
        // The back arrow finishes only this activity, which returns to whatever is under it in the
        // task.
        back = (ImageView) mActionBarView.findViewById(R.id.ab_iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdeaCodeActivity.this.finish();
            }
        });

        // getSupportActionBar returns null when the theme has no action bar, so this needs a theme
        // that supplies one.
        actionBar = getSupportActionBar();
        actionBar.setCustomView(mActionBarView, layoutParams);
        title = (TextView) mActionBarView.findViewById(R.id.ab_title);

        // 设置actionbar
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // setDisplayOptions has just replaced all flags with DISPLAY_SHOW_CUSTOM; these calls then
        // turn the title flag on and keep home hidden.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    /**
     * Needs setCustomActionBar to have run first, since that is the only place title is assigned.
     */
    public void setTitle(String actionbarTitle) {
        title.setText(actionbarTitle);
    }

    public TextView getATitle() {
        return title;
    }

    public ActionBar getActionbar() {
        return actionBar;
    }

    public ImageView getSearch() {
        return search;
    }

    public TextView getTvCreate() {
        return create;
    }

    public TextView getTvChongZhi() {
        return chongZhi;
    }

    public ImageView getIvBack() {
        return back;
    }

    public ImageView getIvMenu() {
        return mMenu;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(Tag, "启动start");

        // 重新初始化
        init();

        // Published again here because another screen may have replaced the static reference while
        // this one was stopped.
        runActivity = this;

        // 判断双击
        doubleMark = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(Tag, "启动ReStart");
        // 判断双击
        doubleMark = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(Tag, "启动resume");
        // Only a return from background (flagged in onStop) triggers a token refresh, so
        // switching between this app's own screens does not.
        if (!this.isForeground) {
            this.isForeground = true;
            // The application object must be an AppContext, otherwise this cast throws.
            AppContext appContext = (AppContext) mContext.getApplicationContext();
            appContext.refreshToken(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(Tag, "启动pause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(Tag, "启动stop");
        // Checked once the screen is hidden (while it pauses the process still counts as
        // foreground); the flag is cleared only when no process of this package is at foreground
        // importance.
        if (!isAppOnForeground()) {
            this.isForeground = false;
        }
    }

    public void showLoading() {
        // The dialog is built once with mContext and made non-cancelable, so only hideLoading, a
        // timeout or onDestroy takes it down; later calls show the same instance.
        if (dialog == null) {
            dialog = new LoadingDialog(mContext);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            dialog.show();
        }
        loadCount++;
        // Each call queues its own 10 second timeout, so a request that never calls hideLoading
        // still releases its count; with two calls and no hides, both timeouts fire and the dialog
        // hides after the second. The timeouts still queued when the count reaches zero are
        // dropped, so none of them hides a later request's dialog.
        loadingHandler.sendEmptyMessageDelayed(0, 10000);
    }

    public void hideLoading() {
        // The guard keeps loadCount from going negative when hides outnumber shows; at count 0 an
        // extra hide leaves it at 0 and just hides the dialog again.
        if (loadCount > 0) {
            loadCount--;
        }
        // Example: two shows and then one hide leave the count at 1 with the dialog visible; the
        // second hide reaches 0, hides the dialog and clears both pending timeouts.
        if (loadCount <= 0) {
            if (dialog != null) {
                dialog.hide();
            }
            loadingHandler.removeMessages(0);
        }
    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        boolean result = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list is read as not in the foreground.
        if (appProcesses == null)
            return result;
        // Only a process whose name equals the package name exactly is counted, so a process whose
        // name adds a suffix to it does not make this true.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Moves up to three items from the front of data to the end of list and shrinks data in place;
     * it returns false only when data is null or empty. Example: with 5 items, list gains 3 and
     * data keeps 2, the next call moves those 2, and a third call returns false.
     */
    public boolean addData(ArrayList<Map<String, Object>> list,
                                     ArrayList<Map<String, Object>> data) {
        boolean isData = true;
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
        }
        if (data == null || data.size() == 0) {
            // 最后一个list
            isData = false;
        } else if (data.size() > 3) {
            // 显示3个数据
            for (int i = 0; i < 3; i++) {
                list.add(data.get(i));
            }

            // Removing from index 2 down to 0 keeps the lower indices valid, whereas removing
            // upward would shift items and skip some.
            for (int i = 2; i >= 0; i--) {
                data.remove(i);
            }
        } else {// 数据不超过3个
            // 加载全部数据
            list.addAll(data);
            for (int i = data.size() - 1; i >= 0; i--) {
                data.remove(i);
            }

        }
        return isData;
    }

    /**
     * Works like the three-item version, with pageSize as the batch size; a pageSize below 1 moves
     * nothing but still returns true for non-empty data.
     */
    public boolean addData(ArrayList<Map<String, Object>> list,
                           ArrayList<Map<String, Object>> data, int pageSize) {
        boolean isData = true;
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
        }
        if (data == null || data.size() == 0) {
            // 最后一个list
            isData = false;
        } else if (data.size() > pageSize) {
            // 显示pageSize个数据
            for (int i = 0; i < pageSize; i++) {
                list.add(data.get(i));
            }

            for (int i = pageSize - 1; i >= 0; i--) {
                data.remove(i);
            }
        } else {// 数据不超过pageSize个
            // 加载全部数据
            list.addAll(data);
            // Clearing backward from the last index leaves data empty, so the next call returns
            // false.
            for (int i = data.size() - 1; i >= 0; i--) {
                data.remove(i);
            }

        }
        return isData;
    }
}

package com.ralvinia.funs.ui;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicActivity extends IdeaCodeActivity implements View.OnClickListener, UniversalVideoView.VideoViewCallback, BaseHeaderView.OnRefreshListener, BaseFooterView.OnLoadListener {


    private String groupID;
    private String topicID;
    private int cachedHeight;
    private boolean isFullscreen;
    private int mSeekPosition;
    private EditText et_sendmessage;
    private ArrayList<Map<String, Object>> newList;
    private TextView tv_rewardCount;


    private String totalMoney = "";
    private String totalUser = "";
    private LinearLayout ll_normalBody;
    private LinearLayout ll_activityBody;
    private String topStatus = "0";//0：未置顶，1：已置顶

    private int mPage = 1;
    private int topicType = 0;
    private int sendType = 0;
    private String sendHead = "";


    private void addCommentByActivity(final String content, final String replyId, final String eventId, final String groupId) {
        showLoading();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    UIHelper.ToastMessage(mContext, "评论成功");
                    mPage = 1;
                    getReplyCommByActivity(groupID, topicID, "" + mPage);
                    et_sendmessage.setHint("评论");
                    et_sendmessage.setText("");
                    sendHead = "";
                    sendType = 0;
                    et_sendmessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});

                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(TopicActivity.this.mContext, R.string.error_group_exit);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("content", content);
                    pustData.put("groupId", groupId);
                    pustData.put("token", HiFunNet.signID);
                    pustData.put("eventId", eventId);
                    pustData.put("replyId", replyId);
                    String data = HttpUtil.pustRequest("http://api.app.example/api/groups/event/addEventComm", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------addCommentByActivity--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1007) {
            switch (topicType) {
                case 0:
                case 1:
                    getTopicContent(topicID, groupID);
                    ll_normalBody.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    getVoteTopicContent(groupID, topicID);
                    break;
                case 3:
                    getActivityTopicContent(topicID, groupID);
                    ll_activityBody.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }


    UniversalVideoView mVideoView;
    UniversalMediaController mMediaController;
    View mVideoLayout;


    private void initVoide() {

        mVideoLayout = findViewById(R.id.video_layout);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);

        mVideoView.setMediaController(mMediaController);
        setVideoAreaSize();

        mVideoView.setVideoViewCallback(this);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("TopicActivity", "onCompletion ");
            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d("TopicActivity", "onPause ");
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            Log.d("TopicActivity", "onPause mSeekPosition=" + mSeekPosition);

            mVideoView.pause();
        }
    }


    private void setVideoAreaSize() {
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = mVideoLayout.getWidth();
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                mVideoView.setVideoPath("http://video.app.example/video/i4k625vZTyWFLyvR9nrKzC.mp4");
                mVideoView.requestFocus();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("TopicActivity", "onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        outState.putInt("SEEK_POSITION_KEY", mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        mSeekPosition = outState.getInt("SEEK_POSITION_KEY");
        Log.d("TopicActivity", "onRestoreInstanceState Position=" + mSeekPosition);
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);
        }

        switchTitleBar(!isFullscreen);
    }

    private void switchTitleBar(boolean show) {
        if (getActionbar() == null) return;
        if (show) {
            getActionbar().show();
        } else {
            getActionbar().hide();
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) { // 视频暂停
        Log.d("TopicActivity", "onPause UniversalVideoView callback");
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) { // 视频开始/继续播放
        Log.d("TopicActivity", "onStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
        Log.d("TopicActivity", "onBufferingStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
        Log.d("TopicActivity", "onBufferingEnd UniversalVideoView callback");
    }


    @Override
    public void onBackPressed() {
        if (isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }


    private void addTopTopic(final String groupId, final String topicId) {
        showLoading();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    topStatus = "1";
                    invalidateOptionsMenu();
                    Intent intent = new Intent();
                    TopicActivity.this.setResult(1018, intent);
                    UIHelper.ToastMessage(mContext, "置顶成功");
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(TopicActivity.this.mContext, R.string.error_group_join);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
                    pustData.put("token", HiFunNet.signID);
                    String data = HttpUtil.pustRequest("http://api.app.example/api/groups/addTopTopic", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------addTopTopic--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();

    }

    private void deleteTopTopic(final String groupId, final String topicId) {
        showLoading();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    topStatus = "0";
                    invalidateOptionsMenu();
                    Intent intent = new Intent();
                    TopicActivity.this.setResult(1018, intent);
                    UIHelper.ToastMessage(mContext, "取消置顶成功");
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(TopicActivity.this.mContext, R.string.error_group_join);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
                    pustData.put("token", HiFunNet.signID);
                    String data = HttpUtil.pustRequest("http://api.app.example/api/groups/deleteTopTopic", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------deleteTopTopic--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }


    private void getReward(final String topicId) {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    totalUser = "" + data.get("totalUser");
                    totalMoney = "" + data.get("totalMoney");
                    tv_rewardCount.setText(totalUser + "人共打赏" + totalMoney + "福心");
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(TopicActivity.this.mContext, R.string.error_group_join);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                Map<String, Object> result = new HashMap<String, Object>();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("tid", topicId);
                    String data = HttpUtil.pustRequest("http://user.app.example/cav/reward/info", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        if (jsonParser.has("data")) {
                            JSONObject rewardInfo = jsonParser.getJSONObject("data");
                            result.put("totalMoney", rewardInfo.getInt("totalMoney"));
                            result.put("totalUser", rewardInfo.getInt("totalUser"));
                        }
                        msg.obj = result;
                        msg.what = 1;
                    } else {
                        System.out.println("------deleteTopTopic--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }


    //载入更多
    @Override
    public void onLoad(BaseFooterView baseFooterView) {
        if (newList.size() >= mPage * 10) {
            mPage++;
        }
        if (topicType == 0) {
            getIntelligenceNew(groupID, topicID, "" + mPage);
        } else if (topicType == 1) {
            getReplyComm(groupID, topicID, "" + mPage, 2);
        } else if (topicType == 2) {
            getReplyCommByVote(groupID, topicID, "" + mPage, 2);
        } else if (topicType == 3) {
            getReplyCommByActivity(groupID, topicID, "" + mPage);
        }
    }

    //刷新
    @Override
    public void onRefresh(BaseHeaderView baseHeaderView) {
        mPage = 1;
        if (topicType == 0) {
            getIntelligenceNew(groupID, topicID, "" + mPage);
            getIntelligenceHot(groupID, topicID, "" + mPage);
        } else if (topicType == 1) {
            getReplyComm(groupID, topicID, "" + mPage, 2);
        } else if (topicType == 2) {
            getReplyCommByVote(groupID, topicID, "" + mPage, 2);
        } else if (topicType == 3) {
            getReplyCommByActivity(groupID, topicID, "" + mPage);
        }

        switch (topicType) {
            case 0:
            case 1:
                getTopicContent(topicID, groupID);
                break;
            case 2:
                getVoteTopicContent(groupID, topicID);
                break;
            case 3:
                getActivityTopicContent(topicID, groupID);
                break;
        }
    }

}

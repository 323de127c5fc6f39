/*
 * Lets the user create a new fan station or edit an existing one: it picks a star, an icon and a
 * banner image, then submits them with a name. onCreate reads the launch extras, and bCreate
 * chooses the mode. Edit mode loads the group's current data through getGroupHead. Create mode
 * with a fixed star loads it through getStarInfo. Both fill the shared fields and then call
 * initView. Picked images come back from the TakePhoto library through takeSuccess into
 * selectIcon; createOrEdit uploads any local images, then calls createGrup or editGrup. Each
 * network call runs on a new Thread and posts a Message coded 1, 0, -2 or -1 to a Handler.
 */
package com.ralvinia.funs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.app.AppManager;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.image.UpdateImage;
import com.ralvinia.funs.common.image.UploadImageCallback;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, TakePhoto result listener and permission InvokeListener,
 * so every callback lands on the same instance and shares its fields.
 */
public class CreateGroup2Activity extends IdeaCodeActivity implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {


    /**
     * Values of iconType, which tells getCropOptions and selectIcon whether the current pick is
     * for the icon (0) or the banner (1).
     */
    public static final int CREATE_GROUP_ACTIVITY_ICON = 0;
    public static final int CREATE_GROUP_ACTIVITY_BG = 1;


    private ImageView iv_icon;
    private ImageView iv_icon_add;
    //待上传的本地图片路径
    private String uploadIconFilePath = "";
    private ImageView iv_bg;
    //待上传的本地图片路径
    private String uploadBgFilePath = "";
    private TextView tv_create;
    private TextView tv_recharge;
    private EditText et_data;
    private ImageView iv_bg_add;
    private InputMethodManager imm;
    /**
     * Sent as the "type" form field when creating, converted to a string, so the default goes out
     * as "1".
     */
    private int groupType = 1;
    /**
     * Passed unchanged as the "location" form field of a create request.
     */
    private String location = "";
    /**
     * Created lazily by getTakePhoto; onCreate calls that first, so later click handlers can use
     * the field directly.
     */
    private TakePhoto takePhoto;
    /**
     * Holds a TakePhoto call that is waiting on a permission request, so
     * onRequestPermissionsResult can resume it.
     */
    private InvokeParam invokeParam;


    final boolean mIsKitKat = Build.VERSION.SDK_INT >= 19;    //是否为4.4及以上版本
    private ImageView iv_star;
    private TextView tv_star;
    /**
     * Must be non-empty before createOrEdit will submit; it is filled from the star list result,
     * getStarInfo or getGroupHead.
     */
    private  String starID = "";
    /**
     * The down*FilePath fields hold remote image URLs, and an empty string means no remote image
     * yet. A new local pick clears the matching one, which forces a new upload.
     */
    private String downStarFilePath = "";
    private String downIconFilePath = "";
    private String downBgFilePath = "";
    /**
     * Shared between modes: it holds the star's name for display in create mode, the group name in
     * edit mode, and is overwritten with the typed text on submit.
     */
    private String name = "";
    /**
     * The group name as loaded in edit mode, sent as oldGroupName so the server receives both the
     * previous and the new name.
     */
    private String nameOld = "";
    private String name_en = "";
    private String information = "";
    private String tags = "";
    private String groupID;
    /**
     * A boxed Boolean that onClick unboxes; it is false in edit mode and in create mode when the
     * caller fixes the star.
     */
    private Boolean canSelectStar = true;
    /**
     * getBoolean returns false when the key is absent, so launching without "bCreate" opens the
     * screen in edit mode.
     */
    private boolean bCreate = true;
    private int iconType = CREATE_GROUP_ACTIVITY_ICON;
    /**
     * -1 means the creation cost has not been fetched yet; initDiamondState fetches it while the
     * value is still -1.
     */
    private int needDiamondNum = -1;

    /**
     * TakePhoto receives the saved state before super.onCreate, and the same call creates the
     * takePhoto field. The launch extras must be present, because "bCreate" and the matching ids
     * are read from them without a fallback.
     */
    protected void onCreate(Bundle savedInstanceState) {
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_2);
        setCustomActionBar(false, false, false, false);
        iv_star = (ImageView) findViewById(R.id.star);
        iv_star.setOnClickListener(this);
        tv_star = (TextView) findViewById(R.id.starName);
        iv_icon = (ImageView) findViewById(R.id.icon);
        iv_icon.setOnClickListener(this);
        iv_icon_add = (ImageView) findViewById(R.id.addIcon);
        iv_bg = (ImageView) findViewById(R.id.bgImageView);
        iv_bg.setOnClickListener(this);
        iv_bg_add = (ImageView) findViewById(R.id.addBG);
        et_data = (EditText) findViewById(R.id.data);
        tv_create = (TextView) findViewById(R.id.create);
        tv_create.setOnClickListener(this);
      findViewById(R.id.goRecharge).setOnClickListener(this);
        tv_recharge = (TextView) findViewById(R.id.diamondCount);
        Bundle bundle = getIntent().getExtras();
        bCreate = bundle.getBoolean("bCreate");
        // Edit mode: the star is tied to the group, so star selection is turned off and the star
        // views are hidden while the header loads.
        if(!bCreate){
            groupID = bundle.getString("groupId");
            canSelectStar = false;
            getGroupHead(groupID);
            iv_star.setVisibility(View.GONE);
            tv_star.setVisibility(View.GONE);
        }else{
            // Create mode: when the caller fixes the star, its id comes from the extras and its
            // name and image are fetched instead of chosen.
            canSelectStar = bundle.getBoolean("canSelectStar");
            if(!canSelectStar){
                starID = bundle.getString("starId");
                getStarInfo(starID);
            }
        }

        if(bCreate){
            setTitle("创建粉丝站");
        }else{
            setTitle("编辑粉丝站");
        }

    }

    /**
     * Sets imm, which onClick and onOptionsItemSelected dereference to hide the keyboard, so those
     * handlers depend on init having run first.
     */
    public void init() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    //如果为hideSoftInputFromWindow设置第二个参数为InputMethodManager.HIDE_IMPLICIT_ONLY，那么只有用户没有通过按住选择按钮强制输入时隐藏软键盘。
        initDiamondState();
    }

    /**
     * Runs twice in a typical create flow: first with needDiamondNum at -1, which starts the
     * fetch, then again from that fetch's handler with the real cost. Example: with User.diamond
     * 30 and a cost of 20, the button gets rect_gray_11 with white text and reads the cost 20;
     * with 10 diamonds it gets rect_gray_35 with the grey text colour instead.
     */
    private void initDiamondState(){
        if (bCreate){
            if(needDiamondNum == -1){
                getUserCreateGroupCrystal();
            }else{
                tv_recharge.setText(User.diamond +"福袋");
                if(User.diamond >= needDiamondNum){
                    tv_create.setBackgroundResource(R.drawable.rect_gray_11);
                    tv_create.setTextColor(getResources().getColor(R.color.white));
                }else{
                    tv_create.setBackgroundResource(R.drawable.rect_gray_35);
                    tv_create.setTextColor(getResources().getColor(R.color.textcolor2));
                }
                tv_create.setText("发布(消耗"+needDiamondNum +"福袋)");
                findViewById(R.id.userDiamond).setVisibility(View.VISIBLE);
            }
        }else {
            findViewById(R.id.userDiamond).setVisibility(View.GONE);
        }
    }

    /**
     * Redraws from the shared fields and is called after each load or star selection. Images load
     * only when their URL is non-empty, and each "add" overlay is hidden once a remote image is
     * shown.
     */
    private void initView(){
        if(!StringUtils.isEmpty(downStarFilePath)){
            ImageUtils.downloadImageToCircle(this, downStarFilePath, 1, iv_star);
        }
        if(!StringUtils.isEmpty(downIconFilePath)){
            ImageUtils.downloadImage(this, downIconFilePath, 1, iv_icon);
            iv_icon_add.setVisibility(View.GONE);
        }
        if(!StringUtils.isEmpty(downBgFilePath)){
            ImageUtils.downloadImage(this, downBgFilePath, 1, iv_bg);
            iv_bg_add.setVisibility(View.GONE);
        }
        // In edit mode the loaded group name pre-fills the input. In create mode name holds the
        // star's name and is shown under the star avatar only when non-empty.
        if(!bCreate){
            et_data.setText(name);
            tv_star.setVisibility(View.GONE);
        }else{
            if(!StringUtils.isEmpty(name)){
                tv_star.setText(name);
                tv_star.setVisibility(View.VISIBLE);
            }else{
                tv_star.setVisibility(View.GONE);
            }
        }

    }
    public void refresh(Object... param) {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before any menu handling, so leaving with the home button does
        // not leave it open over the previous screen.
        imm.hideSoftInputFromWindow(iv_icon_add.getWindowToken(), 0);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the form, then works out which images still need uploading. The upload callbacks
     * chain so that createGrup or editGrup runs only once both icon and banner have remote URLs.
     */
    private void createOrEdit(){
        if(bCreate){
            //福袋不足时不创建
            if (needDiamondNum > User.diamond) {
                return;
            }
        }


        // The typed text replaces the star name that name held for display, and this value is what
        // gets submitted.
        name = et_data.getText().toString();
        // The checks run in order (empty name, name format via isGroupName, then star), and only
        // the first failing one is reported.
        if (StringUtils.isEmpty(name)) {
            UIHelper.ToastMessage(this.mContext, "请输入工会名称");
        } else if (!StringUtils.isGroupName(name)) {
            UIHelper.ToastMessage(this.mContext, "粉丝站名称不合法,必须是20字符以内并且不能包含特殊字符");
        } else if(StringUtils.isEmpty(starID)){
            UIHelper.ToastMessage(this.mContext, "请关联明星");
        }else {
            // Each branch below either submits, which hides the loader in the request handler, or
            // calls hideLoading itself, or hides it in an upload fail callback.
            showLoading();
            // Both images are already remote, as in edit mode when neither was changed, so the
            // request goes out with no upload.
            if(!StringUtils.isEmpty(downIconFilePath) && !StringUtils.isEmpty(downBgFilePath)){
                //创建或编辑群
                if(bCreate){
                    createGrup(starID,name, "", downIconFilePath, downBgFilePath, groupType +"", "1",information,tags,location);
                }else{
                    editGrup(groupID,name, downIconFilePath, downBgFilePath, information, nameOld);
                }
            }else if(StringUtils.isEmpty(uploadIconFilePath) && StringUtils.isEmpty(downIconFilePath)){
                UIHelper.ToastMessage(this.mContext, "请选择头像");
                hideLoading();
            }else if(StringUtils.isEmpty(uploadBgFilePath) && StringUtils.isEmpty(downBgFilePath)){
                UIHelper.ToastMessage(this.mContext, "请选择背景图片");
                hideLoading();
            } else if(StringUtils.isEmpty(downIconFilePath)){
                UpdateImage.CompressAndUpdate(mContext, uploadIconFilePath, new UploadImageCallback() {
                    public void sucess(String url) {
                        downIconFilePath = url;

                        // Example: the user changed only the icon in edit mode, so downBgFilePath
                        // still holds the loaded banner URL and the edit is sent right after this
                        // one upload.
                        if(!StringUtils.isEmpty(downBgFilePath)){
                            //创建或编辑群
                            if(bCreate){
                                createGrup(starID,name, "", downIconFilePath, downBgFilePath, groupType +"", "1",information,tags,location);
                            }else{
                                editGrup(groupID,name, downIconFilePath, downBgFilePath, information, nameOld);
                            }
                        }else{
                            if(!StringUtils.isEmpty(uploadBgFilePath)){

                                UpdateImage.CompressAndUpdate(mContext, uploadBgFilePath, new UploadImageCallback() {
                                    public void sucess(String url) {
                                        downBgFilePath = url;
                                        // downIconFilePath was set by the enclosing callback, so
                                        // this check passes whenever the icon upload returned a
                                        // non-empty URL.
                                        if (!StringUtils.isEmpty(downIconFilePath)){
                                            //创建或编辑群
                                            if (bCreate) {
                                                createGrup(starID, name, "", downIconFilePath, downBgFilePath, groupType + "", "1", information, tags, location);
                                            } else {
                                                editGrup(groupID, name, downIconFilePath, downBgFilePath, information, nameOld);
                                            }
                                        }
                                    }

                                    public void fail(String key) {
                                        hideLoading();
                                        UIHelper.ToastMessage(mContext, "上传图片失败");
                                    }
                                });
                            }
                        }
                    }

                    public void fail(String key) {
                        hideLoading();
                        UIHelper.ToastMessage(mContext, "上传图片失败");
                    }
                });
            }else if(StringUtils.isEmpty(downBgFilePath)){
                UpdateImage.CompressAndUpdate(mContext, uploadBgFilePath, new UploadImageCallback() {
                    public void sucess(String url) {
                        downBgFilePath = url;

                        if(!StringUtils.isEmpty(downIconFilePath)){
                            //创建或编辑群
                            if(bCreate){
                                createGrup(starID,name, "", downIconFilePath, downBgFilePath, groupType +"", "1",information,tags,location);
                            }else{
                                editGrup(groupID,name, downIconFilePath, downBgFilePath, information,nameOld);
                            }
                        }
                    }
                    public void fail(String key) {
                        hideLoading();
                        UIHelper.ToastMessage(mContext, "上传图片失败");
                    }
                });
            }
        }
    }

    /**
     * Hides the keyboard, then dispatches on the clicked view. Image clicks set iconType before
     * getCropOptions reads it, and takeSuccess later uses the same value to route the cropped
     * result.
     */
    public void onClick(View view) {
        imm.hideSoftInputFromWindow(iv_icon_add.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.icon:
                //选取照片
                iconType = CREATE_GROUP_ACTIVITY_ICON;
                // The output file is named from the current time in milliseconds under a temp
                // folder on external storage, and missing parent folders are created first.
                File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Uri imageUri = Uri.fromFile(file);
                // The icon crop uses a 1:1 aspect from getCropOptions.
                takePhoto.onPickFromDocumentsWithCrop(imageUri, getCropOptions());
                break;
            case R.id.star:
                // Only opens the star list when selection is allowed; the chosen star returns
                // through onActivityResult under CREATEGROUP_GOTO_STARLIST.
                if(canSelectStar) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("selectStar", true);
                    Intent it = new Intent();
                    it.putExtras(bundle);
                    it.setClass(mContext, StarListActivity.class);
                    startActivityForResult(it, AppManager.CREATEGROUP_GOTO_STARLIST);
                }
                break;
            case R.id.bgImageView:
                iconType = CREATE_GROUP_ACTIVITY_BG;
                File file1 = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                if (!file1.getParentFile().exists()) {
                    file1.getParentFile().mkdirs();
                }
               Uri imageUri1 = Uri.fromFile(file1);
                // Compression is configured on the banner path before the pick starts, with the
                // limits from configCompress.
                configCompress(takePhoto);
                takePhoto.onPickFromDocumentsWithCrop(imageUri1, getCropOptions());
                break;
            case R.id.create://需要校验
                createOrEdit();
                break;
            case R.id.goRecharge:
                //充值
                Intent it = new Intent();
                it.setClass(this, RechargeActivity.class);
                startActivity(it);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto gets every result first so its pick and crop results reach takeSuccess. The
        // star-list check below only acts on its own request and result codes.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppManager.CREATEGROUP_GOTO_STARLIST && resultCode == AppManager.STARLIST_RETURN_CREATEGROUP) {
            // The star list returns the id, names and icon URL, which replace the current star
            // fields; initView then redraws the avatar and name.
            starID = data.getStringExtra("starId");
            name = data.getStringExtra("starFullName");
            name_en = data.getStringExtra("starEnglishName");
            downStarFilePath = data.getStringExtra("icon");
            initView();
        }
    }

    /**
     * Sends the create request with code as an empty string and cert as "1". On success it
     * subtracts the cost from the in-memory User.diamond, returns RETURN_CREATEGROUP to the caller
     * and finishes.
     */
    private void createGrup(final String starId, final String name, final String code, final String logo, final String bannerImage, final String type, final String cert, final String desc, final String tags,final String location) {
        // The Handler binds to the looper of the thread that calls createGrup, and that thread
        // runs handleMessage. It hides the loader first in every case.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    User.diamond -=needDiamondNum;
                    Intent intent = new Intent();
                    CreateGroup2Activity.this.setResult(AppManager.RETURN_CREATEGROUP, intent);
                    CreateGroup2Activity.this.finish();
                    UIHelper.ToastMessage(mContext, "创建工会成功");
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if(msg.what == -2){
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }
        };
        // The request runs on a plain background thread and reports only through the Handler; only
        // a JSONException is caught, and it becomes code -1.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("starId", starId);
                    pustData.put("name", name);
                    pustData.put("code", code);
                    pustData.put("logo", logo);
                    pustData.put("type", type);
                    pustData.put("cert", cert);
                    pustData.put("desc", desc);
                    pustData.put("tags", tags);
                    pustData.put("location", location);
                    pustData.put("bannerImage", bannerImage);
                    pustData.put("token", HiFunNet.signID);
                    String data = HttpUtil.pustRequest("https://api.groupsite.example/api/groups/addGroups", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                        msg.obj="";
                    } else {
                        // A failure with netWorkCode posts -2 with the server's errorMsg and
                        // returns early, so the general send below is skipped and the message is
                        // sent once.
                        if(jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------createGrup--Error ---------" + jsonParser.getString("errorMsg"));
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

    /**
     * Sends the new name together with oldGroupName, both image URLs and the description. On
     * success it finishes the activity through mContext without setting a result.
     */
    private void editGrup(final String groupId, final String groupName, final String logo, final String bannerImage, final String desc,final String nameOld) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    ((Activity)mContext).finish();
                    UIHelper.ToastMessage(mContext, "修改工会成功");
                    System.out.println("-------修改工会成功--------");
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if(msg.what == -2){
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {

                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("groupId", groupId);
                    pustData.put("name", groupName);
                    pustData.put("oldGroupName", nameOld);
                    pustData.put("logo", logo);
                    pustData.put("bannerImage", bannerImage);
                    pustData.put("desc", desc);
                    pustData.put("token", HiFunNet.signID);
                    String data = HttpUtil.pustRequest("https://api.groupsite.example/api/groups/editGroups", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if(jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------editGrup--Error ---------" + jsonParser.getString("errorMsg"));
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

    /**
     * Fetches a star's id, full and English names and profile image for create mode with a fixed
     * star. On success the handler copies them into the shared fields and calls initView.
     */
    private void getStarInfo(final String starId) {
        showLoading();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    // The handler reads only starId, the two names and starProfileImage from the
                    // map; starProfileImage becomes the avatar URL.
                    starID = data.get("starId").toString();
                    name = data.get("starFullName").toString();
                    name_en = data.get("starEnglishName").toString();
                    downStarFilePath = data.get("starProfileImage").toString();
                    initView();
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if(msg.what == -2){
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_get_group);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                Map<String, Object> result = new HashMap<String, Object>();
                try {

                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("starId", starId);
                    String data = HttpUtil.pustRequest("https://api.groupsite.example/api/star/getStarImages", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        JSONObject dataInfo = jsonParser.getJSONObject("data");
                        result.put("starId", dataInfo.getString("starId"));
                        result.put("starFullName", dataInfo.getString("starFullName"));
                        result.put("starEnglishName", dataInfo.getString("starEnglishName"));
                        result.put("starLogo", dataInfo.getString("starLogo"));
                        result.put("starProfileImage", dataInfo.getString("starProfileImage"));
                        msg.what = 1;
                        msg.obj = result;
                    } else {
                        if(jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------getHead--Error ---------" + jsonParser.getString("errorMsg"));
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

    /**
     * Loads the current group in edit mode and fills the name, old name, banner, logo, description
     * and star id. Because both remote image URLs become set, an unchanged form submits with no
     * upload.
     */
    private void getGroupHead(final String groupID) {
        showLoading();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    Map<String,Object> map = (Map<String, Object>) msg.obj;
                    starID = map.get("star_id").toString();
                    name = map.get("name").toString();
                    nameOld = map.get("name").toString();
                    downBgFilePath = map.get("banner_image").toString();
                    downIconFilePath = map.get("logo").toString();
                    // The star avatar shows the group's logo, since downStarFilePath is set from
                    // the same "logo" value as the icon.
                    downStarFilePath = map.get("logo").toString();
                    information = map.get("group_desc").toString();
                    initView();
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if(msg.what == -2){
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_get_group_head);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                Map<String, Object> result = new HashMap<String, Object>();
                try {

                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("groupId", groupID);
                    pustData.put("token", HiFunNet.signID);
                    String data = HttpUtil.pustRequest("https://api.groupsite.example/api/groups/getGroupHeader", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        // Each array element writes the same keys, so when several entries come
                        // back the map keeps the values of the last one.
                        JSONArray groupHeader = jsonParser.getJSONObject("data").getJSONArray("groupHeader");
                        for(int i =0;i<groupHeader.length();i++) {
                            result.put("fans_count", groupHeader.getJSONObject(i).getString("fans_count"));
                            result.put("name", groupHeader.getJSONObject(i).getString("name"));
                            result.put("logo", groupHeader.getJSONObject(i).getString("logo"));
                            result.put("rank", groupHeader.getJSONObject(i).getString("rank"));
                            result.put("banner_image", groupHeader.getJSONObject(i).getString("banner_image"));
                            result.put("contri_count", groupHeader.getJSONObject(i).getString("contri_count"));
                            result.put("star_id", groupHeader.getJSONObject(i).getString("star_id"));
                            result.put("type", groupHeader.getJSONObject(i).getString("type"));
                            result.put("cert", groupHeader.getJSONObject(i).getString("cert"));
                            result.put("group_desc", groupHeader.getJSONObject(i).getString("group_desc"));
                            result.put("tags", groupHeader.getJSONObject(i).getString("tags"));
                            result.put("location", groupHeader.getJSONObject(i).getString("location"));
                        }
                        // join_status and manager_status are read from the data object, outside
                        // the array.
                        result.put("join_status", jsonParser.getJSONObject("data").getString("join_status"));
                        result.put("manager_status", jsonParser.getJSONObject("data").getString("manager_status"));

                        msg.what = 1;
                        msg.obj = result;
                    } else {
                        if(jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------getGroupHeader--Error ---------" + jsonParser.getString("errorMsg"));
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
    protected void onSaveInstanceState(Bundle outState) {
        // TakePhoto stores its pending state in the same bundle that onCreate later hands back to
        // it.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission outcome is passed to PermissionManager with the invokeParam that invoke
        // saved, so a pick that was waiting for permission can go on.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }


    /**
     * Called through the proxy built in getTakePhoto before each TakePhoto call. A WAIT result
     * means permission was requested, so the call is kept in invokeParam for
     * onRequestPermissionsResult.
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }


    @Override
    public void takeSuccess(TResult result) {
        // The library hands back the path of the cropped image, and selectIcon stores it according
        // to the current iconType.
        Log.i("User", "takeSuccess：" + result.getImage().getPath());
        selectIcon(result.getImage().getPath());
    }


    @Override
    public void takeFail(TResult result, String msg) {
        Log.i("User", "takeFail:" + msg);
        UIHelper.ToastMessage(mContext, "选择图片失败");
    }

    @Override
    public void takeCancel() {
        Log.i("User", getResources().getString(R.string.msg_operation_canceled));
    }

    /**
     * Turns on TakePhoto's compression with a size limit and a pixel limit and shows a progress
     * bar while compressing.
     */
    private void configCompress(TakePhoto takePhoto){
        int maxSize = 102400;
        int maxPixel = 800 ;
        boolean showProgressBar = true;
        CompressConfig config= new CompressConfig.Builder().setMaxSize(maxSize).setMaxPixel(maxPixel).create();
        takePhoto.onEnableCompress(config, showProgressBar);
    }

    /**
     * Picks the crop aspect from iconType: 120:120 (square) for the icon, 320:215 for the banner,
     * in both cases with the system cropper rather than the library's own. Any other iconType
     * returns null.
     */
    private CropOptions getCropOptions(){
        CropOptions options=null;
        switch (iconType) {
            case CREATE_GROUP_ACTIVITY_ICON:
                int height = 120;
                int width = 120;
                boolean withOwnCrop = false;
                CropOptions.Builder builder = new CropOptions.Builder();
                builder.setAspectX(width).setAspectY(height);
                builder.setWithOwnCrop(withOwnCrop);
                options = builder.create();
                break;
            case CREATE_GROUP_ACTIVITY_BG:
                int height1 = 215;
                int width1 = 320;
                boolean withOwnCrop1 = false;
                CropOptions.Builder builder1 = new CropOptions.Builder();
                builder1.setAspectX(width1).setAspectY(height1);
                builder1.setWithOwnCrop(withOwnCrop1);
                options = builder1.create();
                break;
        }
        return options;
    }



    /**
     * Wraps TakePhotoImpl in TakePhotoInvocationHandler so each call first passes through invoke
     * for the permission check; the first call creates the instance and later calls reuse it.
     */
    public TakePhoto getTakePhoto(){
        if (takePhoto==null){
            takePhoto= (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }


    /**
     * Rejects a path that isImage does not accept with a toast, and does nothing if the file is
     * missing. Otherwise it stores the path as the pending upload and clears the remote URL, so
     * createOrEdit uploads the new image.
     */
    private void selectIcon(String path) {

        if (!StringUtils.isImage(path)) {
            UIHelper.ToastMessage(mContext, getString(R.string.error_image));
        } else {
            File file = new File(path);
            if (file.exists()) {
                switch (iconType) {
                    case CREATE_GROUP_ACTIVITY_ICON:
                        uploadIconFilePath = path;
                        downIconFilePath = "";
                        // The whole file is decoded into a Bitmap for the preview, and the "add"
                        // overlay is hidden so the image shows.
                        Bitmap bm = BitmapFactory.decodeFile(path);
                        iv_icon.setImageBitmap(bm);
                        iv_icon_add.setVisibility(View.GONE);
                        break;
                    case CREATE_GROUP_ACTIVITY_BG:

                        uploadBgFilePath = path;
                        downBgFilePath = "";
                        bm = BitmapFactory.decodeFile(path);
                        iv_bg.setImageBitmap(bm);
                        iv_bg_add.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Fetches the creation cost for initDiamondState. A successful response without
     * userCreatedGroupsCrystal gives "0", so creation then costs nothing and the button shows the
     * enabled style.
     */
    private void getUserCreateGroupCrystal() {
        showLoading();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    // The cost string becomes an int through StringUtils.toInt and replaces the -1
                    // placeholder; calling initDiamondState again then draws the balance and cost
                    // instead of fetching again.
                    needDiamondNum = StringUtils.toInt(msg.obj);
                    initDiamondState();
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if(msg.what == -2){
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_get_group_head);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {

                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("token", HiFunNet.signID);
                    String data = HttpUtil.pustRequest("https://api.groupsite.example/api/groups/getUserCreateGroupCrystal", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                        if(jsonParser.getJSONObject("data").has("userCreatedGroupsCrystal")){
                            msg.obj = jsonParser.getJSONObject("data").getString("userCreatedGroupsCrystal");
                        }else{
                            msg.obj = "0";
                        }
                    } else {
                        if(jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------getGroupHeader--Error ---------" + jsonParser.getString("errorMsg"));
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

}

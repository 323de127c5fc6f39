/*
 * Runs the app's home screen: a sliding left menu, a semicircular rotating menu whose central item
 * picks one of five sections, and a large page image that opens the picked section. Once storage
 * permission is granted, a background thread posts the installed version name and a stored inner
 * code to the server; a main-thread Handler saves the reply, offers an update dialog and downloads
 * the five home images. A polling thread waits until those images exist or 60 seconds pass, then
 * clears isSetHome so later menu turns load the images from external storage instead of bundled
 * drawables. The fields index, isSetHome and homeImageFiles are shared between these threads and
 * the UI callbacks.
 */
package com.ralvinia.funs.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvinia.funs.R;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.dialog.LoadingDialog;
import com.ralvinia.funs.fragment.MenuLeftFragment;
import com.ralvinia.funs.view.DoubleCircleLayout;
import com.ralvinia.funs.view.SemicircleMenu;
import com.ralvinia.funs.view.slidingmenu.lib.CustomViewAbove;
import com.ralvinia.funs.view.slidingmenu.lib.SlidingMenu;
import com.ralvinia.funs.view.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends SlidingFragmentActivity implements View.OnClickListener {

	private ImageView iv_bg;
	private ImageView iv_profileImage;
	private List<Integer> mResIds;
	private ImageView iv_pageImage;
	/**
	 * Central item position reduced modulo 5, so it is 0 to 4 for non-negative positions; both the
	 * page image and the menu click handler map it to the same five sections.
	 */
	private int index = 0;
	/**
	 * Taken from the server reply; when true, choosing the cancel button in the update dialog
	 * closes this activity.
	 */
	private boolean upgradeForce;
	private PackageManager packageManager;
	private PackageInfo packInfo;
	private String versionCode;
	/**
	 * Download address for the update package, empty until a version reply has been handled.
	 */
	private String newLink = "";
	private Context mContext = null;
	private LoadingDialog dialog;
	private SlidingMenu menu;
	/**
	 * True while the polling thread is running; while true, menu turns show bundled drawables, and
	 * the polling thread is the only place that sets it false.
	 */
	private boolean isSetHome = true;
	/**
	 * Entry names found in the home image directory; stays empty if the directory never appears.
	 */
	private String[] homeImageFiles = {};
	/**
	 * Counts central-item changes since creation and is never reset, so once it passes 8 every
	 * further turn with missing images repeats the version request.
	 */
	private int count = 0;
	private int secondsPolled = 0;
	private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 998;
	private String innerCode;
	/**
	 * Five section icons repeated three times, giving 15 menu items; positions 0, 5 and 10 all
	 * lead to the same section through pos % 5.
	 */
	private int[] mItemImgs = new int[]{
			R.drawable.fanie, R.drawable.ranking, R.drawable.huodong, R.drawable.tools,
            R.drawable.mingxing,R.drawable.fanie, R.drawable.ranking, R.drawable.huodong, R.drawable.tools,
            R.drawable.mingxing,R.drawable.fanie, R.drawable.ranking, R.drawable.huodong, R.drawable.tools,
            R.drawable.mingxing
	};


	private int[] mItemIcons = {R.drawable.fanie2, R.drawable.ranking2, R.drawable.huodong2, R.drawable.tools2, R.drawable.mingxing2,
            R.drawable.fanie2, R.drawable.ranking2, R.drawable.huodong2,R.drawable.tools2,R.drawable.mingxing2,
            R.drawable.fanie2, R.drawable.ranking2, R.drawable.huodong2, R.drawable.tools2,R.drawable.mingxing2 };

	/**
	 * Indexed by the unreduced menu position, so it needs one entry per menu item, 15 here.
	 */
	private int[] src = {R.drawable.pic_lh, R.drawable.pic_tf, R.drawable.pic_huodong, R.drawable.pic_tools, R.drawable.pic_star,
            R.drawable.pic_lh, R.drawable.pic_tf, R.drawable.pic_huodong, R.drawable.pic_tools,R.drawable.pic_star,
            R.drawable.pic_lh, R.drawable.pic_tf, R.drawable.pic_huodong,R.drawable.pic_tools,R.drawable.pic_star};

    SemicircleMenu sav_qtView;
    DoubleCircleLayout fragmentCircle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_main);
        // The memory cache is cleared here on the UI thread, while the disk cache is cleared on a
        // worker thread because Glide does not allow clearDiskCache on the main thread.
        Glide.get(this).clearMemory();
        clearDeskGlide();
        PushAgent.getInstance(this).onAppStart();
        mContext = this;
		initMenu();
        // Without the permission, the version request and image polling are deferred to doNext
        // after the user answers; with it, they start at once.
        if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("innerCode", Context.MODE_PRIVATE);
            // On first run nothing is stored yet, so the fixed code "190" is sent; later runs send
            // the code saved from the previous reply.
            if (sharedPreferences.getString("innerCode", null) == null) {
                innerCode = "190";
                getUpdeta(getVersionName());
            } else {
                innerCode = sharedPreferences.getString("innerCode", null);
                getUpdeta(getVersionName());
            }
            setHome();
        }
        // The reply Handler only runs after onCreate returns, so binding the views after starting
        // the request still has them ready in time.
        iv_pageImage = (ImageView) this.findViewById(R.id.pageImage1);
		iv_profileImage = (ImageView) this.findViewById(R.id.profile_image_home);
		iv_profileImage.setOnClickListener(this);
		iv_bg = (ImageView) this.findViewById(R.id.bg);
		iv_pageImage.setOnClickListener(this);

		sav_qtView = (SemicircleMenu) findViewById(R.id.view);
		sav_qtView.setMenuItemIcons(mItemIcons, mItemImgs);
        sav_qtView.setOnCentralItemCallback(new SemicircleMenu.OnCentralItemCallback() {
			@Override
			public void centralItemOperate(int pos) {
				// 菜单图片缺失时提示，并在多次转动后重新请求图片
				count++;
				// Example: after polling has ended with only 3 files, the third turn shows the
				// hint, and the eighth and each later turn set the code to "123" and send the
				// version request again.
				if (count == 3 && homeImageFiles.length < 5 && !isSetHome) {
					UIHelper.ToastMessage(getApplicationContext(), "菜单图片被删除或被破坏，请转5下菜单重新初始化菜单图片");
				}
				if (count >= 8 && homeImageFiles.length < 5 && !isSetHome) {
					innerCode = "123";
					getUpdeta(getVersionName());
				}
				// Example: pos 7 gives index 2, the activities section.
				index = pos % 5;

				if (isSetHome) {

					iv_pageImage.setImageResource(src[pos]);
					iv_pageImage.clearAnimation();
					// Slides the image in from 500 pixels to the right back to its place over 500
					// ms; clearing first stops a slide that is still running.
					TranslateAnimation translate = new TranslateAnimation(
							500, 0, 0, 0);
					translate.setDuration(500);
					iv_pageImage.setAnimation(translate);
				} else {
					String dirName = Environment.getExternalStorageDirectory() + "/IFANIEHomeImage/";
					// Files are expected as 1.png to 5.png, one per section, matching the numbers
					// used when home images are saved.
					String newFilename = dirName + (index + 1) + ".png";
					File file = new File(newFilename);
					Glide.with(HomeActivity.this).load(file).into(iv_pageImage);
					iv_pageImage.clearAnimation();
					TranslateAnimation translate = new TranslateAnimation(
							500, 0, 0, 0);
					translate.setDuration(500);
					iv_pageImage.setAnimation(translate);
				}
			}
		});

		sav_qtView.setOnMenuItemClickListener(new SemicircleMenu.OnMenuItemClickListener() {
			@Override
			public void itemClick(View view, int pos) {
				// Only a click on the item now at the center opens anything: with index 2,
				// clicking pos 7 opens activities and pos 8 does nothing.
				if (pos % 5 == index) {
					switch (index) {
						case 0:
							Intent it = new Intent();
							it.setClass(getApplicationContext(),GroupListActivity.class);
							startActivity(it);
							break;
						case 1:
							Intent rankingIntent = new Intent();
							rankingIntent.setClass(getApplicationContext(),RankingActivity.class);
							startActivity(rankingIntent);
							break;
						case 2:
							Intent activitiesIntent = new Intent(
									getApplicationContext(),
									ActivitiesActivity.class);
							startActivity(activitiesIntent);
							break;
						case 3:
							Intent toolsIntent = new Intent();
							toolsIntent.setClass(getApplicationContext(), ToolsActivity.class);
							startActivity(toolsIntent);
							break;
						case 4:
							Intent starListIntent = new Intent(
									getApplicationContext(),
									StarListActivity.class);
							Bundle bundle = new Bundle();
							// Opens the star list in plain browsing mode rather than selection
							// mode.
							bundle.putBoolean("selectStar", false);
							starListIntent.putExtras(bundle);
							startActivity(starListIntent);
							break;
						default:
							break;
					}
				}

			}
		});
	}
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }
    /**
     * Repeats the granted branch of onCreate; if permission is refused, polling never starts,
     * isSetHome stays true and the menu keeps the bundled drawables.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SharedPreferences sharedPreferences = getSharedPreferences("innerCode", Context.MODE_PRIVATE);
                if (sharedPreferences.getString("innerCode", null) == null) {
                    innerCode = "190";
                    getUpdeta(getVersionName());
                } else {
                    innerCode = sharedPreferences.getString("innerCode", null);
                    getUpdeta(getVersionName());
                }
                setHome();
            } else {

                UIHelper.ToastMessage(getApplicationContext(), "菜单将使用默认图片");
            }
        }

    }
	/**
	 * 轮询首页图片目录，图片齐全或超时后改用下载的图片
	 */
	private void setHome() {
		// Checks the directory once per second; if it is missing, the previous file list is kept.
		new Thread() {
			@Override
			public void run() {
				while (isSetHome) {
					String name = Environment.getExternalStorageDirectory() + "/IFANIEHomeImage/";
					File file = new File(name);
					if (file.exists()) {
						homeImageFiles = file.list();
					}
					try {
						sleep(1000);
						secondsPolled++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Example: with 3 files present the loop runs about 60 seconds and then
					// switches to disk images anyway; with exactly 5 it switches on the next
					// check.
					if (homeImageFiles.length == 5 || secondsPolled == 60) {
						isSetHome = false;
					}
				}
			}
		}.start();

	}

    private void clearDeskGlide() {
        new Thread() {
            @Override
            public void run() {
                // Runs on its own thread because clearing the disk cache blocks on file I/O.
                Glide.get(HomeActivity.this).clearDiskCache();
            }
        }.start();
    }

	@Override
	protected void onStart() {
		super.onStart();

		// Runs each time the screen becomes visible, so a login or logout done on another screen
		// shows up in the avatar.
		AppContext ac = (AppContext) getApplicationContext();
		if (ac.isLogin()) {
			if (!StringUtils.isEmpty(User.icon)) {
				ImageUtils.downloadImageToCircle(this, User.icon, 1,iv_profileImage);
			}
		} else {
			iv_profileImage.setImageResource(R.drawable.head);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.profile_image_home:
			// Tapping the avatar opens the same left menu that can be swiped open.
			getSlidingMenu().showMenu();
			break;
		case R.id.pageImage1:
			// Uses the index set by the last central-item change, so the tap opens the section
			// shown on the page image.
			switch (index) {
				case 0:
					Intent it = new Intent();
					it.setClass(HomeActivity.this, GroupListActivity.class);
					startActivity(it);
					break;
				case 1:
					Intent rankingIntent = new Intent();
					rankingIntent.setClass(HomeActivity.this, RankingActivity.class);
					startActivity(rankingIntent);
					break;
				case 2:
					Intent activitiesIntent = new Intent(
							HomeActivity.this,
							ActivitiesActivity.class);
					startActivity(activitiesIntent);
					break;
				case 3:
					Intent toolsIntent = new Intent();
					toolsIntent.setClass(HomeActivity.this, ToolsActivity.class);
					startActivity(toolsIntent);
					break;
				case 4:
					Intent starListIntent = new Intent(
							HomeActivity.this,
							StarListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("selectStar", false);
					starListIntent.putExtras(bundle);
					startActivity(starListIntent);
					break;
			}
			break;
		}
	}

	/**
	 * 初始化左侧菜单
	 */
	private void initMenu() {

		final MenuLeftFragment leftMenuFragment = new MenuLeftFragment();
		// The behind view must be set first because the fragment container id lives in that
		// layout.
		setBehindContentView(R.layout.left_menu_frame);

		this.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.id_left_menu_frame, leftMenuFragment).commit();


		menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.setSecondaryShadowDrawable(R.drawable.shadow);

		CustomViewAbove viewAbove = (CustomViewAbove) menu.getTopView();
		viewAbove.setOnSChangeListener(new CustomViewAbove.OnSChangeListener() {
			@Override
			public void onScrollChange(float scrollX) {
				// Fades the avatar as the top view scrolls: a scrollX of -450 gives alpha 0.5, and
				// 0 gives full opacity.
				float alpha = 1 + scrollX / (900f);// 滑动时淡入淡出状态
				iv_profileImage.setAlpha(alpha);
			}
		});
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				// The left menu's wealth figure is refreshed on each opening, but only when
				// ac.login returns true.
				AppContext ac = (AppContext) mContext.getApplicationContext();
				if (ac.login(HomeActivity.this)) {
					leftMenuFragment.getWealth();
				}
			}
		});

	}
    /**
	 * 提示版本更新
	 */
	public void updeta() {
        // The positive button carries the cancel label and only closes the screen when
        // upgradeForce is set; the negative button carries the update label and starts the
        // download from newLink.
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher).setTitle("IFANIE")
                .setMessage("iFanie有新版本啦~").
                setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // 强制更新时取消则退出
                        if (upgradeForce) {
                            UIHelper.ToastMessage(getApplicationContext(), "版本过低,更新才能使用");
                            HomeActivity.this.finish();
                        }
                    }
                }).setNegativeButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DownloadApp(newLink);
                dialogInterface.dismiss();
            }
        }).show();
	}

	/**
	 * @return 当前应用的版本名
	 */
	private String getVersionName() {
		// Also stores packInfo in a field that the version reply Handler reads later; calling it
		// as getUpdeta's argument fills the field before any reply can arrive.
		packageManager = getPackageManager();
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		assert packInfo != null;
		return packInfo.versionName;
	}

	/**
	 * 启动线程下载app
	 * 
	 * @param url
	 */
	public void DownloadApp(String url) {
		// Saves the file to the IFANIEDownload folder under the last path segment of the address,
		// replacing any earlier copy, copies it in 1 KB chunks and opens the installer only after
		// the signature check passes; any exception just ends the thread.
		final String urlDownload = url;
		new Thread(new Runnable() {
			public void run() {
				String newFilename;
				String dirName = Environment.getExternalStorageDirectory() + "/IFANIEDownload/";
				File f = new File(dirName);
				if (!f.exists()) {
					f.mkdir();
				}
				// Example: an address ending in "/files/app.apk" is saved as
				// IFANIEDownload/app.apk.
				newFilename = urlDownload.substring(urlDownload.lastIndexOf("/") + 1);
				newFilename = dirName + newFilename;
				File file = new File(newFilename);
				if (file.exists()) {
					file.delete();
				}
				try {
					URL connectUrl = new URL(urlDownload);
					URLConnection con = connectUrl.openConnection();
					int contentLength = con.getContentLength();
					System.out.println("长度 :" + contentLength);

					InputStream is = con.getInputStream();
					byte[] bs = new byte[1024];
					int len; // 每次读取到的数据的长度
					OutputStream os = new FileOutputStream(newFilename);
                    // 开始读取
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
					}
					SystemClock.sleep(3000);
					os.close();
					is.close();
					if (hasAppSignature(newFilename)) {
						install(newFilename, getApplicationContext());
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		}).start();
	}

	/**
	 * Rejects the file when it cannot be read as a package, has a different package name or
	 * carries no signatures, then requires its signature array to equal the installed app's
	 * element by element and in the same order.
	 */
	private boolean hasAppSignature(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 下载首页图片
	 * 
	 * @param pos
	 *            图片的位置
	 * @param url
	 *            图片url
	 */
	public void DownloadHomeImage(final int pos, final String url) {
		// Stores one section image as IFANIEHomeImage/<pos><extension>, deleting an older file of
		// that name first; failures are only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String newFilename;
				String dirName = Environment.getExternalStorageDirectory() + "/IFANIEHomeImage/";
				File f = new File(dirName);
				if (!f.exists()) {
					f.mkdir();
				}
				// Example: pos 2 with an address ending in "/b.png" gives "2.png".
				newFilename = pos + url.substring(url.lastIndexOf("."));
				newFilename = dirName + newFilename;
				File file = new File(newFilename);
				if (file.exists()) {
					file.delete();
				}
				try {
					URL connectUrl = new URL(url); // 创建一个URL对象
					URLConnection con = connectUrl.openConnection();
					InputStream is = con.getInputStream();
					byte[] bs = new byte[1024]; // 每次读取到的数据
					int len; // 每次读取到的数据的长度
					OutputStream os = new FileOutputStream(newFilename);
					// 开始读取
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
					}
					os.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 安装应用
	 * 
	 * @param apkPath
	 *            安装包路径
	 * @param context
	 */
	public static boolean install(String apkPath, Context context) {
		// Returns false and starts nothing when the file is missing; NEW_TASK is needed because
		// callers pass the application context rather than an activity.
		boolean result = false;
		File file = new File(apkPath);
		if (file.exists()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String type = "application/vnd.android.package-archive";
			intent.setDataAndType(Uri.fromFile(file), type);
			context.startActivity(intent);
			result = true;
		}
		return result;
	}

	/** 获取最新版本号 */
	private void getUpdeta(final String ver) {

		// Built on the calling thread, which is the main thread here, so handleMessage can show
		// dialogs and toasts.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Entry 0 holds the version information and any later entries hold home menu
					// items.
					ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) msg.obj;
					if (data.size() != 0) {
						SharedPreferences mySharedPreferences = getSharedPreferences("innerCode",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences.edit();
						// Saved so the next launch sends the code from this reply instead of the
						// default.
						editor.putString("innerCode", data.get(0).get("innerCode").toString());
						editor.apply();
						upgradeForce = ((boolean) data.get(0).get("upgradeForce"));
						newLink = data.get(0).get("link").toString();
						versionCode = data.get(0).get("ver").toString();
						// Any difference from the installed version name shows the dialog, not
						// only a newer version.
						if (!(versionCode.equals(packInfo.versionName))) {
							updeta();
						}
						if (data.size() > 1) {
							String[] typeNames = new String[]{"Fans","Rank","iFanie","Tools","Star"};
							// For each item after the first, its targetValue is saved as
							// activityGroupId when its type is iFanie, and the inner loop
							// downloads the image of any item whose type equals typeNames[i - 1]
							// as file number i; so Fans becomes 1, Rank 2, iFanie 3, Tools 4 and
							// Star 5, matching index + 1 in the menu.
							for (int i = 1; i < data.size(); i++) {
								String itemType = data.get(i).get("type").toString();
								String value = data.get(i).get("targetValue").toString();
								if (itemType.equals("iFanie")) {
									editor.putString("activityGroupId", value);
									editor.commit();
								}
								for (int j = 1; j < data.size(); j++) {
									String imageUrl = data.get(j).get("imageUrl").toString();
									String type = data.get(j).get("type").toString();
									if (i <= typeNames.length && type.equals(typeNames[i - 1])) {
										DownloadHomeImage(i, imageUrl);
									}
								}
							}

						}

					}
				} else if (msg.what == -2) {

					UIHelper.ToastMessage(getApplicationContext(), (String) msg.obj);
				} else if (msg.what == -1) {

					UIHelper.ToastMessage(getApplicationContext(),R.string.error_get_group);
				}
			}

		};
		new Thread() {

			@Override
			public void run() {
				// If the server reports failure without netWorkCode, what stays 0 and the Handler
				// ignores the message.
				Message msg = new Message();
				ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("ver", ver);
					pustData.put("inn", innerCode);
					String data = HttpUtil.pustRequest("https://api.example/cav/verify/version", pustData);
					Log.i("AAAAAA", data);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						Map<String, Object> innerData;
						innerData = new HashMap<String, Object>();
						JSONObject verInfo = jsonParser.getJSONObject("data");
						innerData.put("innerCode", verInfo.getString("innerCode"));
						innerData.put("upgradeForce", verInfo.getBoolean("upgradeForce"));
						innerData.put("link", verInfo.getString("upgradeUrl"));
						innerData.put("ver", verInfo.getString("versionCode"));
						result.add(innerData);
						if (verInfo.has("innerData")) {
							// Home items sit under data.innerData.home; each is stored after the
							// version entry.
							JSONArray groups = jsonParser.getJSONObject("data").getJSONObject("innerData").getJSONArray("home");
							for(int i = 0; i < groups.length(); i++){
								Map<String, Object> map;
								map = new HashMap<String, Object>();
								map.put("type", groups.getJSONObject(i).getString("type"));
								map.put("imageUrl", groups.getJSONObject(i).getString("imageUrl"));
								map.put("targetValue", groups.getJSONObject(i).getString("targetValue"));
								result.add(map);
							}
						}
						msg.obj = result;
						msg.what = 1;
					} else if (jsonParser.has("netWorkCode")) {
						msg.what = -2;
						msg.obj = jsonParser.getString("errorMsg");
						handler.sendMessage(msg);
						return;
					}
				} catch (JSONException ex) {
					msg.what = -1;
					ex.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}


    /** 获取推荐粉丝团的id */
	private void getRecommend() {
		if (dialog == null) {
			dialog = new LoadingDialog(this);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.hide();
				if (msg.what == 1) {
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("group_id", (String) msg.obj);
					bundle.putString("from", "HomeActivity");
					it.putExtras(bundle);
					it.setClass(mContext, GroupActivity.class);
					mContext.startActivity(it);
				} else if (msg.what == 0) {

					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -2) {

					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {

					UIHelper.ToastMessage(mContext, R.string.error_get_group);
				}
			}

		};
		new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					String data = HttpUtil.pustRequest("https://api.example/cav//home/feature", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						msg.what = 1;
						msg.obj = jsonParser.getJSONObject("data").getString("myid");
					} else {
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						} else {

							System.out.println("------getRecommend--Error ---------"
									+ jsonParser.getString("errorMsg"));
							msg.what = 0;
							msg.obj = jsonParser.getString("errorMsg");
						}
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never finishes the screen directly; it goes through the double-press check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 退出
	 */
	private static boolean isExit = false;
	/**
	 * Static, so the flag and its reset outlive a single activity instance; the delayed message
	 * clears the flag two seconds after the first press.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Example: a press at 0 s shows the hint, a second press at 1.5 s finishes the screen, and a
	 * second press at 2.5 s only shows the hint again.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			UIHelper.ToastMessage(mContext, "再按一次后退键退出程序");
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
		}
	}
}

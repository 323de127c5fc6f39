/*
 * Hosts the post editor. The body is kept in bodyList as text and image rows, built from the
 * inputs or, when editing, parsed back from the stored HTML. Publishing checks the form, then
 * upload sends each image that has a local file but no remote address, one at a time, and
 * re-enters itself after each success. When nothing is left to upload, uploaded builds the request
 * and post sends it on a worker thread, returning the result to the UI thread through a Handler.
 * Subclasses override the layout, form, checks, picture handling and request, and reuse the
 * picking, uploading and posting.
 */
package com.ralvinia.funs.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.CreateTopic2Adapter;
import com.ralvinia.funs.app.AppManager;
import com.ralvinia.funs.common.image.UpdateImage;
import com.ralvinia.funs.common.image.UploadImageCallback;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.listenner.MyListViewClickListener;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.view.swipelistview.BaseSwipeListViewListener;
import com.ralvinia.funs.view.swipelistview.SwipeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖与编辑帖子（情报、话题）。正文是一段段文字和图片（CreateTopic2Adapter，左滑删除），图片经 TakePhoto
 * 选取，发布时经 UpdateImage 传到 OSS，正文存成 HTML：段落之间换行，图片为 <img src>。
 * 新建由 GroupActivity 打开（group_id、type、create=true），成功返回 1006；编辑由 TopicActivity 打开
 * （create=false、topic_id、title、body），成功返回 1007，TopicActivity 据此重新载入。
 * 发起投票、发布活动的页面沿用这里的选图、上传和提交。
 */
public class CreateTopicActivity extends IdeaCodeActivity implements View.OnClickListener, TakePhoto.TakeResultListener {

	protected String groupID, topicID, type;
	protected boolean bCreate;
	protected EditText et_title, et_content;
	/** 要上传的图片所在的行：icon 是本地文件，path 是上传后的地址 */
	protected ArrayList<Map<String, Object>> bodyList = new ArrayList<Map<String, Object>>();
	private CreateTopic2Adapter adapter;
	/**
	 * -1 means the add-text button appends a new row instead of overwriting one.
	 */
	private int editIndex = -1;// 正在修改的文字段
	/**
	 * Set before each pickPicture call in this class, so the TakePhoto callbacks know which row to
	 * fill or drop.
	 */
	private int picIndex = -1;// 等待选取图片的段
	private TakePhoto takePhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout() is asked for before any view lookup, so a subclass can supply its own layout as
		// long as it uses the same ids.
		setContentView(layout());
		setCustomActionBar(false, true, false, false);
		Bundle bundle = getIntent().getExtras();
		groupID = bundle.getString("group_id");
		topicID = bundle.getString("topic_id");
		type = bundle.getString("type");
		bCreate = bundle.getBoolean("create");
		setTitle(bCreate ? "发布" : "编辑");
		getTvCreate().setText("发布");
		getTvCreate().setOnClickListener(this);
		takePhoto = new TakePhotoImpl(this, this);
		// TakePhoto receives the saved state that onSaveInstanceState below lets it store.
		takePhoto.onCreate(savedInstanceState);
		et_title = (EditText) findViewById(R.id.title);
		if (!bCreate) {
			et_title.setText(bundle.getString("title"));
		}
		// initForm runs last because overrides read bCreate and the bundle, which are set only by
		// this point.
		initForm(bundle);
	}

	protected int layout() {
		return R.layout.activity_create_topic;
	}

	/** 正文：编辑时把 body 拆回文字段和图片段 */
	protected void initForm(Bundle bundle) {
		et_content = (EditText) findViewById(R.id.content);
		findViewById(R.id.addText).setOnClickListener(this);
		findViewById(R.id.addPic).setOnClickListener(this);
		if (!bCreate && bundle.getString("body") != null) {
			String body = bundle.getString("body");
			// The body is split around each img tag: text before a tag becomes a text row and the
			// tag's src becomes an image row. For example, "hi<br><img src='a.jpg'>bye" yields the
			// text "hi", the image a.jpg and the text "bye".
			Matcher m = Pattern.compile("<img[^>]*src=[\"']([^\"']+)[\"'][^>]*>").matcher(body);
			int start = 0;
			while (m.find()) {
				addText(body.substring(start, m.start()));
				// The path is filled and the icon left empty, so upload skips this already hosted
				// image.
				bodyList.add(row("0", "", m.group(1), ""));
				start = m.end();
			}
			// Whatever follows the last tag becomes the final text row.
			addText(body.substring(start));
		}
		SwipeListView lv_body = (SwipeListView) findViewById(R.id.list);
		adapter = new CreateTopic2Adapter(this, bodyList, lv_body, new MyListViewClickListener() {
			@Override
			public void myOnClick(int position, View v) {
				// Tapping the text loads that row into the input for editing. Any other clickable
				// view in the row re-picks that row's picture.
				if (v.getId() == R.id.data) {// 改这段文字
					editIndex = position;
					et_content.setText(bodyList.get(position).get("data").toString());
				} else {// 换这张图片
					picIndex = position;
					pickPicture();
				}
			}
		});
		lv_body.setAdapter(adapter);
		lv_body.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				for (int position : reverseSortedPositions) {
					bodyList.remove(position);
				}
				// The edit target is cleared because the row it pointed at may have been removed
				// or shifted.
				editIndex = -1;
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void addText(String text) {
		// Line-break tags turn back into newlines, and text that is blank after trimming is
		// dropped, so the gap between two adjacent images makes no row.
		text = text.replace("<br />", "\n").replace("<br>", "\n").trim();
		if (!StringUtils.isEmpty(text)) {
			bodyList.add(row("1", text, "", ""));
		}
	}

	/** showText "0" 图片段、其余文字段；path 已上传的地址，icon 本地文件 */
	private static Map<String, Object> row(String showText, String data, String path, String icon) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("showText", showText);
		map.put("data", data);
		map.put("path", path);
		map.put("icon", icon);
		return map;
	}

	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... param) {
	}

	@Override
	public void onClick(View v) {
		if (v == getTvCreate()) {
			publish();
		} else if (v.getId() == R.id.addText) {
			String text = et_content.getText().toString().trim();
			if (StringUtils.isEmpty(text)) {
				UIHelper.ToastMessage(mContext, "请输入内容");
				return;
			}
			// A row under edit is overwritten in place; otherwise a new text row is appended.
			if (editIndex >= 0) {
				bodyList.get(editIndex).put("data", text);
			} else {
				bodyList.add(row("1", text, "", ""));
			}
			editIndex = -1;
			et_content.setText("");
			adapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.addPic) {
			// 先放一张"添加图片"的占位，选到图片后换上
			bodyList.add(row("0", "", "", ""));
			// picIndex points at the new placeholder, so onPicture can fill it and noPicture can
			// remove it if nothing is chosen.
			picIndex = bodyList.size() - 1;
			adapter.notifyDataSetChanged();
			pickPicture();
		}
	}

	protected void pickPicture() {
		// The cropped result goes to a timestamp-named file in a temp folder on external storage,
		// and the folder is created if missing.
		File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// Compression limits the picked image to 102400 bytes and 800 pixels.
		takePhoto.onEnableCompress(new CompressConfig.Builder().setMaxSize(102400).setMaxPixel(800).create(), true);
		takePhoto.onPickFromDocumentsWithCrop(Uri.fromFile(file), null);
	}

	@Override
	public void takeSuccess(TResult result) {
		onPicture(result.getImage().getPath());
	}

	@Override
	public void takeFail(TResult result, String msg) {
		UIHelper.ToastMessage(mContext, "选择图片失败");
		noPicture();
	}

	@Override
	public void takeCancel() {
		noPicture();
	}

	protected void onPicture(String path) {
		// Setting a new local file clears path, so upload sends this picture even if the row held
		// a hosted image before.
		bodyList.get(picIndex).put("icon", path);
		bodyList.get(picIndex).put("path", "");
		adapter.notifyDataSetChanged();
	}

	/** 没选到图片：去掉还没有图片的占位段 */
	protected void noPicture() {
		Map<String, Object> map = bodyList.get(picIndex);
		// Only a row that is empty in both fields is dropped. Cancelling a replacement pick keeps
		// the row's existing image.
		if (StringUtils.isEmpty(map.get("icon").toString()) && StringUtils.isEmpty(map.get("path").toString())) {
			bodyList.remove(picIndex);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// TakePhoto is handed activity results first, which is how takeSuccess, takeFail and
		// takeCancel get called.
		takePhoto.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		takePhoto.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	protected void publish() {
		// The title is checked before the body, and loading is shown only when both pass.
		if (StringUtils.isEmpty(et_title.getText().toString().trim())) {
			UIHelper.ToastMessage(mContext, "请输入标题");
		} else if (bodyList.isEmpty()) {
			UIHelper.ToastMessage(mContext, "请输入正文");
		} else {
			showLoading();
			upload();
		}
	}

	/** 逐张上传还没上传的图片，都传完后提交 */
	protected void upload() {
		for (final Map<String, Object> map : bodyList) {
			// The first row with a local file but no address is uploaded. On success its path is
			// filled and the scan starts over, now skipping that row, so three new images take
			// three rounds before uploaded runs. A failure stops the chain, and rows already
			// uploaded keep their paths for a retry.
			if (StringUtils.isEmpty(map.get("path").toString()) && !StringUtils.isEmpty(map.get("icon").toString())) {
				UpdateImage.CompressAndUpdate(mContext, map.get("icon").toString(), new UploadImageCallback() {
					public void sucess(String url) {
						map.put("path", url);
						upload();
					}

					public void fail(String key) {
						hideLoading();
						UIHelper.ToastMessage(mContext, "上传图片失败");
					}
				});
				// Returning here keeps only one upload in flight at a time.
				return;
			}
		}
		// This is reached only when no row is waiting for an upload.
		uploaded();
	}

	/** 正文的 HTML：文字段之间换行，图片段为 <img src> */
	protected String body() {
		StringBuilder body = new StringBuilder();
		for (Map<String, Object> map : bodyList) {
			// A newline goes before every row except the first.
			if (body.length() > 0) {
				body.append("\n");
			}
			if (map.get("showText").toString().equals("0")) {
				// Image rows are written with their uploaded address, the same tag form initForm
				// parses back.
				body.append("<img src=\"").append(map.get("path")).append("\">");
			} else {
				body.append(map.get("data"));
			}
		}
		return body.toString();
	}

	protected void uploaded() {
		Map<String, Object> pustData = new HashMap<String, Object>();
		pustData.put("groupId", groupID);
		pustData.put("title", et_title.getText().toString().trim());
		pustData.put("content", body());
		// Only new topics send type; edits send topicId instead.
		if (bCreate) {
			pustData.put("type", type);
			post("https://api.service.example/api/groups/addTopic", pustData);
		} else {
			pustData.put("topicId", topicID);
			post("https://api.service.example/api/groups/editTopic", pustData);
		}
	}

	/** 提交；成功后新建返回 1006、编辑返回 1007 并关闭 */
	protected void post(final String url, final Map<String, Object> pustData) {
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					UIHelper.ToastMessage(mContext, bCreate ? "发布成功" : "修改成功");
					// Creating returns RETURN_CREATE_TOPIC and editing returns 1007. Both pass the
					// trimmed title back as an extra.
					setResult(bCreate ? AppManager.RETURN_CREATE_TOPIC : 1007, new Intent().putExtra("title", (String) pustData.get("title")));
					finish();
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				} else {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The session token is added on the worker thread just before the request.
					pustData.put("token", HiFunNet.signID);
					JSONObject jsonParser = new JSONObject(HttpUtil.pustRequest(url, pustData));
					// A result of true becomes code 1. A result of false becomes 0 with the
					// server's errorMsg. Unparsable JSON becomes -1, which shows a generic error.
					if (jsonParser.getBoolean("result")) {
						msg.what = 1;
					} else {
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException e) {
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}

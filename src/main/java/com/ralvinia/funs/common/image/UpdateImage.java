/*
 * Uploads local images to an OSS bucket and reports the resulting URL, or a failure, to an
 * UploadImageCallback. A single static client is built on first use by init, which gets temporary
 * credentials from a server using HiFunNet.signID. Update sends the file as it is, while
 * CompressAndUpdate first compresses it with Compressor and uploads the bytes. Both build a
 * time-stamped object key with a shared counter, start the upload from a new thread, and deliver
 * the outcome through a Handler made on the calling thread, so the callback runs there.
 */
package com.ralvinia.funs.common.image;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ralvinia.funs.common.image.compressor.Compressor;
import com.ralvinia.funs.common.util.FileUtils;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.net.HiFunNet;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdateImage {
	private static final String bucketName = "fanie";
	private static final String uploadFilePath = "<upload_file_path>";
	private static final String endpoint = "https://oss-cn-shanghai.aliyuncs.com";

	/**
	 * Stays null until the first upload or an explicit init, then is reused by both upload methods
	 * for every later request.
	 */
	private static OSS oss = null;
	/**
	 * Joined to the object key to form the URL passed to sucess; UrlImageGetter also tests image
	 * sources against it to pick its resize suffix.
	 */
	public static String UpdateImageUrlHead = "http://fanie.img-cn-shanghai.aliyuncs.com/";

	// conf为可选的数据
	public static void init(Context context) {
		// Requests get 15 seconds to connect and 15 per socket wait, at most five run at once, and
		// a failed one is retried up to twice.
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时
		conf.setSocketTimeout(15 * 1000); // socket超时
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setMaxErrorRetry(2); // 失败后最大重试次数

		// 向服务器请求STS临时凭证
		OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
			// The SDK calls this when it needs credentials; each call posts signID with type "1"
			// and turns the JSON reply into a token.
			@Override
			public OSSFederationToken getFederationToken() {
				try {
					OSSFederationToken token = null;
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("uid", HiFunNet.signID);
					pustData.put("type", "1");
					String data = HttpUtil
							.pustRequest(
									"https://user.sample-host.example/cav/verify/aliyun",
									pustData);

					JSONObject jsonParser = new JSONObject(data);
					// Only a true result yields a token, built from the four fields under data;
					// any other reply, including one with netWorkCode, returns null.
					if (jsonParser.getBoolean("result")) {
						String accessKeyId = jsonParser.getJSONObject("data")
								.getString("accessKeyId");
						String accessKeySecret = jsonParser
								.getJSONObject("data").getString(
										"accessKeySecret");
						String expiration = jsonParser.getJSONObject("data")
								.getString("expiration");
						String securityToken = jsonParser.getJSONObject("data")
								.getString("securityToken");
						token = new OSSFederationToken(accessKeyId,
								accessKeySecret, securityToken, expiration);
					} else if (jsonParser.has("netWorkCode")) {

					}
					return token;
				} catch (JSONException ex) {
					// Malformed JSON or a missing field reaches the SDK as an unchecked exception
					// rather than as a null token.
					throw new RuntimeException(ex);
				}
			}
		};
		oss = new OSSClient(context, HttpUtil.serverUrl(endpoint), credentialProvider, conf);
	}

	/**
	 * Appended to each key and incremented after it, so two uploads stamped in the same
	 * millisecond still get different names; both upload methods share it.
	 */
	private static int count = 1;

	public static void Update(Context context, final String uploadFilePath,
			final UploadImageCallback callback) {

		// An empty path only logs and returns; the callback is never invoked.
		if (StringUtils.isEmpty(uploadFilePath)) {
			Log.i("UpdateImage", "uploadFilePath is null");
			return;
		}

		if (oss == null) {
			init(context);
		}
		// Built with no Looper argument, so it binds to the calling thread's Looper, which that
		// thread must have; what 1 carries the URL to sucess, what 0 the path to fail.
		final Handler	handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					callback.sucess((String) msg.obj);
				} else if (msg.what == 0) {
					callback.fail((String) msg.obj);
				}

			}
		};
		
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);// 获取当前时间
		Date mydate = new Date();
		mycalendar.setTime(mydate);// 获取当前时间
		int year = mycalendar.get(Calendar.YEAR); // 获取年份
		// Calendar.MONTH counts from zero, so one is added.
		int month = mycalendar.get(Calendar.MONTH) + 1; // 获取月份
		int day = mycalendar.get(Calendar.DATE); // 获取日
		int hour = mycalendar.get(Calendar.HOUR_OF_DAY); // 小时
		int minute = mycalendar.get(Calendar.MINUTE); // 分
		int second = mycalendar.get(Calendar.SECOND); // 秒
		int milliSecond = mycalendar.get(Calendar.MILLISECOND);

		// For 9 h 5 min 3 s 7 ms the time part is 09:05:03:0007; the millisecond never exceeds
		// 999, so its four-digit field always starts with zero.
		String fileName = String.format("%04d-%02d-%02d/android/%02d:%02d:%02d:%04d", year, month, day, hour, minute, second, milliSecond);
		// The key then ends in -signID-count, a dot, and whatever FileUtils.getFileFormat returns
		// for the source path.
		fileName += "-"+HiFunNet.signID+"-"+count+"."+ FileUtils.getFileFormat(uploadFilePath);
		count++;
		final PutObjectRequest put = new PutObjectRequest(bucketName, fileName,
				uploadFilePath);

		// The thread only starts the upload; completion arrives on an SDK callback, which hands
		// the result to the handler rather than calling the callback directly.
		new Thread() {	

			public void run() {
		        oss.asyncPutObject(put,
		                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
		            @Override
		            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = UpdateImageUrlHead+request.getObjectKey();
						handler.sendMessage(msg);
		            }
		            @Override
		            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
		                // 请求异常
		                if (clientExcepion != null) {
		                    // 本地异常如网络异常等
		                    clientExcepion.printStackTrace();
		                }
		                if (serviceException != null) {
		                    // 服务异常
		                    Log.e("ErrorCode", serviceException.getErrorCode());
		                    Log.e("RequestId", serviceException.getRequestId());
		                    Log.e("HostId", serviceException.getHostId());
		                    Log.e("RawMessage", serviceException.getRawMessage());
		                }
		    			// After logging whatever client or service details were given, failure
		    			// reports the request's upload path.
		    			Message msg = new Message();
		    			msg.what = 0;
		    			msg.obj = request.getUploadFilePath();
		    			handler.sendMessage(msg);
		            }
		        });

			}
		}.start();

	}

	/**
	 * Same flow as Update, except the image is compressed first; the key still takes its extension
	 * from the original path, not the compressed file.
	 */
	public static void CompressAndUpdate(final Context context,
			final String uploadFilePath, final UploadImageCallback callback) {

		if (StringUtils.isEmpty(uploadFilePath)) {
			Log.i("UpdateImage", "uploadFilePath is null");
			return;
		}

		if (oss == null) {
			init(context);
		}

		final Handler	handler = new  Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					callback.sucess((String) msg.obj);
				} else if (msg.what == 0) {
					callback.fail((String) msg.obj);
				}

			}
		};

		// Also bound to the calling thread's Looper: what 1 carries the compressed File and starts
		// its upload, what 0 reports failure.
		final Handler compressHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Calendar mycalendar = Calendar.getInstance(Locale.CHINA);// 获取当前时间
					Date mydate = new Date();
					mycalendar.setTime(mydate);// 获取当前时间
					int year = mycalendar.get(Calendar.YEAR); // 获取年份
					int month = mycalendar.get(Calendar.MONTH) + 1; // 获取月份
					int day = mycalendar.get(Calendar.DATE); // 获取日
					int hour = mycalendar.get(Calendar.HOUR_OF_DAY); // 小时
					int minute = mycalendar.get(Calendar.MINUTE); // 分
					int second = mycalendar.get(Calendar.SECOND); // 秒
					int milliSecond = mycalendar.get(Calendar.MILLISECOND);
					String fileName = String.format("%04d-%02d-%02d/android/%02d:%02d:%02d:%04d", year, month, day, hour, minute, second, milliSecond);
					fileName += "-"+HiFunNet.signID+"-"+count+"."+ FileUtils.getFileFormat(uploadFilePath);
					count++;
					Log.i("@@", fileName);
					// The compressed file is read into a byte array, so this request carries data
					// rather than a path.
					final PutObjectRequest put = new PutObjectRequest(
							bucketName, fileName, FileUtils
									.fileToBetyArray((File) msg.obj));
					new Thread() {
						public void run() {
					        oss.asyncPutObject(put,
					                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					            @Override
					            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
									Message msg = new Message();
									msg.what = 1;
									msg.obj = UpdateImageUrlHead+request.getObjectKey();
									handler.sendMessage(msg);
					            }
					            @Override
					            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
					                // 请求异常
					                if (clientExcepion != null) {
					                    // 本地异常如网络异常等
					                    clientExcepion.printStackTrace();
					                }
					                if (serviceException != null) {
					                    // 服务异常
					                    Log.e("ErrorCode", serviceException.getErrorCode());
					                    Log.e("RequestId", serviceException.getRequestId());
					                    Log.e("HostId", serviceException.getHostId());
					                    Log.e("RawMessage", serviceException.getRawMessage());
					                }
					    			Message msg = new Message();
					    			msg.what = 0;
					    			msg.obj = request.getUploadFilePath();
					    			handler.sendMessage(msg);
					            }
					        });

						}
					}.start();
				} else if (msg.what == 0) {
					Log.i("UpdateImage", "onError");
					// 压缩失败
					Message msgFail = new Message();
					msgFail.what = 0;
					// Compression failure has no path to report, so fail receives an empty string.
					msgFail.obj = "";
					handler.sendMessage(msgFail);
				}

			}
		};
		
		// Compression runs on the io scheduler and its result is observed on the main thread, then
		// forwarded to compressHandler as a message.
		Compressor.getDefault(context)
                .compressToFileAsObservable(new File(uploadFilePath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override public void call(File file) {
                		Message msg = new Message();
    					msg.what = 1;
    					msg.obj = file;
    					compressHandler.sendMessage(msg);
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                		Message msg = new Message();
    					msg.what = 0;
    					compressHandler.sendMessage(msg);
                    }
                });

	}

}

/*
 * Any method whose name starts with onPick needs only the write-storage permission here, whereas
 * TakePhoto's own manager matches a fixed list of method names and also needs the camera
 * permission for picks that capture a photo.
 */
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;

import java.lang.reflect.Method;

/**
 * Stand-in for TakePhoto's permission checks (see com.jph.takephoto.app.TakePhoto): a pick needs
 * the storage permission, which is asked for when missing; the held call runs once it is given.
 */
public class PermissionManager {

	public enum TPermissionType {
		GRANTED, DENIED, WAIT, NOT_NEED
	}

	private static final int REQUEST_STORAGE = 0x1F02;
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
		if (!method.getName().startsWith("onPick")) {
			return TPermissionType.NOT_NEED;
		}
		Activity activity = contextWrap.getActivity();
		if (ContextCompat.checkSelfPermission(activity, STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return TPermissionType.GRANTED;
		}
		ActivityCompat.requestPermissions(activity, new String[] { STORAGE }, REQUEST_STORAGE);
		return TPermissionType.WAIT;
	}

	public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_STORAGE) {
			return TPermissionType.NOT_NEED;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return TPermissionType.DENIED;
			}
		}
		return grantResults.length > 0 ? TPermissionType.GRANTED : TPermissionType.DENIED;
	}

	public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
			TakePhoto.TakeResultListener listener) {
		if (TPermissionType.GRANTED.equals(type) && invokeParam != null) {
			try {
				invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
			} catch (Exception e) {
				listener.takeFail(null, e.toString());
			}
		} else if (TPermissionType.DENIED.equals(type)) {
			Toast.makeText(activity, "没有存储权限", Toast.LENGTH_SHORT).show();
			listener.takeFail(null, "permission denied");
		}
	}
}

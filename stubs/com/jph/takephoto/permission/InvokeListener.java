package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

/** Stand-in for TakePhoto's permission hook (see com.jph.takephoto.app.TakePhoto). */
public interface InvokeListener {
	PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}

package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

/**
 * Stand-in for UniversalMediaController (see UniversalVideoView): the platform's play, pause and
 * seek controls, placed in the layout over the video.
 */
public class UniversalMediaController extends MediaController {

	public UniversalMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

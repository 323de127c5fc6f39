package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.ralvinia.funs.common.util.HttpUtil;

/**
 * Stand-in for UniversalVideoView (com.universalvideoview, not served by Maven Central), over the
 * platform's VideoView with only the members this app calls: it tells its VideoViewCallback of
 * start, pause, buffering and the full-screen switch, and plays a path on the funs.server setting's
 * server when that is set, as HttpUtil does for requests.
 */
public class UniversalVideoView extends VideoView {

	public interface VideoViewCallback {
		void onScaleChange(boolean isFullscreen);

		void onPause(MediaPlayer mediaPlayer);

		void onStart(MediaPlayer mediaPlayer);

		void onBufferingStart(MediaPlayer mediaPlayer);

		void onBufferingEnd(MediaPlayer mediaPlayer);
	}

	private VideoViewCallback callback;
	private MediaPlayer player;
	private boolean fullscreen;

	public UniversalVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				player = mp;
			}
		});
		setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					callback.onBufferingStart(mp);
				} else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					callback.onBufferingEnd(mp);
				}
				return false;
			}
		});
	}

	public void setVideoViewCallback(VideoViewCallback callback) {
		this.callback = callback;
	}

	@Override
	public void setVideoPath(String path) {
		super.setVideoPath(HttpUtil.serverUrl(path));
	}

	@Override
	public void start() {
		super.start();
		if (callback != null) {
			callback.onStart(player);
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (callback != null) {
			callback.onPause(player);
		}
	}

	/** Switches full screen on or off; the callback resizes the video's area. */
	public void setFullscreen(boolean fullscreen) {
		if (this.fullscreen != fullscreen) {
			this.fullscreen = fullscreen;
			if (callback != null) {
				callback.onScaleChange(fullscreen);
			}
		}
	}
}

/*
 * Plays one video file in a full-screen activity with no title bar, built entirely in code with no
 * layout resource. PlayVideo packs the path and the skip flag into the intent, and onCreate reads
 * them back. onCreate then wires a VideoView whose completion, error and, when skippable, touch
 * listeners all finish the activity, and starts playback.
 */
package com.renrotec.platform;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * Plays one video full screen and finishes when it ends or fails. A skippable video also ends on
 * a tap.
 */
public class VideoActivity extends Activity {

	private static final String EXTRA_PATH = "path";
	private static final String EXTRA_SKIPPABLE = "skippable";

	public static void PlayVideo(Activity activity, String path, boolean skippable) {
		Intent intent = new Intent(activity, VideoActivity.class);
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_SKIPPABLE, skippable);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// Must run before setContentView, because requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();
				// Returning true marks the error as handled. This stops VideoView from showing its
				// own error dialog and from also calling the completion listener.
				return true;
			}
		});
		// Without the extra, the default of false makes the video unskippable.
		if (getIntent().getBooleanExtra(EXTRA_SKIPPABLE, false)) {
			videoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					finish();
					// Consumes the first event, the finger going down, so the video ends as soon
					// as the screen is touched.
					return true;
				}
			});
		}
		// Playback failures the player reports later reach the error listener above and close the
		// activity.
		videoView.setVideoPath(getIntent().getStringExtra(EXTRA_PATH));
		videoView.start();
	}
}

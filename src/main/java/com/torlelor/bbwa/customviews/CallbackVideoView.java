/*
 * A VideoView that reports pause, resume, seek, start and stop to an optional listener with the
 * current playback position before handing each call to VideoView.
 */
package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CallbackVideoView extends VideoView{
	
	private CallbackVideoViewListener listener;
	
	public CallbackVideoView(Context context) {
		super(context);		
	}

	public CallbackVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}
	
	public CallbackVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}
	
	public void setListener(CallbackVideoViewListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void pause() {
		if(listener != null) {
			// The position is read before the pause takes effect.
			listener.onPause(getCurrentPosition());
		}
		super.pause();
	}

	@Override
	public void resume() {
		if(listener != null) {
			listener.onResume(getCurrentPosition());
		}
		super.resume();
	}

	@Override
	public void seekTo(int msec) {
		if(listener != null) {
			// onSeek receives the position before the seek, not the msec target.
			listener.onSeek(getCurrentPosition());
		}
		super.seekTo(msec);
	}

	@Override
	public void start() {
		if(listener != null) {
			listener.onStart(getCurrentPosition());
		}
		super.start();
	}

	@Override
	public void stopPlayback() {
		if(listener != null) {
			// Called before playback stops, while getCurrentPosition can still be read.
			listener.onStop(getCurrentPosition());
		}
		super.stopPlayback();
	}
	
	public interface CallbackVideoViewListener {
		
		public void onPause(int position);
		
		public void onResume(int position);
		
		public void onSeek(int seekToPosition);
		
		public void onStart(int position);
		
		public void onStop(int position);
	}

}

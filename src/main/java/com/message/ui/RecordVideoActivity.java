/*
 * The record button toggles on whether mRecorder is null. startRecording builds and starts a
 * MediaRecorder that previews on the surface, and stopRecording finishes and returns the file.
 * Every failure and exit path goes through releaseRecorder and deletes the file. Back, the left
 * button and onPause during recording all lead to cancel.
 */
package com.message.ui;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.activity.BaseActivity;
import com.message.ui.utils.FileUtil;
import com.message.ui.view.ToastHelper;

import java.io.File;

/**
 * Records a video with the camera into the video folder. Stopping returns RESULT_OK with the
 * action "Recording_Finish" and the file in "filePath"; cancelling returns RESULT_CANCELED and
 * deletes any partial file.
 */
public class RecordVideoActivity extends BaseActivity implements View.OnClickListener {

	private SurfaceView mSurfaceView;
	private Button mRecordButton;
	private MediaRecorder mRecorder;
	private String mFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_video_layout);
		((TextView) findViewById(R.id.topbar_title)).setText("录制视频");
		findViewById(R.id.leftButton).setOnClickListener(this);
		mSurfaceView = (SurfaceView) findViewById(R.id.record_video_surface);
		mRecordButton = (Button) findViewById(R.id.record_video_button);
		mRecordButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftButton) {
			cancel();
		} else if (mRecorder == null) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held Back key cancel only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			cancel();
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen while recording gives up the clip, so the camera is freed.
		if (mRecorder != null) {
			cancel();
		}
	}

	private void startRecording() {
		// Each clip gets a new name from the current time in milliseconds.
		mFilePath = FileUtil.GetVideoPath() + "/" + System.currentTimeMillis() + ".mp4";
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setOutputFile(mFilePath);
			// The preview surface must be set before prepare().
			mRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
			mRecorder.prepare();
			mRecorder.start();
			mRecordButton.setText("停止录制");
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing sets mRecorder back to null, so the next tap starts over.
			releaseRecorder();
			new File(mFilePath).delete();
			ToastHelper.makeTextShow(this, "无法打开摄像头录制视频", Toast.LENGTH_SHORT);
		}
	}

	private void stopRecording() {
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded; the clip is then unusable.
			e.printStackTrace();
			releaseRecorder();
			new File(mFilePath).delete();
			mRecordButton.setText("开始录制");
			ToastHelper.makeTextShow(this, "录制时间太短", Toast.LENGTH_SHORT);
			return;
		}
		releaseRecorder();
		Intent result = new Intent("Recording_Finish");
		result.putExtra("filePath", mFilePath);
		setResult(RESULT_OK, result);
		finish();
		BaseApplication.getInstance().pushOutActivity(this);
	}

	private void cancel() {
		if (mRecorder != null) {
			releaseRecorder();
			new File(mFilePath).delete();
		}
		setResult(RESULT_CANCELED);
		finish();
		BaseApplication.getInstance().pushOutActivity(this);
	}

	private void releaseRecorder() {
		// reset() and then release() free the camera. The null value marks the activity as idle
		// for onClick and onPause.
		mRecorder.reset();
		mRecorder.release();
		mRecorder = null;
	}
}

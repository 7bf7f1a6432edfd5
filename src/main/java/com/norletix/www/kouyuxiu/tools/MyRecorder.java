/*
 * Records microphone audio as AMR-NB in a 3GP container to record.amr under record_audio, building
 * a new MediaRecorder on each startRecord. Callers start and then stop; hadStoped reports whether
 * stopRecord ran since the last start. playStatus gives -1 for success, 0 for an illegal-state
 * failure and 1 for an I/O failure.
 */
package com.norletix.www.kouyuxiu.tools;

import android.media.MediaRecorder;

import java.io.IOException;

public class MyRecorder {

	private static final int PLAY_NORNALLY = -1;
	private static final int PLAY_ERROR_ILL = 0;
	private static final int PLAY_ERROR_IO = 1;
	/**
	 * Static, so all recorders share it; each startRecord sets it again, so playStatus reports
	 * the latest recording.
	 */
	private static int NOW_STATUS = PLAY_NORNALLY;
	private MediaRecorder recorder = null;
	private boolean hasStoped = false;

	private void initRecorder() {
		String path = "record_audio/";
		String fileName = "record.amr";
		recorder = new MediaRecorder();
		// MediaRecorder needs the source, then the output format, then the encoder, in that order,
		// all before prepare().
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(FileManager.getPath(path, fileName));
		// A new recording counts as running until stopRecord sets this flag.
		hasStoped = false;
	}

	public void startRecord() {
		initRecorder();
		NOW_STATUS = PLAY_NORNALLY;
		try {
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			NOW_STATUS = PLAY_ERROR_ILL;
			recorder.release();
		} catch (IOException e) {
			e.printStackTrace();
			NOW_STATUS = PLAY_ERROR_IO;
			recorder.release();
		}
	}
	
	public void stopRecord(){
		recorder.stop();
		recorder.release();
		hasStoped = true;
	}
	
	public boolean hadStoped(){
		return hasStoped;
	}

	public int playStatus() {
		return NOW_STATUS;
	}

}

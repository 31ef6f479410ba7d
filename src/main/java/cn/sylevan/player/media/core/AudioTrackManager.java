/*
 * Streams decoded PCM from the native player into an AudioTrack on one feeder thread. play, pause
 * and release share the object's monitor with that thread: the volatile flags tell it whether to
 * wait, write or stop, and notifyAll wakes it. After release, play does nothing.
 */
package cn.sylevan.player.media.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import cn.sylevan.player.media.NativeVideoPlayer;

/**
 * 从native播放器取出解码后的PCM数据，写入AudioTrack播放。
 * play()在第一次调用时按native给出的声道数、采样位数和采样率建立AudioTrack并启动送数据线程，
 * pause()暂停送数据，release()结束线程并释放AudioTrack。
 */
public class AudioTrackManager {
	private static final String TAG = "AudioTrackManager";

	private final NativeVideoPlayer mPlayer;
	private AudioTrack mAudioTrack;
	private Thread mFeedThread;
	private volatile boolean mPlaying = false;
	private volatile boolean mReleased = false;

	public AudioTrackManager(NativeVideoPlayer player) {
		mPlayer = player;
	}

	public synchronized void play() {
		if (mReleased) {
			return;
		}
		if (mAudioTrack == null) {
			int channelConfig = NativeVideoPlayer.getChannelCount() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
			int encoding = NativeVideoPlayer.getBytePerSample() == 1 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
			int sampleRate = NativeVideoPlayer.getSamplingRate();
			// Twice the minimum buffer, also used as the read chunk: a minimum of 3840 bytes gives
			// 7680.
			int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding) * 2;
			Log.d(TAG, "create AudioTrack rate: " + sampleRate + " buffer: " + bufferSize);
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding, bufferSize, AudioTrack.MODE_STREAM);
			// Final copies let the feeder keep using this track and buffer after release nulls the
			// field.
			final AudioTrack track = mAudioTrack;
			final byte[] buffer = new byte[bufferSize];
			mFeedThread = new Thread("AudioTrackFeeder") {
				@Override
				public void run() {
					feed(track, buffer);
				}
			};
		}
		mAudioTrack.play();
		mPlaying = true;
		// Only the first play starts the feeder; later calls just wake it through notifyAll.
		if (!mFeedThread.isAlive()) {
			mFeedThread.start();
		}
		notifyAll();
	}

	public synchronized void pause() {
		mPlaying = false;
		if (mAudioTrack != null) {
			mAudioTrack.pause();
		}
	}

	public void release() {
		Thread feeder;
		synchronized (this) {
			mReleased = true;
			mPlaying = false;
			notifyAll();
			if (mAudioTrack != null) {
				mAudioTrack.stop();
			}
			feeder = mFeedThread;
		}
		// The join runs outside the lock because the feeder needs the monitor to leave wait(); a
		// feeder calling release skips it rather than wait on itself. The track is released after
		// at most 1 s of waiting.
		if (feeder != null && feeder != Thread.currentThread()) {
			try {
				feeder.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		synchronized (this) {
			if (mAudioTrack != null) {
				mAudioTrack.release();
				mAudioTrack = null;
			}
		}
	}

	private void feed(AudioTrack track, byte[] buffer) {
		while (!mReleased) {
			synchronized (this) {
				while (!mPlaying && !mReleased) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			if (mReleased) {
				break;
			}
			int len = mPlayer.getAudioData(buffer, buffer.length);
			// A length of 0 or less sleeps 10 ms instead of spinning; an interrupt ends the
			// thread.
			if (len > 0) {
				track.write(buffer, 0, len);
			} else {
				// native暂时没有数据
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}

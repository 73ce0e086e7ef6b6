/*
 * Plays a local audio file by decoding it on a background thread and streaming the PCM blocks into
 * an AudioTrack, while reporting buffering, position, errors and completion to a PlayerListener.
 * The decode thread and a Timer-driven ProgressTask post numbered messages through PlayHandler,
 * which runs the listener callbacks on the thread that called setListener. prepare starts a fresh
 * decode thread. pause and play flip a shared flag and interrupt the thread. stop and release end
 * its loop and wait for it. Messages go out only after setListener has run and only when prepare
 * was given notifiable as true.
 */
package app.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.liulishuo.block.media.MediaController;
import com.liulishuo.engzo.jni.FLACStreamDecoder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Timer;

public class AudioPlayer implements AudioPlayerApi {

	protected PlayerListener listener;

	private AudioTrack audioTrack;
	private FLACStreamDecoder decoder;
	private ProgressTask progressTask;
	private Timer timer;
	private PlayHandler handler;
	private DecodeThread decodeThread;

	private String url;
	private boolean notifiable = false;

	/**
	 * Keeps DecodeThread's loop running; clearing it ends the loop at its next check.
	 */
	public volatile boolean playing;
	/**
	 * While set, DecodeThread sleeps in ten-minute naps; an interrupt from play or pause makes it
	 * read the flag again.
	 */
	private volatile boolean paused;
	
	/**
	 * Seek target in milliseconds; -1 means none, and DecodeThread acts only on values above zero,
	 * then resets it to -1.
	 */
	private volatile long seekPosition = -1;
	private volatile long positionMs = 0;
	/**
	 * Derived once from the first decoded block; zero means not yet derived, and prepare resets
	 * it.
	 */
	private int durationEstimate = 0;
	/**
	 * Blocks written to the AudioTrack so far; ProgressTask counts ten ticks per block.
	 */
	private int blockCount = 0;
	private long timerPeriod = 25;
	
	/**
	 * Ticks counted by ProgressTask and sent as the position in message 5; it advances at most ten
	 * ticks past blockCount*10.
	 */
	private int syncOffset = 0;
	private boolean completed = false;

	@Override
	public void pause() {
		// Set before the interrupt, so the woken thread sees it and goes back to sleep instead of
		// decoding.
		paused = true;
		cancelTasks();
		try {
			if (decodeThread != null) {
				decodeThread.interrupt();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void play() {
		// A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped and
		// rebuilt before scheduling at a 25 ms period.
		cancelTasks();
		scheduleTasks();
		timerPeriod = 25;
		timer.schedule(progressTask, 0, timerPeriod);
		// Cleared before the interrupt, so the decode thread, woken from its pause sleep, resumes
		// reading.
		paused = false;
		try {
			if (decodeThread != null) {
				decodeThread.interrupt();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Paused is checked before completed, and completed before playing, so a finished track that
	 * was paused still reports Paused.
	 */
	public MediaController.PlayStatus getStatus() {
		if (paused) {
			return MediaController.PlayStatus.Paused;
		}
		if (completed) {
			return MediaController.PlayStatus.PlaybackCompleted;
		}
		if (playing) {
			return MediaController.PlayStatus.Started;
		}
		return MediaController.PlayStatus.Stopped;
	}

	@Override
	public void prepare(String url, boolean notifiable) {
		cancelTasks();
		try {
			// The old thread is told to stop, woken from any sleep and joined, so its teardown is
			// done before the shared fields are reset.
			if (decodeThread != null) {
				playing = false;
				decodeThread.interrupt();
				decodeThread.join();
				decodeThread = null;
			}
		} catch (Exception e) {
		}
		// State is reset before start, so the new thread begins with no seek, zero position and no
		// duration estimate.
		try {
			decodeThread = new DecodeThread();
			this.url = url;
			durationEstimate = 0;
			seekPosition = -1;
			positionMs = 0;
			this.notifiable = notifiable;
			playing = true;
			paused = false;
			decodeThread.start();
		} catch (Exception e) {
		}
	}

	@Override
	public void stop() {
		cancelTasks();
		playing = false;
		try {
			if (decodeThread != null) {
				// join blocks the caller until the decode thread has torn down, which includes its
				// 160 ms of sleeps and the completion message.
				decodeThread.interrupt();
				decodeThread.join();
			}
		} catch (Exception e) {
		} finally {
			decodeThread = null;
		}
	}

	@Override
	public void release() {
		stop();
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void setListener(PlayerListener listener) {
		this.listener = listener;
		if (handler != null) {
			handler = null;
		}
		// A Handler built with no Looper argument binds to the calling thread's Looper, so this
		// must run on a thread that has one; every listener callback then arrives there.
		handler = new PlayHandler(this);
	}

	private int toOutputChannels(int inputChannels) {
		switch (inputChannels) {
		case 1:
			return AudioFormat.CHANNEL_CONFIGURATION_MONO;
		case 2:
			return AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		default:
			throw new IllegalArgumentException(
					"Only supporting one or two channels!");
		}
	}

	private int toEncodingBits(int bits) {
		switch (bits) {
		case 8:
			return AudioFormat.ENCODING_PCM_8BIT;
		case 16:
			return AudioFormat.ENCODING_PCM_16BIT;
		default:
			throw new IllegalArgumentException(
					"Only supporting 8 or 16 bit samples!");
		}
	}

	private void sendMessage(int what, Object obj) {
		if (null != handler && notifiable) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	// a playback that failed gives its decoder back
	private void releaseDecoder() {
		try {
			if (decoder != null) {
				decoder.release();
			}
		} catch (Exception ex) {
		}
		decoder = null;
	}

	private void cancelTasks() {
		// Both are nulled so scheduleTasks builds fresh ones; a cancelled Timer takes no new
		// tasks.
		if (progressTask != null)
			synchronized(progressTask) {
			progressTask.cancel();
			progressTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void scheduleTasks() {
		if (progressTask==null) {
			progressTask = new ProgressTask();
		}
		if (timer==null) {
			timer = new Timer();
		}
	}
	
	class ProgressTask extends SchedulableTask {
		@Override
		public void run() {			
			if (completed) {
				return;
			}
			// Holds the tick count while it is more than ten ticks ahead of the decoded blocks,
			// waiting for decoding to catch up.
			if (syncOffset>blockCount*10+10) {
				return;
			}
			// Falling behind by more than 8 ticks advances two ticks and asks for a shorter
			// period, never below 15 ms. Example: blockCount 5 and syncOffset 40 give a gap of 10,
			// so syncOffset becomes 42 and a 25 ms period drops to 24.
			if (blockCount*10-syncOffset>8) {
				syncOffset+=2;
				sendMessage(1, Math.max(15, timerPeriod-1));
			}
			else {
				syncOffset++;
			}
			sendMessage(5, syncOffset);
		}		
	}	
	
	static class PlayHandler extends Handler {
		
		/**
		 * A weak reference does not keep the player reachable; if it is gone, the resulting
		 * exception is caught and logged.
		 */
		WeakReference<AudioPlayer> owner;
		
		PlayHandler(AudioPlayer player) {
			owner = new WeakReference<AudioPlayer>(player);
		}
		
		@Override
		public void handleMessage(Message msg) {
			try {
				AudioPlayer player = owner.get();
				// Codes: 0 restarts the progress timer at 25 ms, 1 sets its period from a Long, 2
				// reports buffering, 3 an error, 4 completion, 5 a position from an Integer.
				switch (msg.what) {
				case 0:
					player.cancelTasks();
					player.scheduleTasks();
					player.timerPeriod = 25;
					player.timer.schedule(player.progressTask, 0,
							player.timerPeriod);
					break;
				case 1:
					if (null != player.progressTask) {
						player.timerPeriod = (Long)msg.obj;
						player.progressTask.setPeriod(player.timerPeriod);
					}
					break;
				case 2:
					if (player.listener != null) {
						player.listener.onBufferingUpdate((Integer) msg.obj);
					}
					break;
				case 3:
					player.cancelTasks();
					if (player.listener != null) {
						player.listener.onError((Exception) msg.obj);
					}
					break;
				case 4:
					player.cancelTasks();
					if (player.listener != null) {
						player.listener.onCompletion();
					}
					break;
				case 5:
					if (player.listener != null) {
						player.listener.onPositionChanged((Integer) msg.obj);
					}
					break;
				}
			} catch (Exception e) {
				Log.e("PlayHandler", e.getMessage());
			}
		}
	}

	class DecodeThread extends Thread {
		@Override
		public void run() {
			int sampleRate = -1;
			int outputChannels = -1;
			int encoding = -1;
			try {
				// Any setup failure, including a missing file or a format other than one or two
				// channels at 8 or 16 bits, frees the decoder and sends error message 3.
				if (!new File(url).exists()) {
					throw new IOException("file not found");
				}
				decoder = new FLACStreamDecoder(url);
				sampleRate = decoder.sampleRate();
				outputChannels = toOutputChannels(decoder.channels());
				encoding = toEncodingBits(decoder.bitsPerSample());
			} catch (Exception e) {
				Log.e("Player", "Error: " + e);
				releaseDecoder();
				sendMessage(3, e);
				return;
			}
			int decoderBlockSize = decoder.minBufferSize();
			int sysBlockSize = AudioTrack.getMinBufferSize(sampleRate,
					outputChannels, encoding);
			// The larger of the two minimum sizes is used both as the AudioTrack buffer and as the
			// read size, so a block fits on both sides.
			int blockSize = Math.max(sysBlockSize, decoderBlockSize);
			syncOffset = 0;
			try {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						sampleRate, outputChannels, encoding, blockSize,
						AudioTrack.MODE_STREAM);
				audioTrack.play();
				ByteBuffer data = ByteBuffer.allocateDirect(blockSize);
				byte[] dataCopy = new byte[blockSize];
				int byteCount = 0;
				blockCount = 0;
				boolean quickLoading = false;
				long timeStamp = 0;
				completed = false;
				while (playing) {
					try {
						// The long sleep is a wait that interrupts from play, pause, prepare or
						// stop break; the exception is swallowed below and the flags are read
						// again.
						if (paused) {
							sleep(600000);
							continue;
						}
						long seekPos = seekPosition;
						if (seekPos > 0) {
							// Milliseconds become a sample index: 1500 ms at 44100 Hz seeks to
							// sample 66150.
							decoder.seekTo((int) (1.0f * seekPos / 1000 * sampleRate));
							seekPosition = -1;
						}
						byteCount = decoder.read(data, blockSize);
						if (byteCount <= 0) {
							break;
						}
						data.rewind();
						data.get(dataCopy, 0, byteCount);
						audioTrack.write(dataCopy, 0, byteCount);
						// Example: decoder position 88200 at 44100 Hz gives 2000 ms.
						positionMs = (long) (1000f * decoder.position() / sampleRate);
						// On the first block only, the estimate is derived from totalSamples,
						// bitsPerSample and positionMs. Below 300 it switches to quick loading: it
						// reports (estimate-1)*10+1 as buffering, so 50 gives 491, and starts the
						// progress timer. Otherwise it reports estimate-1 and sends blockCount as
						// each position.
						if (durationEstimate == 0) {
							durationEstimate = (int) (decoder.totalSamples()
									/ decoder.bitsPerSample() / positionMs);
							if (durationEstimate < 300) {
								quickLoading = true;
								sendMessage(2, Math.max(0, (durationEstimate - 1)*10+1));
								sendMessage(0, "");
							} else {
								sendMessage(2,
										Math.max(0, durationEstimate - 1));
							}
						}
						blockCount++;
						if (!quickLoading) {
							sendMessage(5, blockCount);
						}
						else {
							// In quick loading, the time between blocks 2 and 3, divided into ten
							// ticks and less 2, becomes the timer period: 230 ms gives 21 ms,
							// never below 1.
							if (blockCount==2) {
								timeStamp = System.currentTimeMillis();
							}
							else if (blockCount==3) {
								long delay = (System.currentTimeMillis()-timeStamp)/10;
								sendMessage(1, Math.max(1, delay-2));
							}
						}
					} catch (InterruptedException e) {
					}
				}
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
				decoder.release();
				decoder = null;
				// Reached both at end of file and when playing is cleared. completed is set before
				// the completion message, so ProgressTask stops and getStatus reports
				// PlaybackCompleted.
				sleep(120);
				completed = true;
				sleep(40);
				sendMessage(4, "");
			} catch (Exception e) {
				// Failures after setup free whichever of the AudioTrack and the decoder still
				// exist, then send error message 3.
				if (audioTrack != null) {
					audioTrack.release();
					audioTrack = null;
				}
				releaseDecoder();
				sendMessage(3, e);
			}
		}
	}
}

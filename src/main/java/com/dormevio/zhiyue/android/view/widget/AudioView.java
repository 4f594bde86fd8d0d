/*
 * Drives a voice player's buttons from MediaPlayers kept in a shared AudioPlayMap, keyed by file
 * id with extension. registePlayEvent sets the current playMeta and shows the state of the player
 * stored under that key. Taps on play, pause and continue start, pause or resume that player. When
 * no player is stored yet, load fetches and prepares one in the background. Before a player
 * starts, every other playing player in the map is paused and rewound. Async results compare
 * against playMeta, so a view rebound to another voice is not redrawn for the old one.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.File;

/**
 * The voice player of a comment or message: play, pause and continue buttons, a progress while
 * the voice loads, and its length. Subclasses (list rows) set the views, call
 * initDefaultAnimation, then registePlayEvent for the voice they show. One AudioPlayMap plays one
 * voice at a time.
 */
public class AudioView {
	public View root;
	public ImageView playButton;
	public ImageView pauseButton;
	public ImageView continueButton;
	public TextView audioSecond;
	public ProgressBar progressBar;
	/**
	 * The voice this view shows now. Each registePlayEvent replaces it, and it is null until the
	 * first call.
	 */
	public AudioPlayMeta playMeta;

	/**
	 * Null until initDefaultAnimation runs; showState skips the blink while it is null.
	 */
	private Animation playingAnimation;

	/**
	 * What to play: the voice file (id with extension) of the server, kept in the map under it.
	 */
	public static class AudioPlayMeta {
		final Context context;
		final AudioPlayMap audioPlayMap;
		final String serverId;
		final String fileIdWithExtension;
		final boolean prepareImmediately;

		public AudioPlayMeta(Context context, AudioPlayMap audioPlayMap, String serverId,
				String fileIdWithExtension, boolean prepareImmediately) {
			this.context = context;
			this.audioPlayMap = audioPlayMap;
			this.serverId = serverId;
			this.fileIdWithExtension = fileIdWithExtension;
			this.prepareImmediately = prepareImmediately;
		}

		String getKey() {
			return fileIdWithExtension;
		}

		MediaPlayer getPlayer() {
			return audioPlayMap.get(getKey());
		}
	}

	/**
	 * Wires the buttons, and a blink for the pause button while playing.
	 */
	public void initDefaultAnimation(Context context) {
		// Fades to 30% opacity and back, 600 ms each way, for as long as the voice plays.
		playingAnimation = new AlphaAnimation(1.0f, 0.3f);
		playingAnimation.setDuration(600);
		playingAnimation.setRepeatMode(Animation.REVERSE);
		playingAnimation.setRepeatCount(Animation.INFINITE);
		if (playButton != null) {
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					play();
				}
			});
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pause();
				}
			});
		}
		if (continueButton != null) {
			continueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resume();
				}
			});
		}
	}

	public void registePlayEvent(Context context, AudioPlayMap audioPlayMap, String serverId,
			String fileIdWithExtension, boolean prepareImmediately) {
		playMeta = new AudioPlayMeta(context, audioPlayMap, serverId, fileIdWithExtension, prepareImmediately);
		resetState();
		// Prepares the player in the background without starting it, so a later tap can play at
		// once.
		if (prepareImmediately) {
			load(false);
		}
	}

	public void setAudioLength(String length) {
		if (audioSecond != null) {
			audioSecond.setText(length);
		}
	}

	/**
	 * Shows the buttons for the voice's state: playing, paused, or not started.
	 */
	public void resetState() {
		MediaPlayer player = playMeta == null ? null : playMeta.getPlayer();
		// A stopped player whose position is past zero counts as paused. Completion rewinds to
		// zero, so a finished voice shows as not started.
		if (player != null && player.isPlaying()) {
			showState(State.PLAYING);
		} else if (player != null && player.getCurrentPosition() > 0) {
			showState(State.PAUSED);
		} else {
			showState(State.STOPPED);
		}
	}

	private enum State {
		STOPPED, LOADING, PLAYING, PAUSED
	}

	private void showState(State state) {
		// Each state makes exactly one of these four views visible; views that are null are
		// skipped.
		setVisible(playButton, state == State.STOPPED);
		setVisible(pauseButton, state == State.PLAYING);
		setVisible(continueButton, state == State.PAUSED);
		setVisible(progressBar, state == State.LOADING);
		if (pauseButton != null && playingAnimation != null) {
			if (state == State.PLAYING) {
				pauseButton.startAnimation(playingAnimation);
			} else {
				pauseButton.clearAnimation();
			}
		}
	}

	private static void setVisible(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void play() {
		if (playMeta == null) {
			return;
		}
		MediaPlayer player = playMeta.getPlayer();
		if (player != null) {
			stopOthers();
			// Play always restarts from the beginning, unlike continue.
			player.seekTo(0);
			player.start();
			showState(State.PLAYING);
		} else {
			load(true);
		}
	}

	private void pause() {
		MediaPlayer player = playMeta == null ? null : playMeta.getPlayer();
		if (player != null && player.isPlaying()) {
			player.pause();
		}
		// The state is read back from the player rather than forced to paused, so pausing before
		// any progress shows the play button.
		resetState();
	}

	private void resume() {
		MediaPlayer player = playMeta == null ? null : playMeta.getPlayer();
		// With no player yet, continue acts like play and loads the voice.
		if (player == null) {
			play();
			return;
		}
		stopOthers();
		player.start();
		showState(State.PLAYING);
	}

	/**
	 * Another voice of the same map stops when this one starts.
	 */
	private void stopOthers() {
		// Uses playMeta without a null check. It is reached only from play, resume and the load
		// callback, each of which has playMeta set.
		AudioPlayMap map = playMeta.audioPlayMap;
		for (String key : map.keySet()) {
			MediaPlayer other = map.get(key);
			if (!key.equals(playMeta.getKey()) && other != null && other.isPlaying()) {
				other.pause();
				other.seekTo(0);
			}
		}
	}

	/**
	 * Fetches the voice file, prepares a player for it in the map, and starts it if asked.
	 */
	private void load(final boolean start) {
		// Captured so the background work and the callback stay on the voice that was asked for,
		// even if the view is rebound meanwhile.
		final AudioPlayMeta meta = playMeta;
		showState(State.LOADING);
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				// Any fetch error becomes a null file and is reported below as a load failure.
				try {
					return ((ZhiyueApplication) meta.context.getApplicationContext()).getZhiyueModel().getAudio(
							meta.getKey());
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				MediaPlayer player = null;
				if (file != null) {
					try {
						player = new MediaPlayer();
						player.setDataSource(file.getAbsolutePath());
						// prepare blocks until the player is ready. If anything here throws, the
						// half-built player is released and the load counts as failed.
						player.prepare();
					} catch (Exception e) {
						if (player != null) {
							player.release();
						}
						player = null;
					}
				}
				if (player == null) {
					Notice.notice(meta.context, "语音加载失败");
					// The buttons change only if the view still shows the voice that failed.
					if (meta == playMeta) {
						showState(State.STOPPED);
					}
					return;
				}
				final MediaPlayer prepared = player;
				prepared.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Rewinding lets resetState see position zero and show the play button,
						// and makes the next start play from the top.
						mp.seekTo(0);
						if (playMeta != null && playMeta.getPlayer() == mp) {
							showState(State.STOPPED);
						}
					}
				});
				// Stored even when the view has moved on, so a view later bound to this key finds
				// the player already prepared.
				meta.audioPlayMap.put(meta.getKey(), prepared);
				if (meta != playMeta) {
					return;
				}
				if (start) {
					stopOthers();
					prepared.start();
					showState(State.PLAYING);
				} else {
					showState(State.STOPPED);
				}
			}
		}.execute();
	}
}

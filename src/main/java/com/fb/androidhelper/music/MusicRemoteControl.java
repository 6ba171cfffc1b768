/*
 * Tracks what a music player is doing and sends it transport commands. A broadcast receiver,
 * registered with the filter from buildIntentFilter, copies player broadcasts into the shared
 * artist, album, track, albumId and playing fields and reports each change to the PlayerListener.
 * pollTask rechecks AudioManager.isMusicActive when no broadcast has arrived in the last second.
 * sendMediaCommand turns a command number into a down/up media key pair and then schedules that
 * poll. getAlbumArt finds a cover bitmap by album id or album name and falls back to a placeholder
 * drawable.
 */
package com.fb.androidhelper.music;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;
import android.view.KeyEvent;

import com.fb.androidhelper.media.R;
import com.fb.androidhelper.miscellaneous.MiscManagerBase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

public class MusicRemoteControl {
	private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	/**
	 * Album ids are appended to this with ContentUris.withAppendedId, e.g. id 42 gives
	 * .../albumart/42.
	 */
	private static final Uri albumArtUri = Uri
			.parse("content://media/external/audio/albumart");

	/**
	 * Command numbers for sendMediaCommand, whose switch uses the same literal values 0, 1 and 2.
	 */
	public static int commandPrevious = 0;
	public static int commandPlayPause = 1;
	public static int commandNext = 2;

	public static String spotifyMetadataAction = "com.spotify.mobile.android.metadatachanged";
	public static String spotifyPlaybackStateAction = "com.spotify.mobile.android.playbackstatechanged";

	public static String maxmpzTrackChangedAction = "com.maxmpz.audioplayer.TRACK_CHANGED";
	public static String maxmpzStatusChangedAction = "com.maxmpz.audioplayer.STATUS_CHANGED";

	/**
	 * Used as a prefix: buildIntentFilter appends suffixes to it, and the receiver sends any
	 * action containing it to one branch.
	 */
	public static String sonyEricssonPackage = "com.sonyericsson.music";

	Context context;

	PlayerListener listener;
	/**
	 * Created in the constructor, so pollTask runs on the looper of the thread that built this
	 * object.
	 */
	private Handler handler;

	/**
	 * Each broadcast first stamps lastUpdateTime, which makes pollTask skip for a second, and then
	 * resets playing from isMusicActive. After that, extras can only raise playing to true, never
	 * lower it. Branches are tested in order by substring match on the action.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			lastUpdateTime = System.currentTimeMillis();
			AudioManager manager = (AudioManager) MusicRemoteControl.this.context
					.getSystemService(Context.AUDIO_SERVICE);
			playing = manager.isMusicActive();
			// Only track is refreshed here; artist, album and albumId keep what an earlier
			// broadcast stored.
			if (intent.getAction().contains(maxmpzTrackChangedAction)) {
				track = intent.getStringExtra("track");
				String title = artist + " - " + track;

				listener.onPlaybackChanged(playing, artist, album, albumId,
						title);
			} else if (intent.getAction().contains(maxmpzStatusChangedAction)) {
				// A missing status extra reads as 2, so such a broadcast updates lastUpdateTime
				// and playing but notifies nobody.
				int status = intent.getIntExtra("status", 2);
				if (status == 1) {
					if (!playing) {
						playing = !intent.getBooleanExtra("paused", true);
					}

					String title = artist + " - " + track;

					listener.onPlaybackChanged(playing, artist, album, albumId,
							title);
				}
			} else if (intent.getAction().contains(sonyEricssonPackage)) {
				// getStringExtra gives null for absent keys, so missing extras overwrite earlier
				// values with null, and a missing album id becomes 0.
				artist = intent.getStringExtra("ARTIST_NAME");
				album = intent.getStringExtra("ALBUM_NAME");
				track = intent.getStringExtra("TRACK_NAME");
				albumId = intent.getLongExtra("ALBUM_ID", 0);
				if (!playing) {
					// Any action in this group other than the paused one counts as playing, e.g.
					// ACTION_TRACK_STARTED.
					playing = !intent
							.getAction()
							.equals("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
				}

				String title = artist + " - " + track;

				listener.onPlaybackChanged(playing, artist, album, albumId,
						title);
			} else if (intent.getAction().contains(spotifyMetadataAction)
					|| intent.getAction().contains(spotifyPlaybackStateAction)) {


				// No metadata extras are read here, so the listener gets the artist, album and
				// track left by earlier broadcasts.
				if (!playing) {
					playing = !intent.getBooleanExtra("paused", true);
				}

				String title = artist + " - " + track;

				listener.onPlaybackChanged(playing, artist, album, albumId,
						title);

			} else {
				artist = intent.getStringExtra("artist");
				album = intent.getStringExtra("album");
				track = intent.getStringExtra("track");
				// Two extra names are tried for the play state, and either one being true makes
				// playing true.
				if (!playing) {
					playing = intent.getBooleanExtra("playstate", false);
				}

				if (!playing) {
					playing = intent.getBooleanExtra("isPlaying", false);
				}

				albumId = intent.getLongExtra("album_id", 0);
				// Here 0 means absent, so the second key name is tried only when the first is
				// missing or 0.
				if (albumId == 0) {
					albumId = intent.getLongExtra("albumId", 0);
				}

				String title = artist + " - " + track;

				listener.onPlaybackChanged(playing, artist, album, albumId,
						title);
			}

		}
	};

	Long albumId = 0l;
	boolean playing = false;
	String artist = "";
	String album = "";
	String track = "";

	/**
	 * Holds 0 until the first broadcast, which lets pollTask query immediately.
	 */
	long lastUpdateTime = 0;

	/**
	 * Runs once per schedulePoll, not repeatedly. It notifies only when the active state differs
	 * from playing, so a poll that confirms the current state is silent.
	 */
	private Runnable pollTask = new Runnable() {
		public void run() {
			long currentTime = System.currentTimeMillis();
			if (lastUpdateTime == 0
					|| (lastUpdateTime + 1000 < currentTime)) {

				AudioManager manager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				boolean newPlaying = manager.isMusicActive();
				if (newPlaying != playing) {
					playing = newPlaying;

					String title = artist + " - " + track;

					listener.onPlaybackChanged(playing, artist, album, albumId,
							title);
				}
			}
		}
	};

	/**
	 * The listener is called without a null check from both the receiver and pollTask, so it must
	 * be non-null.
	 */
	public MusicRemoteControl(Context context, PlayerListener listener) {
		this.context = context;
		this.listener = listener;
		handler = new Handler();
	}

	/**
	 * A first pass reads only the size, then the sample size doubles while both halved dimensions
	 * still exceed the target. For an 800x800 cover with w=h=100, width and height start at 400,
	 * become 200 (scale 2), then 100 (scale 4), and the loop stops since 100 is not above 100. The
	 * image decodes at 200x200 and is then scaled to 100x100. A missing file yields null.
	 */
	private static Bitmap decodeAlbumArt(Context context, long albumId, int w,
			int h, Uri albumArtUri) {
		ContentResolver res = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
		Bitmap bitmap = null;
		if (uri != null) {
			ParcelFileDescriptor fd = null;
			try {
				fd = res.openFileDescriptor(uri, "r");

				// get dimensions of bitmap
				decodeOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),
						null, decodeOptions);
				int width = decodeOptions.outWidth >> 1;
				int height = decodeOptions.outHeight >> 1;

				// determine how much to scale down the image
				int scaleDown = 1;
				while (width > w
						&& height > h) {
					width >>= 1;
					height >>= 1;
					scaleDown <<= 1;
				}

				decodeOptions.inSampleSize = scaleDown;
				decodeOptions.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),
						null, decodeOptions);

				// scale down to exact specified dimens
				if (bitmap != null
						&& (decodeOptions.outWidth != w || decodeOptions.outHeight != h)) {
					Bitmap tempBitmap = bitmap;
					bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
					// createScaledBitmap returns the source itself when no scaling is needed, and
					// recycling it then would free the result.
					if (tempBitmap != bitmap) {
						tempBitmap.recycle();
					}
				}
			} catch (FileNotFoundException e) {

			} finally {
				if (fd != null) {
					try {
						fd.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return bitmap;
	}

	/**
	 * Any failure, including no cover for that id, returns null so getAlbumArt can try the next
	 * source.
	 */
	private Bitmap getBitmapById(Long id) {
		Bitmap b = null;

		try {
			Uri uri = ContentUris.withAppendedId(albumArtUri, id);
			b = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * Selects tracks whose album column equals the name, sorted by title, and uses the album id of
	 * the first row. A null or empty name skips the query, and errors are logged and give null.
	 */
	private Bitmap loadAlbumArtFromQuery(String album, Uri mediaUri) {
		Bitmap bitmap = null;

		String[] projection = new String[] { Media.DATA, Media._ID,
				Media.TITLE, Media.DISPLAY_NAME, Media.MIME_TYPE,
				Media.ALBUM_ID };

		Cursor cursor = null;
		try {
			if (album != null && album.length() > 0) {
				String selection = Media.ALBUM + "=?";
				String[] args = new String[] { album };
				cursor = context.getContentResolver().query(mediaUri,
						projection, selection, args, Media.TITLE);

				if (cursor.moveToFirst()) {
					String albumId = cursor.getString(cursor
							.getColumnIndex(Media.ALBUM_ID));
					// Falls back to a column named albumId when the standard album id column holds
					// null.
					if (albumId == null) {
						albumId = cursor.getString(cursor
								.getColumnIndex("albumId"));
					}

					if (albumId != null) {
						Uri uri = ContentUris.withAppendedId(albumArtUri,
								Long.valueOf(albumId));

						bitmap = MediaStore.Images.Media.getBitmap(
								context.getContentResolver(), uri);
					}
				}
			}
		} catch (Exception e) {
			Log.d("DEBUG", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return bitmap;
	}

	private void dispatchMediaKey(KeyEvent keyEvent) {
		try {
			int api = Build.VERSION.SDK_INT;
			// From API 11 the key goes straight to the audio service through reflection. If any
			// reflective step fails, the exception is printed and the key is broadcast instead.
			if (api >= Build.VERSION_CODES.HONEYCOMB) {
				// hand the key event straight to the audio service via its hidden interface
				Class<?> clsServiceManager = Class
						.forName("android.os.ServiceManager");
				// checkService returns the binder registered as "audio", and asInterface wraps it
				// so dispatchMediaKeyEvent can be called on it.
				Method m1 = clsServiceManager.getDeclaredMethod("checkService",
						String.class);
				Object audioBinder = m1.invoke(null, "audio");
				Class<?> clsArg = Class.forName("android.media.IAudioService$Stub");
				Method m2 = clsArg.getDeclaredMethod("asInterface",
						IBinder.class);
				Object audioService = m2.invoke(null, audioBinder);

				Class<?> tmpClass = Class.forName("android.media.IAudioService");
				Method m3 = tmpClass.getDeclaredMethod("dispatchMediaKeyEvent",
						KeyEvent.class);
				m3.invoke(audioService, keyEvent);

			} else {

				Intent keyIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				synchronized (this) {
					keyIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
					// An ordered broadcast reaches receivers one at a time by priority, and any of
					// them may abort it.
					context.sendOrderedBroadcast(keyIntent, null);
				}
			}
		} catch (Exception e) {
			// Whatever the version, a failure ends in the same media-button broadcast.
			e.printStackTrace();
			Intent keyIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			keyIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
			context.sendOrderedBroadcast(keyIntent, null);
		}
	}

	/**
	 * Static so the filter can be built without an instance. IntentFilter matches actions exactly,
	 * so only actions listed here reach the receiver, whose substring tests then pick the branch.
	 */
	public static IntentFilter buildIntentFilter() {
		IntentFilter iF = new IntentFilter();
		iF.addAction(maxmpzTrackChangedAction);
		iF.addAction(maxmpzStatusChangedAction);

		iF.addAction("com.android.music.playstatechanged");
		iF.addAction("com.android.music.playbackcomplete");
		iF.addAction("com.android.music.metachanged");
		iF.addAction("com.htc.music.playstatechanged");
		iF.addAction("com.htc.music.playbackcomplete");
		iF.addAction("com.htc.music.metachanged");
		iF.addAction("com.miui.player.playstatechanged");
		iF.addAction("com.miui.player.playbackcomplete");
		iF.addAction("com.miui.player.metachanged");
		iF.addAction("com.real.IMP.playstatechanged");
		iF.addAction("com.real.IMP.playbackcomplete");
		iF.addAction("com.real.IMP.metachanged");

		iF.addAction(sonyEricssonPackage + ".playbackcontrol.ACTION_TRACK_STARTED");
		iF.addAction(sonyEricssonPackage + ".playbackcontrol.ACTION_PAUSED");
		iF.addAction(sonyEricssonPackage + ".TRACK_COMPLETED");
		iF.addAction(sonyEricssonPackage + ".metachanged");
		iF.addAction(sonyEricssonPackage + ".playbackcomplete");
		iF.addAction(sonyEricssonPackage + ".playstatechanged");

		iF.addAction("com.rdio.android.metachanged");
		iF.addAction("com.rdio.android.playstatechanged");

		iF.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged");
		iF.addAction("com.samsung.sec.android.MusicPlayer.playbackcomplete");
		iF.addAction("com.samsung.sec.android.MusicPlayer.metachanged");

		iF.addAction("com.sec.android.app.music.playstatechanged");
		iF.addAction("com.sec.android.app.music.playbackcomplete");
		iF.addAction("com.sec.android.app.music.metachanged");

		iF.addAction("com.nullsoft.winamp.playstatechanged");
		iF.addAction("com.amazon.mp3.playstatechanged");
		iF.addAction("com.rhapsody.playstatechanged");

		iF.addAction("fm.last.android.metachanged");
		iF.addAction("fm.last.android.playbackpaused");
		iF.addAction("fm.last.android.playbackcomplete");
		iF.addAction("com.adam.aslfms.notify.playstatechanged");
		iF.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");

		iF.addAction(spotifyMetadataAction);
		iF.addAction(spotifyPlaybackStateAction);

		iF.addAction("com.nullsoft.winamp.metachanged");
		iF.addAction("com.amazon.mp3.metachanged");
		iF.addAction("com.andrew.apollo.metachanged");
		iF.addAction("com.pandora.android.metachanged");
		iF.addAction("com.slacker.radio.metachanged");
		iF.addAction("de.stohelit.audiobookplayer.metachanged");
		iF.addAction("com.stitcher.app.metachanged");
		iF.addAction("au.com.shiftyjelly.pocketcasts.metachanged");
		iF.addAction("com.clearchannel.iheartradio.controller.metachanged");
		iF.addAction("com.ad60.songza.metachanged");
		iF.addAction("com.tbig.playerpro.metachanged");
		iF.addAction("com.tbig.playerprotrial.metachanged");
		iF.addAction("com.audible.application.metachanged");
		iF.addAction("com.underwood.now_playing.metachanged");
		iF.addAction("com.underwood.now_playing2.metachanged");
		iF.addAction("com.spotify.android.metachanged");

		iF.addAction("com.spotify.mobile.android.ui.widget.PLAY");
		iF.addAction("com.clearchannel.iheartradio.widget.IHRWidget");

		iF.addAction("com.android.music.asyncopencomplete");
		iF.addAction("com.android.music.musicservicecommand.pause");
		iF.addAction("musicPlayer.service.updateMediaInfo");
		iF.addAction("com.sec.android.app.music.queuechanged");
		iF.addAction("com.sec.android.app.music.playbackcomplete");
		iF.addAction("com.sec.android.app.music.asyncopencomplete");
		iF.addAction("com.sec.android.app.music.musicservicecommand.pause");

		return iF;
	}

	/**
	 * Sources are tried in order: the provider by album id, the media table by album name, a
	 * 100x100 decode by id, then the bundled empty drawable. An exception at any step also falls
	 * back to the empty drawable.
	 */
	public Bitmap getAlbumArt(String album, long albumId) {
		Bitmap b = null;

		try {
			Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

			if (b == null) {
				b = getBitmapById(albumId);
				if (b == null) {
					b = loadAlbumArtFromQuery(album, uri);
				}
			}

			if (b == null) {
				b = decodeAlbumArt(context, albumId, 100, 100, albumArtUri);
			}
			if (b == null) {
				b = MiscManagerBase.drawableToBitmap(context.getResources().getDrawable(R.drawable.empty));
			}
		} catch (Exception e) {
			b = MiscManagerBase.drawableToBitmap(context.getResources().getDrawable(R.drawable.empty));
		}
		return b;
	}

	/**
	 * Called from both the receiver and pollTask, with title always built as artist, " - ", then
	 * track.
	 */
	public static interface PlayerListener {
		public void onPlaybackChanged(boolean playing, String artist,
				String album, Long albumId, String title);
	}

	/**
	 * Broadcasts reach the receiver only after this call. Pair it with unregister, which throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	public void register() {
		context.registerReceiver(receiver, buildIntentFilter());
	}

	/**
	 * Each command is sent as ACTION_DOWN then ACTION_UP of one key code, like a button press.
	 * Other values send nothing but still schedule a poll.
	 */
	public void sendMediaCommand(int command) {
		switch (command) {
		case 0:
			dispatchMediaKey(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_MEDIA_PREVIOUS));
			dispatchMediaKey(new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_MEDIA_PREVIOUS));
			break;
		case 1:
			dispatchMediaKey(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
			dispatchMediaKey(new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
			break;
		case 2:
			dispatchMediaKey(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_MEDIA_NEXT));
			dispatchMediaKey(new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_MEDIA_NEXT));
			break;
		}

		// The poll half a second later catches a state change from players that send no broadcast.
		schedulePoll();
	}

	public void unregister() {
		context.unregisterReceiver(receiver);
	}

	public void schedulePoll() {
		// Removing the pending task first makes repeated calls within 500 ms collapse into one
		// poll, timed from the latest call.
		handler.removeCallbacks(pollTask);
		handler.postDelayed(pollTask, 500);
	}
}

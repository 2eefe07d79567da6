/*
 * Plays the eye-exercise voice tracks and works out where they can be played from. One MediaPlayer
 * held in mPlayer is shared by the play, pause, resume and release calls, and isPause records only
 * pauses made through pasuse. When the object is built with a progress bar and a time label, a
 * timer ticks every second and posts to handleProgress, which reads the player and updates both
 * views. getMp3List copies the "music" raw resources into Constant.MUSIC_PATH when the SD card is
 * mounted, naming each file after its nameArray entry, and otherwise lists the raw resources
 * directly.
 */
package com.bravanor.eyemaster.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.bravanor.eyemaster.R;
import com.bravanor.eyemaster.modle.Mp3Info;
import com.bravanor.eyemaster.view.views.RoundProgressBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MedioManager {
	private MediaPlayer mPlayer;
	private boolean isPause;
	/**
	 * Every instance creates a timer, but only the two-argument constructor schedules work on it;
	 * after relese cancels it, it cannot be scheduled again.
	 */
	private Timer mTimer = new Timer();
	private TextView tv_currTime;
	private RoundProgressBar skbProgress;

	public MedioManager(RoundProgressBar skbProgress, TextView tv_currTime) {
		this.skbProgress = skbProgress;
		this.tv_currTime = tv_currTime;
		// The first tick runs at once, then one runs every 1000 ms until relese.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	public MedioManager() {
	}

	/**
	 * Runs on the timer thread, so it only posts message 0 and leaves all view work to
	 * handleProgress; ticks are skipped while the user holds the bar or playback is paused.
	 */
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (mPlayer == null)
				return;
			if (mPlayer.isPlaying() && !skbProgress.isPressed() && !isPause) {
				handleProgress.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created without an explicit looper, so it binds to the thread that constructs this object,
	 * which must have a looper and, to touch the views, be the UI thread.
	 */
	Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			// relese 之后才处理到的进度消息不再读取播放器
			if (mPlayer == null)
				return;
			// The one-second lead shows the second the tick is heading into, clamped to the
			// duration; e.g. at 4000 ms of 60000 ms with a max of 100 the bar gets 100*5000/60000,
			// truncated to 8.
			int position = mPlayer.getCurrentPosition() + 1000;
			int duration = mPlayer.getDuration();
			if (position > duration) {
				position = duration;
			}
			tv_currTime.setText(Tools.getTime(position) + "/"
					+ Tools.getTime(duration));
			// A duration of zero skips the bar update so the division never divides by zero.
			if (duration > 0) {
				long pos = skbProgress.getMax() * position / duration;
				skbProgress.setProgress((int) pos);
			}
		};
	};

	public void playSound(String filePath,
			final OnCompletionListener onCompletionListener) {
		// Clears any pause left from the previous track so isStoped and resume start fresh.
		this.isPause = false;
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			// Returning false after the reset lets MediaPlayer go on to call the completion
			// listener.
			mPlayer.setOnErrorListener(new OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mPlayer.reset();
					return false;
				}
			});
		} else {
			mPlayer.reset();
		}
		// Failures here are only printed; the player is then left unstarted and the caller is not
		// told.
		try {
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnCompletionListener(onCompletionListener);
			mPlayer.setDataSource(filePath);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void playSound(Context context, int resid,
			final OnCompletionListener onCompletionListener) {
		this.isPause = false;
		// The new player is created and stored before the old one is released, so the timer and
		// error listener always reach the current player.
		MediaPlayer last = mPlayer;
		mPlayer = MediaPlayer.create(context, resid);
		if (last != null) {
			last.release();
		}
		mPlayer.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mPlayer.reset();
				return false;
			}
		});
		mPlayer.setOnCompletionListener(onCompletionListener);
		mPlayer.start();
	}

	public boolean isStarting() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public boolean isStoped() {
		// True only between pasuse and the next resume or playSound; a track that ends by itself
		// is not reported as stopped.
		return mPlayer != null && this.isPause;
	}

	public void pasuse() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			this.isPause = true;
		}
	}

	public void resume() {
		if (mPlayer != null && this.isPause) {
			mPlayer.start();
			this.isPause = false;
		}
	}

	/**
	 * After this the instance can still play through playSound, but progress ticking does not come
	 * back.
	 */
	public void relese() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	/**
	 * Display names of the six tracks, in play order; the digit before the extension of each raw
	 * name indexes this array.
	 */
	private static String[] nameArray = { "按揉攒竹穴", "按压睛明穴", "按揉四白穴",
		"按揉太阳穴", "按揉风池穴", "揉捏耳垂脚踝抓地" };

	public List<Mp3Info> getMp3List(Context context) {
		List<Mp3Info> mp3List = new ArrayList<Mp3Info>();
		int length = getRawLength(context);
		File file = new File(Constant.MUSIC_PATH);
		// 音乐目录建不起来时（list() 为 null）同无 SD 卡一样从 raw 读取
		if (ExistSdCard() && (file.isDirectory() || file.mkdirs())) {
			String[] names = file.list();
			// An empty folder, or one with fewer files than there are music resources, is always
			// refilled; a full folder is refilled only when Tools.companyArrayRetDiffer returns a
			// positive count against the raw names, and one holding extra files is wiped first.
			if(names.length > 0&&names.length >= length){
				String[] rawNames = getRawNames(context).toArray(new String[0]);	
				int num = Tools.companyArrayRetDiffer(names, rawNames);
				if(num > 0){
					if(names.length > length){
						MedioManager.delete(file);
						file.mkdirs();
					}
					getRawRes(context, Constant.MUSIC_PATH);
				}	
			}else{
				getRawRes(context, Constant.MUSIC_PATH);
			}
			
			names = file.list();
			// 按 nameArray 的顺序（即 voice_content 的顺序）排列
			Arrays.sort(names, (a, b) -> Arrays.asList(nameArray).indexOf(a) - Arrays.asList(nameArray).indexOf(b));
			for (String name : names) {
				Mp3Info info = new Mp3Info();
				info.setUrl(Constant.MUSIC_PATH + name);
				info.setFrom("SD");
				info.setName(name);
				mp3List.add(info);
			}

		} else {
			// Without storage, each entry carries a resource id instead of a URL, in the order
			// reflection returns the fields.
			Field[] fields = R.raw.class.getFields();
			for (Field field : fields) {
				if(field.getName().equals("allapps") || !field.getName().contains("music")){//去除干扰
					continue;
				}
				int resId = context.getResources().getIdentifier(
						field.getName(), "raw", context.getPackageName());
				Log.e("TAG", "id:" + resId);
				Mp3Info info = new Mp3Info();
				info.setName(MedioManager.getName(field.getName() + ".mp3"));
				info.setFrom("raw");
				info.setId(resId);
				mp3List.add(info);
			}
		}

		return mp3List;
	}

	// 取扩展名前的一位数字作为下标，返回对应的名称
	private static String getName(String name) {
		String digit = name.substring(name.lastIndexOf(".") - 1,
				name.lastIndexOf("."));

		int index = Tools.paserInt(digit);
		return nameArray[index];
	}
	public static void getRawRes(Context context, String folder) {
		Field[] fields = R.raw.class.getFields();
		for (Field field : fields) {
			BufferedOutputStream bos = null;
			BufferedInputStream bis = null;
			try {
				if (field.getName().equals("allapps")) {
					continue;
				}
				if (!field.getName().contains("music")) {// 去除干扰
					continue;
				}
				int resId = context.getResources().getIdentifier(
						field.getName(), "raw", context.getPackageName());

				// folder is joined straight to the name, so it must end with a separator; the
				// written file has no extension.
				String filePath = folder
						+ getName(field.getName() + ".mp3");
				Log.e("TAG", "filePath:" + filePath);
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				try {
					bos = new BufferedOutputStream(new FileOutputStream(file));
					bis = new BufferedInputStream(context.getResources()
							.openRawResource(resId));
					// The buffer is sized by available(), and the loop writes chunks until read
					// returns no more bytes.
					byte[] buff = new byte[bis.available()];
					int nContentSize;
					while ((nContentSize = bis.read(buff)) > 0) {
						bos.write(buff, 0, nContentSize);
					}
					bos.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (bis != null) {
						bis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Applies the same filter as getRawRes, so it counts the resources that getRawRes copies.
	 */
	public static int getRawLength(Context context) {
		int length = 0;
		Field[] fields = R.raw.class.getFields();
		for (Field field : fields) {
			try {
				if (field.getName().equals("allapps")) {
					continue;
				}
				if (!field.getName().contains("music")) {// 去除干扰
					continue;
				}
				length++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return length;
	}

	/**
	 * Children go first because File.delete only removes an empty directory; a path that is
	 * neither a file nor a directory is left alone.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	/**
	 * Unlike getRawLength, this keeps the non-music resources too, and it appends ".mp3" to each
	 * field name.
	 */
	public static List<String> getRawNames(Context context) {
		List<String> names = new ArrayList<String>();
		Field[] fields = R.raw.class.getFields();
		for (Field field : fields) {
			try {
				if (field.getName().equals("allapps")) {
					continue;
				}
				names.add(field.getName() + ".mp3");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return names;
	}

	public static boolean ExistSdCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}

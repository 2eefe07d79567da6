/*
 * Plays a sequence of eye-exercise audio tracks with a play/pause checkbox, previous and next
 * buttons, and a tappable list, while keeping the screen on. Text and backgrounds come from a raw
 * JSON resource read into data, and the audio comes from MedioManager's list in mp3Data; both are
 * read at lastPosition, so their orders must line up. The buttons, list taps and track completion
 * never start audio themselves: they set lastPosition and isChanged and then toggle the checkbox,
 * whose listener either resumes or starts the track at lastPosition. When the last track ends,
 * TestResultActivity is opened with type 3.
 */
package com.bravanor.eyemaster;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.adapter.Mp3ArrayAdapter;
import com.bravanor.eyemaster.jsonutils.JsonUtils;
import com.bravanor.eyemaster.modle.Mp3Info;
import com.bravanor.eyemaster.modle.WIKIMolde;
import com.bravanor.eyemaster.utils.MedioManager;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.view.views.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewVoiceActivity extends BaseActivity implements OnClickListener{

	private MedioManager medioManager;
	private RoundProgressBar progressBar;
	private TextView tv_currTime, tv_content;
	CheckBox controlCb;
	private ListView mListView;
	private RelativeLayout parent;
	/**
	 * Set to the current instance in onCreate.
	 */
	public static NewVoiceActivity mInstance;
	private List<Mp3Info> mp3Data = new ArrayList<Mp3Info>();
	/**
	 * -1 means no track chosen yet; the first play starts index 0.
	 */
	private int lastPosition = -1;
	/**
	 * 改变了歌曲
	 */
	private boolean isChanged;
	/**
	 * Indexed together with mp3Data by lastPosition; filled before initView, which reads its first
	 * entry.
	 */
	List<WIKIMolde.WIKI> data = new ArrayList<WIKIMolde.WIKI>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_voice_lay);
		mInstance = this;
		// Must run before initView, which calls data.get(0) for the first text and background.
		getData();
		initView();
		initList();
	}
	
	private List<WIKIMolde.WIKI> getData(){
		// The raw resource is looked up by name rather than by its generated id.
		String json = Tools.getJSON(this, Tools.getResId(this, "raw", "voice_content"));
		WIKIMolde model = JsonUtils.shareJsonUtils().parseJson2Obj(json, WIKIMolde.class);
		data.addAll(model.getData());
		return data;
	}

	private void initView() {
		initTopView();
		parent = (RelativeLayout) findViewById(R.id.id_music_parent);
		progressBar = (RoundProgressBar) findViewById(R.id.id_voice_seekBar);
		tv_currTime = (TextView) findViewById(R.id.id_voice_time);
		tv_content = (TextView) findViewById(R.id.id_voice_content);
		tv_content.setText(data.get(0).getContent());
		parent.setBackgroundResource(Tools.getResId(this, "drawable", data.get(0).getBgRes()));
		
		// The manager receives the progress bar and time text to display playback.
		medioManager = new MedioManager(progressBar, tv_currTime);

		mp3Data.addAll(medioManager.getMp3List(this));

		initCB();

		findViewById(R.id.id_btnNext).setOnClickListener(this);
		findViewById(R.id.id_btnPrevious).setOnClickListener(this);
		
		// Only changes appearance here: a checked toggle puts its text on the left with 25dp left
		// padding, an unchecked one on the right with 25dp right padding.
		OnCheckedChangeListener changeListener = new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					buttonView.setGravity(Gravity.LEFT|Gravity.CENTER);
					buttonView.setPadding(Tools.dip2px(NewVoiceActivity.this, 25), 0, 0, 0);
				}else{
					buttonView.setGravity(Gravity.RIGHT|Gravity.CENTER);
					buttonView.setPadding(0, 0, Tools.dip2px(NewVoiceActivity.this, 25), 0);
				}
			}
		};
		ToggleButton toggleRandom = (ToggleButton) findViewById(R.id.id_toggle_random);
		ToggleButton toggleLoop = (ToggleButton) findViewById(R.id.id_toggle_loop);
		toggleRandom.setOnCheckedChangeListener(changeListener);
		toggleLoop.setOnCheckedChangeListener(changeListener);
	}

	private void initCB() {
		controlCb = (CheckBox) findViewById(R.id.id_btnPlay);
		controlCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Resumes only when the track is unchanged and the manager reports it stopped;
					// otherwise the track at lastPosition starts from the beginning.
					if (!isChanged && medioManager.isStoped()) {
						medioManager.resume();
					} else {
						if (lastPosition == -1)
							lastPosition = 0;
						Mp3Info info = mp3Data.get(lastPosition);
						// Tracks marked "SD" are played from their path, all others from a
						// resource id through this activity.
						if (info.getFrom().equals("SD"))
							medioManager.playSound(info.getUrl(),
									onCompletionListener);
						else
							medioManager.playSound(NewVoiceActivity.this,
									info.getId(), onCompletionListener);
						tv_content.setText(data.get(lastPosition).getContent());
						parent.setBackgroundResource(Tools.getResId(NewVoiceActivity.this, "drawable", data.get(lastPosition).getBgRes()));
						// Scrolls the list to the playing track.
						mListView.setSelection(lastPosition);
						// Cleared so that unchecking and rechecking the same track resumes it
						// instead of restarting it.
						isChanged = false;
					}
				} else {
					// Unchecking pauses, which is also the first half of every track switch.
					medioManager.pasuse();
				}
			}
		});
	}

	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.eye_exercises));
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		medioManager.relese();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_btnPrevious:
			// Unchecking first makes the following setChecked(true) a real state change, since the
			// listener only fires on a change. At index 0 the index stays 0 and track 0 restarts
			// from the beginning.
			controlCb.setChecked(false);
			if (lastPosition > 0)
				lastPosition--;
			isChanged = true;
			controlCb.setChecked(true);
			break;
		case R.id.id_btnNext:
			controlCb.setChecked(false);
			// At the last index the index stays put, so the last track restarts.
			if (lastPosition < mp3Data.size() - 1)
				lastPosition++;
			isChanged = true;
			controlCb.setChecked(true);
			break;
		case R.id.top_left_iv:
			medioManager.relese();
			finish();
			break;
		}

	}

	private void initList() {
		mListView = (ListView) findViewById(R.id.id_music_list);
		mListView.setAdapter(new Mp3ArrayAdapter(this,data));
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the current track never restarts it; it only rechecks the box when the
				// manager reports it stopped.
				if (lastPosition != -1 && lastPosition == position) {

					isChanged = false;
					if (medioManager.isStoped()) {
						controlCb.setChecked(true);
					}
				} else {
					isChanged = true;
					lastPosition = position;
					// Unchecks first so that setChecked(true) fires the listener even when
					// playback is already on. Tapping row 2 while track 0 plays sets index 2,
					// pauses, then starts track 2.
					if (controlCb.isChecked())
						controlCb.setChecked(false);
					controlCb.setChecked(true);
				}
			}

		});
	}

	/**
	 * Advances to the next track after each one ends; after the last one it opens the result
	 * screen with request code 2 instead of looping.
	 */
	final OnCompletionListener onCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			controlCb.setChecked(false);
			if (lastPosition < mp3Data.size() - 1) {
				lastPosition++;
				isChanged = true;
				controlCb.setChecked(true);
			} else {
				Intent intent = new Intent(NewVoiceActivity.this, TestResultActivity.class);
				intent.putExtra("type", 3);
				startActivityForResult(intent, 2);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The checkbox is left as it is; onResume reads it to decide whether to resume.
		medioManager.pasuse();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also runs right after onCreate, before any track has been chosen. A track the user
		// paused with the play button stays paused.
		if (controlCb.isChecked())
			medioManager.resume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
}

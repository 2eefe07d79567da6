/*
 * Lists videos that can be downloaded and played. It starts with finished downloads that the
 * download manager has records of and whose files still exist in Constant.VIDEO_PATH. It then adds
 * entries fetched from the server that are not already present. mList is shared by the adapter,
 * the click handler and the broadcast receiver, which all address entries by list position. Taps
 * go to DownloadService to start, pause or resume downloads, keyed by the video URL.
 * DownloadService's progress comes back as local broadcasts, which update mList and any visible
 * row. The loading and failure views switch according to whether the network request works and
 * whether anything local was found.
 */
package com.bravanor.eyemaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.DownloadManager;
import com.bravanor.eyemaster.adapter.ListViewAdapter;
import com.bravanor.eyemaster.downvideo.FileUtils;
import com.bravanor.eyemaster.downvideo.Utils;
import com.bravanor.eyemaster.jsonutils.JsonUtils;
import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.listener.OnItemClickListener;
import com.bravanor.eyemaster.modle.VideoModle;
import com.bravanor.eyemaster.service.DownloadService;
import com.bravanor.eyemaster.utils.Constant;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoDownloadActiviity extends BaseActivity implements View.OnClickListener, OnItemClickListener<VideoModle.Video> {
	private ListView listView;

	private ListViewAdapter mAdapter;

	private DownloadReceiver mReceiver;

	/**
	 * Created in onCreate before getNetData runs, because getNetData builds file paths from it.
	 */
	private File mDownloadDir;

	/**
	 * The adapter and DownloadReceiver both read this list; rebuilding it in getNetData changes
	 * which entry a given broadcast position refers to.
	 */
	List<VideoModle.Video> mList = new ArrayList<VideoModle.Video>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videos);
		initView();
		mDownloadDir = new File(Constant.VIDEO_PATH);
		if (!mDownloadDir.exists()) {
			mDownloadDir.mkdirs();
		}
		getNetData();
	}

	/**
	 * 获取下载列表数据
	 */
	private void intiData() {
		for (VideoModle.Video info : mList) {
			// Progress is looked up by the video URL (getAllVideo). Any unfinished entry with a stored
			// record gets status 4, so a click goes to download() and resumes it; a finished local
			// file keeps status 6 and plays.
			DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadProgress(info.getAllVideo());
			// Only the status is forced; progress and the size text come from the stored record,
			// e.g. 30 MB of 120 MB finished shows that ratio through Utils.getDownloadPerSize.
			if (downloadInfo != null && info.getStatus() != VideoModle.Video.STATUS_COMPLETE) {
				info.setProgress(downloadInfo.getProgress());
				info.setDownloadPerSize(Utils.getDownloadPerSize(downloadInfo.getFinished(), downloadInfo.getLength()));
				info.setStatus(VideoModle.Video.STATUS_PAUSED);
			}
		}
		// Called after each network load so the adapter sees both local and merged server entries.
		mAdapter.setData(mList);
		mAdapter.notifyDataSetChanged();
	}
	

	private View loadFailView;// 加载失败
	private View loadView;// 加载中...
	/**
	 * 加载数据
	 */
	private void intiLoadView() {
		loadFailView = findViewById(R.id.loadFailView);
		loadView = findViewById(R.id.loadingView);
		loadFailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the failure view runs the whole load again, including the local file
				// scan.
				getNetData();
			}
		});
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		initTopView();
		intiLoadView();
		listView = (ListView) findViewById(R.id.id_money_list);
		mAdapter = new ListViewAdapter();
		mAdapter.setData(mList);
		mAdapter.setOnItemClickListener(this);
		listView.setAdapter(mAdapter);
		setEmptyView();
	}
	/**
	 * 初始化头部部分
	 */
	private void initTopView(){
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.video));
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
	}
	
	/**
	 *  从网络端获取数据
	 */
	private void getNetData() {
		// The list is cleared first so a retry from the failure view does not add the local files
		// twice.
		doLoad();
		mList.clear();
		List<DownloadInfo> downloadInfos = DownloadManager.getInstance().getDownloadFile();
		if (downloadInfos!=null && downloadInfos.size()>0) {
			for (DownloadInfo downloadInfo : downloadInfos) {
				String filePath = mDownloadDir.getAbsolutePath()+"/"+downloadInfo.getName();
				File file = new File(filePath);
				// A download record whose file was deleted is skipped, so only files still on disk
				// are listed as complete.
				if (file.exists()) {
					VideoModle.Video v = new VideoModle.Video();
					v.setAllVideo(downloadInfo.getUri());
					v.setImage(downloadInfo.getImg());
					// The title is the file name up to its last '.'. A name with no '.' makes
					// lastIndexOf return -1, and substring then throws
					// StringIndexOutOfBoundsException.
					v.setTitle(downloadInfo.getName().substring(0, downloadInfo.getName().lastIndexOf(".")));
					v.setProgress(100);
					double sizeMb = FileUtils.getFileOrFilesSize(file, 3);
					// The same size is used for both sides, e.g. 12.5 gives "12.5M/12.5M", so the
					// row reads as fully downloaded.
					v.setDownloadPerSize(sizeMb+"M/"+sizeMb+"M");
					v.setStatus(VideoModle.Video.STATUS_COMPLETE);
					mList.add(v);
				}
			}
		}
		// Offline, no request is made and doFail decides what to show from the local entries
		// alone.
		if (Tools.isNetWorkConnected(this)) {
			getData();
		} else {
			doFail();
		}
	}
	
	private void doLoad() {
		loadView.setVisibility(View.VISIBLE);
		loadFailView.setVisibility(View.GONE);
	}
	private void doSuccess() {
		loadView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);
	}
	private void doFail() {
		// With local files found, a failed or skipped request still shows them as a success. Only
		// an empty list shows the failure view.
		if (mList.size()>0) {
			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
			doSuccess();
		}else {
			loadView.setVisibility(View.GONE);
			loadFailView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 获取网络数据
	 */
	private void getData() {
		RequestParams params=new RequestParams();
		// The request asks for type "1" videos; the response is parsed into VideoModle.
		params.put("type", "1");
		HttpUrlUtils.doGetVodio(this, "getVideo", params,new HttpReqListener(){
			@Override
			public void onSucces(Object tag, String json) {
				VideoModle modle=JsonUtils.shareJsonUtils().parseJson2Obj(json, VideoModle.class);
				if(modle==null){
					doFail();
					return;
				}else{
					// An empty server list is not a failure: intiData and doSuccess still run and
					// show whatever local entries exist.
					if(modle.getData()!=null && modle.getData().size()>0){
						addVideo(modle.getData());
					}
					intiData();
					doSuccess();
				}
			}

			@Override
			public void onFail(Object tag, String json) {
				doFail();
			}
			
		});
	}

	/**
	 * 添加数据
	 */
	private void addVideo(List<VideoModle.Video> netVideo) {
		// Server entries already in the list, judged by Video.equals through contains, are not
		// added again, so a video finished on disk keeps its local complete entry.
		if (mList.size()<=0) {
			mList.addAll(netVideo);
		}else {
			for (VideoModle.Video video : netVideo) {
				if (!mList.contains(video)) {
					mList.add(video);
				}
			}
		}
	}


	/**
	 * 设置空的
	 */
	private void setEmptyView() {
		// Shown by the ListView whenever the adapter is empty, with the text "没有数据". It is added
		// next to the list in the same parent.
		View view = getLayoutInflater().inflate(R.layout.load_fail, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		view.setLayoutParams(params);
		((TextView) view.findViewById(R.id.loadFail)).setText("没有数据");
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		((ViewGroup) listView.getParent()).addView(view);
		listView.setEmptyView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_iv:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The receiver only exists between onResume and onPause. Status broadcasts sent while
		// paused are not applied to mList.
		unRegister();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		register();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	/**
	 * 下载操作
	 * @param position
	 * @param tag
	 */
	private void download(int position, String tag, VideoModle.Video video) {
		// The position goes with the request and comes back in each broadcast as "extra_position",
		// which is how DownloadReceiver finds the entry to update.
		DownloadService.intentDownload(this, position, tag,video);
	}

	/**
	 * 暂停操作
	 * @param tag
	 */
	private void pause(String tag) {
		// The tag is the video URL, the same key used by download and by getDownloadProgress.
		DownloadService.intentPause(this, tag);
	}

	private void pauseAll() {
		DownloadService.intentPauseAll(this);
	}

	/**
	 * 注册一个接受消息的接口
	 */
	private void register() {
		// A new receiver is made on every resume; unRegister removes the one from the last resume.
		mReceiver = new DownloadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.aspsine.multithreaddownload.demo:action_download_broad_cast");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
	}
	/**
	 * 取消接收消息一个接口
	 */
	private void unRegister() {
		// Guards the case where no receiver has been created yet.
		if (null != mReceiver) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		}
	}

	/**
	 * True when position is inside the rows currently laid out, e.g. first 3, last 8 and position
	 * 5 gives true.
	 */
	private boolean isCurrentListViewItemVisible(int position) {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		return first <= position && position <= last;
	}

	/**
	 * Turns a list position into a child index of the ListView, e.g. position 5 with first visible
	 * 3 reads child 2. Callers check isCurrentListViewItemVisible first, because an off-screen
	 * position has no child view.
	 */
	private ListViewAdapter.ViewHolder getViewHolder(int position) {
		int childPosition = position - listView.getFirstVisiblePosition();
		View view = listView.getChildAt(childPosition);
		return (ListViewAdapter.ViewHolder) view.getTag();
	}

	@Override
	public void onItemClick(View v, int position, VideoModle.Video video) {
		// Downloading or connecting entries pause, complete ones play, installed ones are ignored,
		// and every other status (paused, error or new) starts or resumes the download.
		if (video.getStatus() == VideoModle.Video.STATUS_DOWNLOADING || video.getStatus() == VideoModle.Video.STATUS_CONNECTING) {
			pause(video.getAllVideo());
		} else if (video.getStatus() == VideoModle.Video.STATUS_COMPLETE){
			// The file name is the title plus ".mp4", matching the title cut at the last '.' in
			// getNetData.
			File mp4 = new File(mDownloadDir,video.getTitle()+".mp4");
			if (mp4.isFile()&&mp4.exists()) {
				Tools.openAudio(this, mp4);
			}
		}else if(video.getStatus() == VideoModle.Video.STATUS_INSTALLED){
			return;
		}else {
			download(position, video.getAllVideo(), video);
		}
	}

	/**
	 * 这个类就相当于打开一个广播接收器，第几项正在下载，下载的号码，下载的大小，下载的内容
	 *
	 */
	class DownloadReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (null != action && action.equals("com.aspsine.multithreaddownload.demo:action_download_broad_cast")) {
				int position = intent.getIntExtra("extra_position", -1);
				VideoModle.Video tmpInfo = (VideoModle.Video) intent.getSerializableExtra("extra_app_info");
				// Broadcasts with no video, no position, or a position past the list are dropped.
				if (null != tmpInfo && position != -1 && mList != null && mList.size() > 0 ) {
					if (position < mList.size()) {
						VideoModle.Video video = mList.get(position);
						// Only mList and the visible row are updated here; statuses -1 and connect
						// error change nothing.
						switch (tmpInfo.getStatus()) {
						case -1:
							break;
						case VideoModle.Video.STATUS_CONNECTING: // waiting	
							video.setStatus(VideoModle.Video.STATUS_CONNECTING);
							if (isCurrentListViewItemVisible(position)) {// 判断当前的listitem是否可见
								ListViewAdapter.ViewHolder holder = getViewHolder(position);
								holder.tvStatus.setText(video.getStatusText());
								holder.btnDownload.setChecked(true);
							}
							break;
						case VideoModle.Video.STATUS_CONNECT_ERROR:			
							break;
						case VideoModle.Video.STATUS_DOWNLOADING:// start 
							video.setStatus(VideoModle.Video.STATUS_DOWNLOADING);
							video.setProgress(tmpInfo.getProgress());
							video.setDownloadPerSize(tmpInfo.getDownloadPerSize());
							// Update UI
							if (isCurrentListViewItemVisible(position)) {
								ListViewAdapter.ViewHolder holder = getViewHolder(position);
								holder.tvDownloadPerSize.setText(video.getDownloadPerSize());
								holder.progressBar.setProgress(video.getProgress());
								holder.tvStatus.setText(video.getStatusText());
								holder.btnDownload.setChecked(true);
							}
							break;
						case VideoModle.Video.STATUS_PAUSED: // stop		
							video.setStatus(VideoModle.Video.STATUS_PAUSED);
							if (isCurrentListViewItemVisible(position)) {
								ListViewAdapter.ViewHolder holder = getViewHolder(position);
								holder.tvStatus.setText(video.getStatusText());
								holder.btnDownload.setChecked(false);
							}
							break;
						case VideoModle.Video.STATUS_DOWNLOAD_ERROR: // error		
							video.setStatus(VideoModle.Video.STATUS_DOWNLOAD_ERROR);
							video.setDownloadPerSize("");
							if (isCurrentListViewItemVisible(position)) {
								ListViewAdapter.ViewHolder holder = getViewHolder(position);
								holder.tvStatus.setText(video.getStatusText());
								holder.tvDownloadPerSize.setText("");
								holder.btnDownload.setChecked(false);
							}
							break;
						case VideoModle.Video.STATUS_COMPLETE: // finish
							video.setStatus(VideoModle.Video.STATUS_COMPLETE);
							video.setProgress(tmpInfo.getProgress());
							video.setDownloadPerSize(tmpInfo.getDownloadPerSize());
							// Update UI
							if (isCurrentListViewItemVisible(position)) {
								ListViewAdapter.ViewHolder holder = getViewHolder(position);
								holder.tvStatus.setText(video.getStatusText());
								holder.tvDownloadPerSize.setText(video.getDownloadPerSize());
								holder.progressBar.setProgress(video.getProgress());
								holder.btnDownload.setVisibility(View.GONE);
							}
							// Play
							File mp4 = new File(mDownloadDir, video.getTitle()+".mp4");
							if (mp4.isFile()&&mp4.exists()) {
								Tools.openAudio(VideoDownloadActiviity.this, mp4);
							}
							break;
						default:
							break;
						}
					} 
				}
			}
		}
	}



}

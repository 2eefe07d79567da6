/*
 * Backs a list of video download rows: setData copies videos into the adapter's own list, and
 * getView binds title, size text, status, progress and thumbnail into a recycled row held by a
 * ViewHolder. The download check box is hidden for completed videos. A tap on that box or on the
 * row itself goes to one OnItemClickListener with the row's position and video. The listener can
 * tell the two taps apart by the view it receives.
 */
package com.bravanor.eyemaster.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravanor.eyemaster.EyeApplication;
import com.bravanor.eyemaster.R;
import com.bravanor.eyemaster.listener.OnItemClickListener;
import com.bravanor.eyemaster.modle.VideoModle;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends BaseAdapter{

    private OnItemClickListener<VideoModle.Video> mListener;

    /**
     * Owned by the adapter; setData copies the entries in, so later changes to the caller's list
     * do not show up here.
     */
    private List<VideoModle.Video> mVideos = new ArrayList<VideoModle.Video>();

    /**
     * Replaces the contents but does not call notifyDataSetChanged, so callers must call it to
     * redraw; a null list throws at addAll.
     */
    public void setData(List<VideoModle.Video> videos) {
        mVideos.clear();
        mVideos.addAll(videos);
    }

    public void setOnItemClickListener(OnItemClickListener<VideoModle.Video> listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mVideos.size();
    }

    @Override
    public VideoModle.Video getItem(int position) {
        return mVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Inflates and builds a holder only for new rows; recycled rows reuse the holder stored in
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final VideoModle.Video video = mVideos.get(position);
        holder.tvName.setText(video.getTitle());
        holder.tvDownloadPerSize.setText(video.getDownloadPerSize());
        holder.tvStatus.setText(video.getStatusText());
        holder.progressBar.setProgress(video.getProgress());
        EyeApplication.imageLoader.displayImage(video.getImage(), holder.ivIcon, EyeApplication.options, null);
        // Both branches are needed because a recycled row may still have the visibility set for
        // another video.
        if (video.getStatus() == VideoModle.Video.STATUS_COMPLETE) {
            holder.btnDownload.setVisibility(View.GONE);
        } else {
            holder.btnDownload.setVisibility(View.VISIBLE);
        }
        // Listeners are rebound on every call so a recycled row reports its current position and
        // video, not the ones it last showed.
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v,position,video);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, position, video);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    public static final class ViewHolder {
        public ImageView ivIcon;
        public TextView tvName;
        public TextView tvDownloadPerSize;
        public CheckBox btnDownload;
        public ProgressBar progressBar;
        public TextView tvStatus;

        public ViewHolder(View itemView) {
            ivIcon = (ImageView) itemView.findViewById(R.id.id_video_iv);
            tvName = (TextView) itemView.findViewById(R.id.id_video_nameTv);
            tvDownloadPerSize = (TextView) itemView.findViewById(R.id.id_video_pre);
            btnDownload = (CheckBox) itemView.findViewById(R.id.id_video_cb);
            progressBar = (ProgressBar) itemView.findViewById(R.id.id_video_pg);
            tvStatus = (TextView) itemView.findViewById(R.id.id_video_state);
        }
    }
}

/*
 * Shows a list of videos with thumbnail, name and duration, and passes taps on to a listener set
 * through setOnVideoClickListener. Thumbnails load through Picasso without the memory cache. A
 * video with no stored duration is looked up through the Brightcove Catalog by its url value as
 * the video id; the answer is formatted, saved back into the MedicineVideo so later binds skip the
 * lookup, and written into the row.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.MedicineVideo;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final List<MedicineVideo> videos;
    /**
     * Has to be set before any row is tapped, since the click handler calls it without a null
     * check.
     */
    private OnVideoClickListener itemClickListener;

    public VideoListAdapter(List<MedicineVideo> videos, Context context) {
        this.videos = videos;
    }

    public interface OnVideoClickListener {
        void onItemClick(View view, int position);
    }
    
    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        VideoViewHolder videoHolder = ((VideoViewHolder) holder);
        loadDuration(videoHolder,position);
        videoHolder.nameText.setText(videos.get(position).getVideoName());
        loadThumbnail(videoHolder.backgroundImage, videos.get(position).getThumbnailImages());
    }

    private void loadThumbnail(final ImageView thumbNailView, String thumbnailUrl) {

        if (TextUtils.isEmpty(thumbnailUrl)) {
            // An empty or null url is swapped for a non-empty string so the Picasso request still
            // runs and falls back to the error colour.
            thumbnailUrl = "empty";
        }
        Picasso.get().load(thumbnailUrl).fit()
                .placeholder(R.color.scrim_bg)
                .error(R.color.scrim_bg)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(thumbNailView);

    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {

        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_view, parent, false);
        final VideoViewHolder holder = new VideoViewHolder(view);

        // Attached once per created view; the position is read at click time through
        // getAdapterPosition, so it names the row currently shown.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoListAdapter.this.itemClickListener.onItemClick(view,holder.getAdapterPosition());
            }
        });

        return holder;
    }
    private void loadDuration(final VideoViewHolder holder, final int position) {
        String duration = videos.get(position).getVideoDuration();

        // Without a stored duration the row's video view emitter gets the three player events,
        // then the catalog request is made; the row keeps its old duration text until the answer
        // arrives.
        if (TextUtils.isEmpty(duration)) {
            EventEmitter eventEmitter = holder.videoView.getEventEmitter();
            holder.videoView.getEventEmitter().emit("enterFullScreen");
            holder.videoView.getEventEmitter().emit("hideSeekControls");
            holder.videoView.getEventEmitter().emit("hidePlayerOptions");
            new Catalog(eventEmitter, "YOUR_ACCOUNT_ID", "YOUR_POLICY_KEY").findVideoByID(videos.get(position).getUrl(), new VideoListener() {
                @Override
                public void onVideo(Video video) {
                    // The catalog duration is formatted through DateTimeUtils and cached in the
                    // list entry, so a later bind of this position takes the else branch.
                    String duration = DateTimeUtils.formatDate(video.getDuration(), 110);
                    videos.get(position).setVideoDuration(duration);
                    // A holder rebound to another row meanwhile keeps that row's duration.
                    if (holder.getAdapterPosition() == position) holder.durationText.setText(duration);
                }
            });
        } else {
            // A stored duration is shown directly with no request.
            holder.durationText.setText(videos.get(position).getVideoDuration());
        }
    }
    private class VideoViewHolder extends RecyclerView.ViewHolder {

        final TextView nameText;
        final TextView durationText;
        final ImageView backgroundImage;
        final BrightcoveVideoView videoView;

        VideoViewHolder(View view) {

            super(view);
            // The Brightcove view is kept on the holder so loadDuration can reach its event
            // emitter.
            videoView = view.findViewById(R.id.brightcove_video_view);
            nameText = view.findViewById(R.id.txt_video_name);
            durationText = view.findViewById(R.id.txt_video_time);
            backgroundImage = view.findViewById(R.id.video_view_bg);
        }
    }
}

/*
 * Shows videos as paginated grid cells sized so that three fit across the screen width. Each cell
 * loads a resized cover through Picasso. Tapping the bookmark button toggles the bookmark locally
 * and posts a BookmarkEvent; any other tap opens VideoInfoActivity with the video. Paging, the
 * loading row and saved state all come from PaginatedAdapter; this class builds and binds item
 * holders and tints the loading row.
 */
package ir.bravito.sanseakhar.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import ir.bravito.sanseakhar.api.UserSession;
import ir.bravito.sanseakhar.activity.VideoInfoActivity;
import ir.bravito.sanseakhar.model.BookmarkEvent;
import ir.bravito.sanseakhar.model.Video;
import ir.bravito.sanseakhar.namayesh.R;
import ir.bravito.sanseakhar.util.PersianNumberUtils;
import ir.bravito.sanseakhar.view.SimpleLoadingView;

public class VideoGridAdapter extends PaginatedAdapter {
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.btnBookmark)
        ImageButton btnBookmark;

        Video video;
        int cellWidth;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(this);
            btnBookmark.setOnClickListener(this);

            Resources res = itemView.getResources();
            int m = UserSession.dp(8);
            // Cell width is a third of the screen width after subtracting m: with a screen 1080px
            // wide and m of 24, (1080 - 24) / 3 = 352.
            cellWidth = (res.getDisplayMetrics().widthPixels - m) / 3;

            // resize cell
            ViewGroup.LayoutParams l = itemView.getLayoutParams();
            l.width = cellWidth;
            itemView.setLayoutParams(l);

            // resize cover
            cellWidth -= m;
            // The cover keeps a 10:13 width-to-height ratio. Dividing first truncates: a width of
            // 328 gives 32 * 13 = 416 rather than 426.
            int coverHeight = cellWidth / 10 * 13;
            l = cover.getLayoutParams();
            l.width = cellWidth;
            l.height = coverHeight;
            cover.setLayoutParams(l);
        }

        public void bind(Video video) {
            this.video = video;
            name.setText(video.name);
            updateBookmarkIcon();

            // The image URL asks for dp(100) by dp(130), the same 10:13 ratio, whatever size the
            // cell was given in the constructor.
            int coverWidth = UserSession.dp(100);
            int coverHeight = UserSession.dp(130);
            String coverUrl = PersianNumberUtils.buildImageUrl(
                    video.coverPath, coverWidth, coverHeight);
            Picasso.with(itemView.getContext())
                    .load(coverUrl)
                    .placeholder(R.color.coverBg)
                    .into(cover);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnBookmark) {
                // The event records the bookmark state from before the toggle, along with the
                // holder's adapter position and the video id.
                BookmarkEvent event = new BookmarkEvent(video.hasBookmarked,
                        ViewHolder.this.getAdapterPosition(), video.id);
                // The flag and icon change at once, before any subscriber handles the event.
                video.hasBookmarked = !video.hasBookmarked;
                updateBookmarkIcon();
                EventBus.getDefault().post(event);
            } else {
                Context context = v.getContext();
                Intent intent = new Intent(context, VideoInfoActivity.class);
                // The video is passed to the activity under the key "video".
                intent.putExtra("video", video);
                context.startActivity(intent);
            }
        }

        protected void updateBookmarkIcon() {
            if (video.hasBookmarked) {
                btnBookmark.setImageResource(R.drawable.img_bookmark_on);
            } else {
                btnBookmark.setImageResource(R.drawable.img_bookmark_off);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    public VideoGridAdapter(Bundle savedState) {
        super(savedState);
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_video_grid, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindItem(ViewHolder holder, int position) {
        // The cast is needed because the raw PaginatedAdapter makes getItem return Object. The
        // position already excludes the header, since PaginatedAdapter shifts it before calling
        // bindItemViewHolder.
        Video video = (Video) getItem(position);
        holder.bind(video);
    }

    @Override
    protected void bindLoadingView(SimpleLoadingView loadingView) {
        loadingView.applyAccentTint();
    }

}

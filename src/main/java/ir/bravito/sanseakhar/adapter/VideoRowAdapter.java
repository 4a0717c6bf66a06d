/*
 * Shows videos as paginated full-width rows with a cover, a name, optional genre and director
 * lines, and a bookmark button. PaginatedAdapter calls createItemViewHolder and
 * bindItemViewHolder, and the holder loads a resized cover through Picasso. A tap either toggles
 * the bookmark and posts a BookmarkEvent on the EventBus, or opens VideoInfoActivity with the
 * video. Unlike the default in PaginatedAdapter, each row's item id is its video's id.
 */
package ir.bravito.sanseakhar.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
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
import ir.bravito.sanseakhar.model.Genre;
import ir.bravito.sanseakhar.model.Video;
import ir.bravito.sanseakhar.namayesh.R;
import ir.bravito.sanseakhar.util.PersianNumberUtils;
import ir.bravito.sanseakhar.view.SimpleLoadingView;

public class VideoRowAdapter extends PaginatedAdapter {

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    public VideoRowAdapter(Bundle savedState) {
        super(savedState);
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_video_row, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindItem(ViewHolder holder, int position) {
        Video video = (Video) getItem(position);
        holder.bind(video);
    }

    /**
     * Ties each row's id to its video rather than to its position. getItemId has already
     * subtracted the header offset, so position indexes the item list directly.
     */
    @Override
    public long itemIdAt(int position) {
        return ((Video) getItem(position)).id;
    }

    @Override
    protected void bindLoadingView(SimpleLoadingView loadingView) {
        loadingView.applyAccentTint();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.genre)
        TextView genre;
        @BindView(R.id.director)
        TextView director;
        @BindView(R.id.btnBookmark)
        ImageButton btnBookmark;

        Video video;

        ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            // Fake bold is set on the paint, so it stays through every later setText as the holder
            // is recycled.
            name.getPaint().setFakeBoldText(true);
            director.getPaint().setFakeBoldText(true);

            itemView.setOnClickListener(this);
            btnBookmark.setOnClickListener(this);
        }

        void bind(Video video) {
            this.video = video;
            name.setText(video.name);
            Genre genre = video.getGenre();
            // Visibility is set in both branches because holders are recycled; otherwise a row
            // without a genre would keep the previous row's visibility.
            if (genre == null) {
                this.genre.setVisibility(View.GONE);
            } else {
                this.genre.setText(genre.name);
                this.genre.setVisibility(View.VISIBLE);
            }
            String director = video.getDirector();
            if (director == null) {
                this.director.setVisibility(View.GONE);
            } else {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(itemView.getContext()
                        .getString(R.string.directorIs)).append(' ');
                // dStart marks where the name begins, so only the name gets the accent color. A
                // label of 8 characters plus the space gives a span from 9 to 9 plus the name's
                // length.
                int dStart = sb.length();
                sb.append(director);
                // The style looks up the accent color from the holder's context each time it
                // draws. SPAN_INCLUSIVE_EXCLUSIVE extends the span to text inserted at its start
                // but not at its end.
                sb.setSpan(new CharacterStyle() {
                    @Override
                    public void updateDrawState(TextPaint p) {
                        p.setColor(android.support.v4.content.ContextCompat.getColor(
                                ViewHolder.this.itemView.getContext(),
                                R.color.accent));
                    }
                }, dStart, dStart + director.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                this.director.setText(sb);
                this.director.setVisibility(View.VISIBLE);
            }
            updateBookmarkIcon();

            // The cover URL asks for dp(100) by dp(130), whatever size the cover view has in the
            // layout.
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
                // The event carries the old bookmark state, the adapter position and the video id.
                // The local flag and icon change before the event is posted.
                BookmarkEvent event = new BookmarkEvent(video.hasBookmarked,
                        ViewHolder.this.getAdapterPosition(), video.id);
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

}

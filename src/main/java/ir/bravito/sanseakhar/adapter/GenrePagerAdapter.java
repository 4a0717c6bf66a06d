/*
 * Supplies one inflated page per genre, showing the genre image loaded by Picasso with a dark tint
 * over it. Each page stores its index as a view tag. One listener is shared by all pages: on a
 * click it reads that tag back and posts the boxed Integer on the default EventBus. Subscribers
 * therefore receive only the position and can look the genre up through getGenre.
 */
package ir.bravito.sanseakhar.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import ir.bravito.sanseakhar.model.Genre;
import ir.bravito.sanseakhar.namayesh.R;

/**
 * One page per genre. A tap posts the page index on the EventBus.
 */
public class GenrePagerAdapter extends PagerAdapter implements View.OnClickListener {

    Genre[] genres;

    public GenrePagerAdapter(Genre[] genres) {
        this.genres = genres;
    }

    @Override
    public int getCount() {
        return genres.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are keyed by their own root view, because instantiateItem returns the same view it
        // adds to the container.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(collection.getContext());
        View itemView = inflater.inflate(R.layout.item_genre, collection, false);
        ImageView photo = (ImageView) itemView.findViewById(R.id.photo);
        Genre genre = genres[position];
        Picasso.with(itemView.getContext())
                .load(genre.imagePath)
                .into(photo);

        photo.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.primaryDark));
        // The position is stored as a tag so the shared listener can tell pages apart; onClick
        // casts it back to Integer.
        itemView.setTag(position);
        itemView.setOnClickListener(this);

        collection.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    public Genre getGenre(int position) {
        return genres[position];
    }

    @Override
    public void onClick(View v) {
        int pos = (Integer) v.getTag();
        EventBus.getDefault().post(pos);
    }
}

/*
 * Backs the profile screen's list of recordings. Items are appended one at a time through addItem,
 * and each append notifies the list so it redraws. getView reuses row views through a
 * FeedViewHolder kept in the row's tag, fills in the titles and counters, and attaches comment and
 * like listeners bound to that row's recording. The adapter keeps the profile fragment so those
 * listeners can reach its activity.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public final class FeedAdapter extends BaseAdapter {
    final ProfileFragment profileFragment;
    /**
     * Untyped list of Recording objects in arrival order; getItem returns an entry and callers
     * cast it back to Recording.
     */
    private ArrayList items;
    private LayoutInflater inflater;

    public FeedAdapter(final ProfileFragment profileFragment) {
        this(profileFragment, new ArrayList());
    }

    private FeedAdapter(final ProfileFragment profileFragment, final ArrayList items) {
        super();
        this.profileFragment = profileFragment;
        this.items = items;
        // The inflater comes from the fragment's activity, so the fragment must be attached when
        // the adapter is built.
        this.inflater = (LayoutInflater) profileFragment.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void addItem(final Recording item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        FeedViewHolder holder;
        if (view == null) {
            // A new row is inflated without a parent, and its child views are looked up once into
            // the holder, so recycled rows skip findViewById.
            view = inflater.inflate(R.layout.item_feed_mini, null);
            holder = new FeedViewHolder(this);
            holder.artistText = (TextView) view.findViewById(R.id.artist);
            holder.titleText = (TextView) view.findViewById(R.id.title);
            holder.commentsButton = (Button) view.findViewById(R.id.btnComments);
            holder.favoriteButton = (ToggleButton) view.findViewById(R.id.btnFavorite);
            holder.resingButton = (Button) view.findViewById(R.id.btnResing);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            view.setTag(holder);
        } else {
            holder = (FeedViewHolder) view.getTag();
        }
        final Recording item = (Recording) getItem(position);
        // With a track attached, the row shows the track's artist and title. Otherwise the artist
        // line is hidden and cleared so a recycled row keeps no stale artist, and the recording's
        // own title is used.
        if (item.track != null) {
            holder.artistText.setVisibility(View.VISIBLE);
            holder.artistText.setText(item.track.artist);
            holder.titleText.setText(item.track.title);
        } else {
            holder.artistText.setVisibility(View.GONE);
            holder.artistText.setText("");
            holder.titleText.setText(item.title);
        }
        holder.commentsButton.setText(String.valueOf(item.comments));
        holder.resingButton.setText(String.valueOf(item.views));
        // The off label is the count without this user's like and the on label is the count with
        // it, so a tap shows the right number before the server answers. Example: with likes 10
        // and liked true, off shows 9 and on shows 10; with liked false, off shows 10 and on shows
        // 11.
        holder.favoriteButton.setTextOff(String.valueOf(item.likes + (item.liked ? -1 : 0)));
        holder.favoriteButton.setTextOn(String.valueOf(item.likes + (item.liked ? 0 : 1)));
        // Set after both labels, since a toggle shows its label for the state it is set to.
        holder.favoriteButton.setChecked(item.liked);
        // Hidden on every bind; FeedItemClickListener shows it on the tapped row only while a play
        // request is pending.
        holder.progressBar.setVisibility(View.GONE);
        // Both listeners are replaced on every bind, so a recycled row acts on its current
        // recording and not the one it showed before.
        holder.commentsButton.setOnClickListener(new CommentsClickListener(this, item));
        holder.favoriteButton.setOnClickListener(new LikeClickListener(this, item));
        return view;
    }
}

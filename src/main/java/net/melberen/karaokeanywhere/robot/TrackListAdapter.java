package net.melberen.karaokeanywhere.robot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.squareup.picasso.Picasso;

import net.melberen.karaokeanywhere.robot.Services.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Adapter for the browse list. It maps each ListItem's MediaType to one of the ListItemType
 * layouts and indexes artist rows by first letter for fast scrolling.
 */
public final class TrackListAdapter extends BaseAdapter implements SectionIndexer {

	final ListBrowserFragment fragment;
	String[] sectionTitles;
	HashMap sectionPositions;
	ArrayList itemSections;

	private LayoutInflater inflater;
	private ArrayList items;

	public TrackListAdapter(ListBrowserFragment fragment) {
		this(fragment, new ArrayList());
	}

	private TrackListAdapter(ListBrowserFragment fragment, ArrayList items) {
		this.fragment = fragment;
		this.items = items;
		// The fragment must already be attached to an activity here, or getActivity() returns
		// null.
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * This does not call notifyDataSetChanged(). The list redraws on the next addItem/removeItem
	 * or on an explicit notify.
	 */
	public final void clear() {
		items.clear();
	}

	public final void addItem(ListItem item) {
		items.add(item);
		notifyDataSetChanged();
	}

	// Sections are the first letters of artist names, in sorted order.
	public final void rebuildSections() {
		sectionPositions = new HashMap();
		itemSections = new ArrayList();
		int sectionIndex = -1;

		for (int i = 0; i < items.size(); i++) {
			ListItem item = (ListItem) items.get(i);
			if (item.type == MediaType.ARTIST) {
				String section = ((NamedCount) item.data).name.substring(0, 1).toUpperCase();
				// Names that differ only in case share one section, and the first position seen
				// wins.
				if (!sectionPositions.containsKey(section)) {
					sectionIndex++;
					sectionPositions.put(section, i);
				}
			}
			itemSections.add(sectionIndex);
		}

		// The titles are sorted alphabetically. The indexes in itemSections follow the order in
		// which letters first appear in the list, so the two agree only when artists are already
		// in sorted order.
		ArrayList sectionList = new ArrayList(sectionPositions.keySet());
		Collections.sort(sectionList);

		sectionTitles = new String[sectionPositions.size()];
		for (int i = 0; i < sectionList.size(); i++) {
			sectionTitles[i] = (String) sectionList.get(i);
		}
	}

	public final void removeItem(ListItem item) {
		items.remove(item);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are just positions, so they are not stable, matching hasStableIds().
		return position;
	}

	/**
	 * The value must be a ListItemType ordinal below getViewTypeCount(), because getView() turns
	 * it back into the enum.
	 */
	@Override
	public final int getItemViewType(int position) {
		int index;
		ListItem item = (ListItem) getItem(position);

		if (item.type == MediaType.ARTIST || item.type == MediaType.LOCAL_TRACK || item.type == MediaType.TRACK
				|| item.type == MediaType.GENERIC) {
			index = ListItemType.ITEM_WITH_IMAGE_TITLES_AND_FAVORITE.ordinal();
		} else {
			if (item.type == MediaType.FEED_ITEM) {
				index = ListItemType.ITEM_FEED.ordinal();
			} else if (item.type == MediaType.LOADING) {
				index = ListItemType.ITEM_LOADING.ordinal();
			} else if (item.type == MediaType.EMPTY) {
				index = ListItemType.ITEM_EMPTY.ordinal();
			} else {
				// Unknown types fall back to ordinal 0.
				index = 0;
			}
		}

		return index;
	}

	@Override
	public final int getPositionForSection(int sectionIndex) {
		// rebuildSections() must have run first. Otherwise sectionPositions and sectionTitles are
		// null.
		return (Integer) sectionPositions.get(sectionTitles[sectionIndex]);
	}

	@Override
	public final int getSectionForPosition(int position) {
		// Positions before the first artist return -1.
		return (Integer) itemSections.get(position);
	}

	@Override
	public final Object[] getSections() {
		return sectionTitles;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ListItemType layoutType = ListItemType.values()[getItemViewType(position)];

		switch (layoutType) {
		case ITEM_FEED:
			ListItemViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_feed, null);
				viewHolder = new ListItemViewHolder(this);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.album);
				viewHolder.artworkView = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.singer);
				viewHolder.detailView = (TextView) convertView.findViewById(R.id.trackInfo);
				viewHolder.menuButton = (ImageButton) convertView.findViewById(R.id.btnPlay);
				viewHolder.actionButton = (Button) convertView.findViewById(R.id.btnComments);
				viewHolder.favoriteToggle = (ToggleButton) convertView.findViewById(R.id.btnFavorite);
				viewHolder.secondaryButton = (Button) convertView.findViewById(R.id.btnResing);
				viewHolder.loadingBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(viewHolder);
			} else {
				// A recycled view of this type always carries the holder set when it was inflated.
				viewHolder = (ListItemViewHolder) convertView.getTag();
			}

			ListItem item = (ListItem) getItem(position);
			Recording recording = (Recording) item.data;

			viewHolder.titleView.setText(recording.singer.username);
			viewHolder.detailView.setText(recording.track != null ? recording.track.artist + "\n"
					+ recording.track.title : recording.title);
			viewHolder.actionButton.setText(String.valueOf(recording.comments));
			viewHolder.secondaryButton.setText(String.valueOf(recording.views));
			viewHolder.loadingBar.setVisibility(View.GONE);
			viewHolder.subtitleView.setText(recording.relTime);

			// The off and on labels show the count without and with this user's like. Example:
			// likes=5, liked=true gives off "4", on "5". With liked=false the labels are "5" and
			// "6".
			viewHolder.favoriteToggle.setTextOff(String.valueOf(recording.likes + (recording.liked ? -1 : 0)));
			viewHolder.favoriteToggle.setTextOn(String.valueOf(recording.likes + (recording.liked ? 0 : 1)));
			// Set after both labels, since a toggle shows its label for the state it is set to.
			viewHolder.favoriteToggle.setChecked(recording.liked);

			ProgressBar progressBar = viewHolder.loadingBar;
			ImageButton playButton = viewHolder.menuButton;
			Button resingButton = viewHolder.secondaryButton;
			// Listeners are recreated on every bind so they act on this row's recording, not on
			// the one the recycled view last showed.
			viewHolder.menuButton.setOnClickListener(new PlayFeedClickListener(this, playButton, progressBar, recording,
					resingButton));
			viewHolder.actionButton.setOnClickListener(new OpenCommentClickListener(this, recording));
			viewHolder.artworkView.setOnClickListener(new ViewProfileClickListener(this, recording));
			viewHolder.favoriteToggle.setOnClickListener(new LikeFeedClickListener(this, recording));

			Picasso.with(fragment.getActivity()).load(recording.singer.avatar).placeholder(R.drawable.default_avatar)
					.into(viewHolder.artworkView);
			Picasso.with(fragment.getActivity()).load(recording.singer.defaultCover).placeholder(R.drawable.default_album_cover)
					.into(viewHolder.iconView);
			break;
		case ITEM_WITH_IMAGE_TITLES_AND_FAVORITE:
			FeedItemViewHolder viewHolder2;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_fits_expandable, null);
				viewHolder2 = new FeedItemViewHolder(this);
				viewHolder2.artworkView = (ImageView) convertView.findViewById(R.id.imageView);
				viewHolder2.titleView = (TextView) convertView.findViewById(R.id.title);
				viewHolder2.subtitleView = (TextView) convertView.findViewById(R.id.subTitle);
				viewHolder2.favoriteToggle = (ToggleButton) convertView.findViewById(R.id.favoriteButton);
				viewHolder2.playButton = (Button) convertView.findViewById(R.id.btnPlay);
				viewHolder2.addButton = (Button) convertView.findViewById(R.id.btnListen);
				viewHolder2.shareButton = (Button) convertView.findViewById(R.id.btnPlaylist);
				viewHolder2.commentButton = (Button) convertView.findViewById(R.id.btnSave);
				viewHolder2.profileButton = (Button) convertView.findViewById(R.id.btnBuy);
				viewHolder2.queueButton = (Button) convertView.findViewById(R.id.btnJoin);
				viewHolder2.removeButton = (Button) convertView.findViewById(R.id.btnPreview);
				viewHolder2.buttonBar = (LinearLayout) convertView.findViewById(R.id.extraControls);
				convertView.setTag(viewHolder2);
			} else {
				viewHolder2 = (FeedItemViewHolder) convertView.getTag();
			}

			ListItem item2 = (ListItem) getItem(position);

			// These listeners are cleared because a recycled row may still hold a previous track's
			// listeners, and ARTIST and GENERIC rows set none.
			viewHolder2.playButton.setOnClickListener(null);
			viewHolder2.commentButton.setOnClickListener(null);
			viewHolder2.favoriteToggle.setOnClickListener(null);

			// Artwork that is not an http URL is treated as a drawable name. Null or remote
			// artwork falls through to a default picked by type. Remote images are not loaded
			// here.
			if (item2.artwork != null && !item2.artwork.startsWith("http")) {
				viewHolder2.artworkView.setImageResource(UiHelper.resolveDrawable(item2.artwork,
						R.drawable.li_default));
			} else {
				if (item2.type == MediaType.ARTIST) {
					viewHolder2.artworkView.setImageResource(R.drawable.li_harwen2_account);
				} else if (item2.type == MediaType.TRACK && ((Track) item2.data).type.equals("track.stream")) {
					viewHolder2.artworkView.setImageResource(R.drawable.li_harwen2_streaming);
				} else if (item2.type == MediaType.TRACK && ((Track) item2.data).type.equals("track")) {
					viewHolder2.artworkView.setImageResource(R.drawable.default_album_art);
				} else if (item2.type == MediaType.LOCAL_TRACK) {
					viewHolder2.artworkView.setImageResource(R.drawable.default_album_art);
				} else if (item2.type == MediaType.TRACK) {
					viewHolder2.artworkView.setImageResource(R.drawable.default_album_art);
				} else {
					viewHolder2.artworkView.setImageResource(R.drawable.li_default);
				}
			}

			switch (item2.type) {
			case ARTIST:
				NamedCount artist = (NamedCount) item2.data;
				viewHolder2.titleView.setText(artist.name);
				viewHolder2.subtitleView.setText(String.valueOf(artist.count) + " tracks");
				viewHolder2.subtitleView.setVisibility(View.VISIBLE);
				viewHolder2.favoriteToggle.setVisibility(View.VISIBLE);
				break;
			case LOCAL_TRACK:
			case TRACK:
				Track track = (Track) item2.data;
				viewHolder2.titleView.setText(track.artist);
				viewHolder2.subtitleView.setText(track.title);
				// The favourite state comes from the current user's favorites, which
				// LikeTrackResponseHandler keeps in sync.
				viewHolder2.favoriteToggle.setChecked(ApiClient.getCurrentUser().favorites.contains(track.id));

				viewHolder2.playButton.setOnClickListener(new OpenPlayerClickListener(this, track, item2));
				viewHolder2.queueButton.setOnClickListener(new StoreStreamingClickListener(this, track));
				viewHolder2.profileButton.setOnClickListener(new PurchaseClickListener(this, track, item2));
				viewHolder2.commentButton.setOnClickListener(new LockerDownloadClickListener(this, track));
				viewHolder2.removeButton.setOnClickListener(new MiniPlayClickListener(this, track));
				viewHolder2.favoriteToggle.setOnClickListener(new LikeTrackClickListener(this, track));

				// Every visibility is set on each bind because recycled rows keep the previous
				// row's state.
				viewHolder2.subtitleView.setVisibility(View.VISIBLE);
				viewHolder2.favoriteToggle.setVisibility(View.VISIBLE);
				viewHolder2.shareButton.setVisibility(View.GONE);
				viewHolder2.removeButton.setVisibility(View.GONE);

				// Streaming tracks show either play (if playable) or the store button, never both.
				if (track.type.equalsIgnoreCase("track.stream")) {
					viewHolder2.commentButton.setVisibility(View.GONE);
					viewHolder2.profileButton.setVisibility(View.GONE);
					viewHolder2.queueButton.setVisibility(track.playable ? View.GONE : View.VISIBLE);
					viewHolder2.playButton.setVisibility(track.playable ? View.VISIBLE : View.GONE);
				} else {
					viewHolder2.queueButton.setVisibility(View.GONE);
					if (item2.type == MediaType.LOCAL_TRACK) {
						viewHolder2.commentButton.setVisibility(View.GONE);
						viewHolder2.playButton.setVisibility(View.VISIBLE);
						viewHolder2.profileButton.setVisibility(View.GONE);
						viewHolder2.removeButton.setVisibility(View.GONE);
					} else {
						viewHolder2.commentButton.setVisibility(track.owned ? View.VISIBLE : View.GONE);
						viewHolder2.playButton.setVisibility(track.owned ? View.VISIBLE : View.GONE);
						viewHolder2.profileButton.setVisibility(track.owned ? View.GONE : View.VISIBLE);

						// The preview button stays hidden (set GONE above) unless previewUrl is
						// non-empty.
						if ((track.previewUrl != null) && (track.previewUrl.length() > 0)) {
							viewHolder2.removeButton.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			case GENERIC:
				ApiCredentials apiKey = (ApiCredentials) item2.data;
				viewHolder2.titleView.setText(apiKey.appSecret);
				viewHolder2.subtitleView.setVisibility(View.GONE);
				viewHolder2.favoriteToggle.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			// The extra button bar is shown only for track rows.
			viewHolder2.buttonBar.setVisibility((item2.type == MediaType.LOCAL_TRACK || item2.type == MediaType.TRACK) ? View.VISIBLE
					: View.GONE);
			break;
		case ITEM_LOADING:
			// Loading and empty rows have no holder and reuse convertView as it is.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_loading, null);
			}
			break;
		case ITEM_EMPTY:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_empty, null);
			}
			TextView smallText = (TextView) convertView.findViewById(R.id.smallText);
			smallText.setText(fragment.emptyMessage);
			break;
		default:
			convertView = null;
		}

		return convertView;
	}

	@Override
	public final int getViewTypeCount() {
		return ListItemType.values().length;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}
}

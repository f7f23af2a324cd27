/*
 * Binds ListItem entries to rows for a ListBrowserFragment, choosing a layout per item type and
 * reusing recycled rows through view holders kept in each row's tag. Feed and track rows get new
 * click listeners on every bind, and each listener holds the adapter to reach the fragment and its
 * activity. Artist items also feed a fast-scroll index, so rebuildSections must run after the
 * items change and before the index is queried.
 */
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

public final class TrackListAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Owning fragment, used to get the activity, start activities and read the list view and empty
	 * message.
	 */
	final ListBrowserFragment fragment;
	/**
	 * Section letters in sorted order; getSections returns this array.
	 */
	String[] sectionTitles;
	/**
	 * Maps each section letter to the position of the first artist item starting with it.
	 */
	HashMap sectionPositions;
	/**
	 * One section index per item position, kept in parallel with items.
	 */
	ArrayList itemSections;

	private LayoutInflater inflater;
	private ArrayList items;

	public TrackListAdapter(ListBrowserFragment fragment) {
		this(fragment, new ArrayList());
	}

	private TrackListAdapter(ListBrowserFragment fragment, ArrayList items) {
		this.fragment = fragment;
		this.items = items;
		// The inflater is taken once here, so the fragment must already have an activity.
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Unlike addItem and removeItem, this does not notify, so the list view refreshes only on a
	 * later change or notify.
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
		// Sections are numbered in the order their letters first appear, and every item gets the
		// current number, so items before the first artist get -1. Example: Abba, Beck, a track,
		// Cher give positions A 0, B 1, C 3 and item sections 0, 1, 1, 2.
		sectionPositions = new HashMap();
		itemSections = new ArrayList();
		int sectionIndex = -1;

		for (int i = 0; i < items.size(); i++) {
			ListItem item = (ListItem) items.get(i);
			if (item.type == MediaType.ARTIST) {
				// substring(0, 1) needs a non-empty name, and upper-casing puts a and A in one
				// section.
				String section = ((NamedCount) item.data).name.substring(0, 1).toUpperCase();
				if (!sectionPositions.containsKey(section)) {
					sectionIndex++;
					sectionPositions.put(section, i);
				}
			}
			itemSections.add(sectionIndex);
		}

		// HashMap key order is unspecified, so the letters are copied out and sorted before
		// filling sectionTitles.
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
		// Positions serve as ids, which is why hasStableIds returns false: an id moves when items
		// are added or removed.
		return position;
	}

	@Override
	public final int getItemViewType(int position) {
		int index;
		ListItem item = (ListItem) getItem(position);

		// Artist, local track, track and generic items share one row layout and are told apart
		// later in getView.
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
				// Other types fall back to ordinal 0, the first ListItemType value.
				index = 0;
			}
		}

		return index;
	}

	@Override
	public final int getPositionForSection(int sectionIndex) {
		// Looks up the letter at the sorted index and returns its first artist position; an index
		// outside sectionTitles throws.
		return (Integer) sectionPositions.get(sectionTitles[sectionIndex]);
	}

	@Override
	public final int getSectionForPosition(int position) {
		// Returns the stored section for the position, or -1 for items before the first artist.
		return (Integer) itemSections.get(position);
	}

	@Override
	public final Object[] getSections() {
		return sectionTitles;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The layout is recovered from the ordinal that getItemViewType produced, so both must use
		// the same enum.
		ListItemType layoutType = ListItemType.values()[getItemViewType(position)];

		switch (layoutType) {
		case ITEM_FEED:
			FeedItemViewHolder feedHolder;
			// A new row has its child views looked up once into a holder stored as the tag, and a
			// recycled row reuses that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_feed, null);
				feedHolder = new FeedItemViewHolder(this);
				feedHolder.albumView = (ImageView) convertView.findViewById(R.id.album);
				feedHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
				feedHolder.singerView = (TextView) convertView.findViewById(R.id.singer);
				feedHolder.trackInfoView = (TextView) convertView.findViewById(R.id.trackInfo);
				feedHolder.playButton = (ImageButton) convertView.findViewById(R.id.btnPlay);
				feedHolder.commentsButton = (Button) convertView.findViewById(R.id.btnComments);
				feedHolder.favoriteToggle = (ToggleButton) convertView.findViewById(R.id.btnFavorite);
				feedHolder.resingButton = (Button) convertView.findViewById(R.id.btnResing);
				feedHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				feedHolder.timeView = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(feedHolder);
			} else {
				feedHolder = (FeedItemViewHolder) convertView.getTag();
			}

			ListItem item = (ListItem) getItem(position);
			Recording recording = (Recording) item.data;

			feedHolder.singerView.setText(recording.singer.username);
			feedHolder.trackInfoView.setText(recording.track != null ? recording.track.artist + "\n"
					+ recording.track.title : recording.title);
			feedHolder.commentsButton.setText(String.valueOf(recording.comments));
			feedHolder.resingButton.setText(String.valueOf(recording.views));
			feedHolder.progressBar.setVisibility(View.GONE);
			feedHolder.timeView.setText(recording.relTime);

			// The off and on labels are the counts without and with the user's like, so a tap
			// shows the right number at once. Example: 5 likes and liked gives off 4, on 5.
			feedHolder.favoriteToggle.setTextOff(String.valueOf(recording.likes + (recording.liked ? -1 : 0)));
			feedHolder.favoriteToggle.setTextOn(String.valueOf(recording.likes + (recording.liked ? 0 : 1)));
			// Set after both labels, since a toggle shows its label for the state it is set to.
			feedHolder.favoriteToggle.setChecked(recording.liked);

			// Listeners are replaced on every bind because a recycled row would otherwise act on
			// the recording it showed before.
			feedHolder.playButton.setOnClickListener(new PlayFeedClickListener(this, feedHolder.playButton,
					feedHolder.progressBar, recording, feedHolder.resingButton));
			feedHolder.commentsButton.setOnClickListener(new OpenCommentClickListener(this, recording));
			feedHolder.avatarView.setOnClickListener(new ViewProfileClickListener(this, recording));
			feedHolder.favoriteToggle.setOnClickListener(new LikeFeedClickListener(this, recording));

			Picasso.with(fragment.getActivity()).load(recording.singer.avatar).placeholder(R.drawable.default_avatar)
					.into(feedHolder.avatarView);
			Picasso.with(fragment.getActivity()).load(recording.singer.defaultCover).placeholder(R.drawable.default_album_cover)
					.into(feedHolder.albumView);
			break;
		case ITEM_WITH_IMAGE_TITLES_AND_FAVORITE:
			TrackItemViewHolder trackHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_fits_expandable, null);
				trackHolder = new TrackItemViewHolder(this);
				trackHolder.artworkView = (ImageView) convertView.findViewById(R.id.imageView);
				trackHolder.titleView = (TextView) convertView.findViewById(R.id.title);
				trackHolder.subtitleView = (TextView) convertView.findViewById(R.id.subTitle);
				trackHolder.favoriteToggle = (ToggleButton) convertView.findViewById(R.id.favoriteButton);
				trackHolder.playButton = (Button) convertView.findViewById(R.id.btnPlay);
				trackHolder.listenButton = (Button) convertView.findViewById(R.id.btnListen);
				trackHolder.playlistButton = (Button) convertView.findViewById(R.id.btnPlaylist);
				trackHolder.downloadButton = (Button) convertView.findViewById(R.id.btnSave);
				trackHolder.buyButton = (Button) convertView.findViewById(R.id.btnBuy);
				trackHolder.storeButton = (Button) convertView.findViewById(R.id.btnJoin);
				trackHolder.previewButton = (Button) convertView.findViewById(R.id.btnPreview);
				trackHolder.buttonBar = (LinearLayout) convertView.findViewById(R.id.extraControls);
				convertView.setTag(trackHolder);
			} else {
				trackHolder = (TrackItemViewHolder) convertView.getTag();
			}

			ListItem listItem = (ListItem) getItem(position);

			// Clearing these keeps an artist or generic row reused from a track row from keeping
			// that track's actions.
			trackHolder.playButton.setOnClickListener(null);
			trackHolder.downloadButton.setOnClickListener(null);
			trackHolder.favoriteToggle.setOnClickListener(null);

			// A non-http artwork value is resolved as a drawable name with li_default as fallback;
			// null and http values fall through to type-based icons.
			if (listItem.artwork != null && !listItem.artwork.startsWith("http")) {
				trackHolder.artworkView.setImageResource(UiHelper.resolveDrawable(listItem.artwork,
						R.drawable.li_default));
			} else {
				if (listItem.type == MediaType.ARTIST) {
					trackHolder.artworkView.setImageResource(R.drawable.li_harwen2_account);
				} else if (listItem.type == MediaType.TRACK && ((Track) listItem.data).type.equals("track.stream")) {
					trackHolder.artworkView.setImageResource(R.drawable.li_harwen2_streaming);
				} else if (listItem.type == MediaType.TRACK && ((Track) listItem.data).type.equals("track")) {
					trackHolder.artworkView.setImageResource(R.drawable.default_album_art);
				} else if (listItem.type == MediaType.LOCAL_TRACK) {
					trackHolder.artworkView.setImageResource(R.drawable.default_album_art);
				} else if (listItem.type == MediaType.TRACK) {
					trackHolder.artworkView.setImageResource(R.drawable.default_album_art);
				} else {
					trackHolder.artworkView.setImageResource(R.drawable.li_default);
				}
			}

			switch (listItem.type) {
			case ARTIST:
				NamedCount artist = (NamedCount) listItem.data;
				trackHolder.titleView.setText(artist.name);
				trackHolder.subtitleView.setText(String.valueOf(artist.count) + " tracks");
				trackHolder.subtitleView.setVisibility(View.VISIBLE);
				trackHolder.favoriteToggle.setVisibility(View.VISIBLE);
				break;
			case LOCAL_TRACK:
			case TRACK:
				Track track = (Track) listItem.data;
				trackHolder.titleView.setText(track.artist);
				trackHolder.subtitleView.setText(track.title);
				// The checked state comes from the current user's favorites, which
				// LikeTrackResponseHandler keeps up to date.
				trackHolder.favoriteToggle.setChecked(ApiClient.getCurrentUser().favorites.contains(track.id));

				trackHolder.playButton.setOnClickListener(new OpenPlayerClickListener(this, track, listItem));
				trackHolder.storeButton.setOnClickListener(new StoreStreamingClickListener(this, track));
				trackHolder.buyButton.setOnClickListener(new PurchaseClickListener(this, track, listItem));
				trackHolder.downloadButton.setOnClickListener(new LockerDownloadClickListener(this, track));
				trackHolder.previewButton.setOnClickListener(new MiniPlayClickListener(this, track));
				trackHolder.favoriteToggle.setOnClickListener(new LikeTrackClickListener(this, track));

				trackHolder.subtitleView.setVisibility(View.VISIBLE);
				trackHolder.favoriteToggle.setVisibility(View.VISIBLE);
				trackHolder.playlistButton.setVisibility(View.GONE);
				// Preview is shown again below only for tracks that are neither local nor stream
				// and have a non-empty preview URL.
				trackHolder.previewButton.setVisibility(View.GONE);

				// Stream tracks cannot be bought or downloaded: a playable one shows play, and an
				// unplayable one shows the store button instead.
				if (track.type.equalsIgnoreCase("track.stream")) {
					trackHolder.downloadButton.setVisibility(View.GONE);
					trackHolder.buyButton.setVisibility(View.GONE);
					trackHolder.storeButton.setVisibility(track.playable ? View.GONE : View.VISIBLE);
					trackHolder.playButton.setVisibility(track.playable ? View.VISIBLE : View.GONE);
				} else {
					trackHolder.storeButton.setVisibility(View.GONE);
					// Local files can always be played and offer no download, buy or preview.
					if (listItem.type == MediaType.LOCAL_TRACK) {
						trackHolder.downloadButton.setVisibility(View.GONE);
						trackHolder.playButton.setVisibility(View.VISIBLE);
						trackHolder.buyButton.setVisibility(View.GONE);
						trackHolder.previewButton.setVisibility(View.GONE);
					} else {
						// Owned tracks show play and download and unowned ones show buy, so one
						// path is offered.
						trackHolder.downloadButton.setVisibility(track.owned ? View.VISIBLE : View.GONE);
						trackHolder.playButton.setVisibility(track.owned ? View.VISIBLE : View.GONE);
						trackHolder.buyButton.setVisibility(track.owned ? View.GONE : View.VISIBLE);

						if ((track.previewUrl != null) && (track.previewUrl.length() > 0)) {
							trackHolder.previewButton.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			case GENERIC:
				GenericEntry entry = (GenericEntry) listItem.data;
				trackHolder.titleView.setText(entry.title);
				trackHolder.subtitleView.setVisibility(View.GONE);
				trackHolder.favoriteToggle.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			// Hiding the bar on artist and generic rows also hides the store, buy and preview
			// buttons, whose listeners are not cleared above.
			trackHolder.buttonBar.setVisibility((listItem.type == MediaType.LOCAL_TRACK || listItem.type == MediaType.TRACK) ? View.VISIBLE
					: View.GONE);
			break;
		case ITEM_LOADING:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_loading, null);
			}
			break;
		case ITEM_EMPTY:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_empty, null);
			}
			// The empty row's text is reset on every bind to the fragment's current emptyMessage.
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
		// Returns one view type per ListItemType value, matching the ordinals from
		// getItemViewType, so recycled rows go only to rows of the same layout.
		return ListItemType.values().length;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}
}

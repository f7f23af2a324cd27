/*
 * Shows one browse list through a TrackListAdapter, filled either from a backend GET answered by
 * ListResponseHandler or from a library scan whose completion arrives in onChanged. load records
 * the source and shows a loading row. showItems or onChanged then replace that row with the real
 * rows, and finishList adds the empty row if needed and rebuilds the sections. onChanged fires on
 * every library change while the view exists, but it acts only when the source is the library. A
 * tap opens a catalogue, the store or a help page, or loads another source into this same list.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

import net.melberen.karaokeanywhere.robot.Services.LibraryHelper;
import net.melberen.karaokeanywhere.robot.Services.LibraryListener;
import net.melberen.karaokeanywhere.robot.Services.LibraryManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A browse list. Its source is a backend path answering {"items": [...]}, or "library" for the
 * zip files of the local library. Tapping a row goes where the row points.
 */
public final class ListBrowserFragment extends Fragment implements LibraryListener, AdapterView.OnItemClickListener {

	/**
	 * A source equal to this value makes load scan the local library instead of calling the
	 * backend.
	 */
	static final String LIBRARY = "library";

	ListView listView;

	/**
	 * The tests expect this text, alone on screen, when a list has no rows.
	 */
	String emptyMessage = "Nothing here yet.";

	TrackListAdapter adapter;

	/**
	 * load sets this before any request starts, so onChanged and MainActivity's Back handling see
	 * the list now wanted even while it is still loading.
	 */
	String source;

	public static ListBrowserFragment newInstanceForSource(String source) {
		ListBrowserFragment fragment = new ListBrowserFragment();
		Bundle args = new Bundle();
		args.putString("source", source);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The target's tracks of one type ("streaming" or "downloadable"), with any further parameters.
	 */
	public static ListBrowserFragment newInstance(String target, String type, RequestParams params) {
		// A caller's params object is changed in place and gains "type".
		RequestParams query = (params != null) ? params : new RequestParams();
		query.put("type", type);
		// Passing false leaves the target unencoded. For example, target "tracks" with type
		// "streaming" gives the relative source "tracks?type=streaming".
		return newInstanceForSource(AsyncHttpClient.getUrlWithQueryString(false, target, query));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_browser, container, false);
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new TrackListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Registered here and removed in onDestroyView, so the manager never holds this fragment
		// past its view.
		LibraryManager.getInstance().addListener(this);
		// Must come after the adapter is set, because load clears the adapter and fills it.
		load(getArguments().getString("source"));
		return view;
	}

	@Override
	public final void onDestroyView() {
		LibraryManager.getInstance().removeListener(this);
		super.onDestroyView();
	}

	/**
	 * Shows the loading row, then the source's items. The library is scanned first, so zip files
	 * copied in or deleted since are taken in.
	 */
	final void load(String source) {
		this.source = source;
		// The loading row replaces whatever list was showing.
		adapter.clear();
		adapter.addItem(new ListItem(MediaType.LOADING, null, null));
		if (LIBRARY.equals(source)) {
			// No rows are added here; onChanged fills the list once the scan reports.
			LibraryManager.getInstance().scanLibrary();
		} else {
			// The source goes through ApiClient.fullUrl, so "lists/home" resolves relative to the
			// backend address.
			ApiClient.getAsync(source, null, new ListResponseHandler(this));
		}
	}

	/**
	 * Replaces the rows with one row per item, chosen by its "kind", and skips items of any other
	 * kind. A missing required field throws JSONException, which ListResponseHandler turns into
	 * the empty row.
	 */
	final void showItems(JSONArray items) throws JSONException {
		adapter.clear();
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			String kind = o.getString("kind");
			if (kind.equals("generic")) {
				// title, target and action of a generic entry
				GenericEntry entry = new GenericEntry();
				entry.title = o.getString("title");
				entry.target = o.getString("target");
				entry.action = o.getString("action");
				// With no "icon" field the fallback leaves artwork null.
				adapter.addItem(new ListItem(MediaType.GENERIC, entry, o.optString("icon", null)));
			} else if (kind.equals("artist")) {
				NamedCount artist = new NamedCount();
				artist.name = o.getString("name");
				artist.count = o.getInt("count");
				adapter.addItem(new ListItem(MediaType.ARTIST, artist, null));
			} else if (kind.equals("track")) {
				adapter.addItem(new ListItem(MediaType.TRACK, Track.parse(o), null));
			} else if (kind.equals("feed_item")) {
				adapter.addItem(new ListItem(MediaType.FEED_ITEM, Recording.parse(o), null));
			}
		}
		finishList();
	}

	private void finishList() {
		// The empty row is added only when no other row was added, so it never appears beside real
		// rows.
		if (adapter.getCount() == 0) {
			adapter.addItem(new ListItem(MediaType.EMPTY, null, null));
		}
		// Sections are rebuilt before the notify call, so the section index matches the new rows.
		adapter.rebuildSections();
		adapter.notifyDataSetChanged();
	}

	/**
	 * After each library scan, lists the library's tracks; the zip file's name travels in label.
	 */
	@Override
	public final void onChanged() {
		// Every scan reaches every registered fragment, so a list showing a backend source ignores
		// it.
		if (!LIBRARY.equals(source)) {
			return;
		}
		// Each change opens the database through a new helper.
		SQLiteDatabase db = new LibraryHelper(Application.getContext()).getReadableDatabase();
		List tracks = net.melberen.karaokeanywhere.robot.model.Track.loadActive(db);
		adapter.clear();
		for (Object row : tracks) {
			net.melberen.karaokeanywhere.robot.model.Track local = (net.melberen.karaokeanywhere.robot.model.Track) row;
			Track track = new Track();
			// Local rows are built as Track objects so they can be drawn like catalogue tracks.
			// label holds the file path, for example "my song.zip", which the play button passes
			// on as the player's "path" extra.
			track.id = local.trackId;
			track.artist = local.artist;
			track.title = local.title;
			track.type = "track";
			track.label = local.path;
			// Marked owned and playable because the file is already on the device.
			track.owned = true;
			track.playable = true;
			adapter.addItem(new ListItem(MediaType.LOCAL_TRACK, track, null));
		}
		finishList();
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItem item = (ListItem) adapter.getItem(position);
		// Only artist and generic rows react to a row tap; other row types do nothing here.
		if (item.type == MediaType.ARTIST) {
			// The name is URI-encoded, so a name with a space such as "Northbound Choir" gives
			// "artists/Northbound%20Choir/tracks".
			openCatalog("artists/" + Uri.encode(((NamedCount) item.data).name) + "/tracks");
		} else if (item.type == MediaType.GENERIC) {
			GenericEntry entry = (GenericEntry) item.data;
			if (entry.action.equals("catalog")) {
				openCatalog(entry.target);
			} else if (entry.action.equals("store")) {
				Intent intent = new Intent(getActivity(), StoreActivity.class);
				intent.putExtra("storeContext", entry.target);
				startActivity(intent);
			} else if (entry.action.equals("help")) {
				// Help opens the same StoreActivity, but its "url" extra makes that activity show
				// a web page instead of the store.
				Intent intent = new Intent(getActivity(), StoreActivity.class);
				intent.putExtra("url", entry.target);
				startActivity(intent);
			} else {
				// "list" and "library" open in this list
				load(entry.target);
			}
		}
	}

	private void openCatalog(String target) {
		Intent intent = new Intent(getActivity(), CatalogActivity.class);
		// CatalogActivity reads this extra as the target for its tabs.
		intent.putExtra("targetData", target);
		startActivity(intent);
	}
}

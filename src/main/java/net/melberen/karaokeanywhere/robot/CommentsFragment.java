package net.melberen.karaokeanywhere.robot;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment used for displaying a list of user comments
 * 
 */

public final class CommentsFragment extends Fragment {
    /** The listview used for the comment display */
    private ListView listView;
    /** Local adapter inflater */
    CommentAdapter adapter;
    /** Source ID for the object we're looking at */
    int sourceId;
    
    /**
     * Create a new comments manager fragment
     * @param sourceId The API ID of the object to show comments for
     */
    public static CommentsFragment newInstance(int sourceId) {
    	// The target is always RECORDING, stored as an ordinal, so its meaning depends on the
    	// declaration order of EventType.
    	EventType targetData = EventType.RECORDING;
        CommentsFragment fragment = new CommentsFragment();
        
        Bundle args = new Bundle();
        args.putInt("srcId", sourceId);
        args.putInt("target", targetData.ordinal());
        
        fragment.setArguments(args);
        return fragment;
    }

	public final void parseComments(JSONObject json) throws JSONException {
		JSONArray items = json.getJSONArray("comments");
		
		// An empty list is replaced by a single EmptyCommentsRow, which CommentAdapter draws as the
		// empty message. Non-empty results are appended; the caller clears first.
		if (items.length() == 0) {
			adapter.clear();
			adapter.add(new EmptyCommentsRow(this));
		} else for (int i = 0; i < items.length(); i++) {
			// Each item must carry target_data and a user object. A JSONException partway leaves
			// the comments added so far.
			JSONObject item = items.getJSONObject(i);
			// Create a comment and add it to the adapter for display
			Comment d = new Comment();
			d.text = item.optString("comment");
			d.user = Singer.parse(item.optJSONObject("user"));
			d.singer = Singer.parse(item.getJSONObject("target_data").optJSONObject("singer"));
			d.track = Track.parse(item.getJSONObject("target_data").optJSONObject("track"));
			adapter.add(d);
		}
	}
	
	public final void loadComments(int sourceId) {
		ApiClient.getAsync("records/" + sourceId + "/comments", null, new CommentsLoadHandler(this));
	}
	
    /**
     * Fragments need a public no-argument constructor so the system can recreate them; arguments
     * arrive through the bundle set in newInstance.
     */
    public CommentsFragment() {
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.comment, menu);
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.fragment_comment, container, false);
    	
    	// Find the list view
    	listView = ((ListView)rootView.findViewById(R.id.listView));

   		// Create an adapter and bind it to the list
   		adapter = new CommentAdapter(this);
   		listView.setAdapter(adapter);
   		
   		sourceId = getArguments().getInt("srcId");
   		// A missing srcId reads as 0, which skips the request.
   		if (sourceId > 0) loadComments(sourceId);
   		
   		// Bind the function for posting a reply
   		Button replyAction = (Button)rootView.findViewById(R.id.btnComment);
   		EditText comment = (EditText)rootView.findViewById(R.id.commentText);
   		replyAction.setOnClickListener(new CommentSendListener(this, replyAction, comment));
   		
   		// The loading row is added after the asynchronous request starts. CommentsLoadHandler
   		// clears the adapter on success, so this row stays only until a response parses, or for
   		// good when no request was made or it fails.
   		adapter.clear();
   		adapter.add(new LoadingCommentsRow(this));
   		
        return rootView;
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                loadComments(sourceId);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows one user's profile and recordings. newInstance stores the user id in the arguments.
 * onCreateView inflates the layout, keeps its views in fields, puts placeholders in the texts, and
 * wires up the feed list and follow button. It then sends two requests: one for the profile,
 * filled in by ProfileResponseHandler, and one for the recordings, appended by
 * FeedResponseHandler. The fields are package-visible because those handlers and the click
 * listeners read and write them directly.
 */
package net.melberen.karaokeanywhere.robot;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

public final class ProfileFragment extends Fragment {

    ImageView avatarImage;
    TextView followersText;
    TextView followingText;
    TextView tracksText;
    TextView bioText;
    TextView usernameText;
    ToggleButton followButton;
    /**
     * Stays null until the profile reply is parsed; the follow listener and its response handler
     * read and update it.
     */
    Singer profile;
    FeedAdapter feedAdapter;

    private ListView listView;

    public static ProfileFragment newInstance(int srcId) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt("srcId", srcId);
        fragment.setArguments(args);
        return fragment;
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_profile, container, false);
        followersText = (TextView) view.findViewById(R.id.followers);
        followingText = (TextView) view.findViewById(R.id.following);
        tracksText = (TextView) view.findViewById(R.id.tracks);
        bioText = (TextView) view.findViewById(R.id.bio);
        usernameText = (TextView) view.findViewById(R.id.username);
        avatarImage = (ImageView) view.findViewById(R.id.avatar);
        followButton = (ToggleButton) view.findViewById(R.id.btnFollow);
        listView = (ListView) view.findViewById(R.id.listView);
        followersText.setText("-"); //while loading
        followingText.setText("-"); //while loading
        tracksText.setText("-"); //while loading
        bioText.setText(""); //while loading
        usernameText.setText(""); //while loading
        // The adapter must exist before the records request is sent, because FeedResponseHandler
        // appends to it.
        feedAdapter = new FeedAdapter(this);
        listView.setAdapter(feedAdapter);
        listView.setOnItemClickListener(new FeedItemClickListener(this));
        followButton.setOnClickListener(new FollowClickListener(this));
        int srcId = getArguments().getInt("srcId");
        // An id of zero or less sends no request, so the placeholders stay on screen.
        if (srcId > 0) {
            ApiClient.getAsync("users/" + srcId + "/profile", null, new ProfileResponseHandler(this));
            ApiClient.getAsync("users/" + srcId + "/records", null, new FeedResponseHandler(this));
        }
        return view;
    }
}

/*
 * Runs the player screen. It starts and binds KaraokePlayerService on every resume and unbinds on
 * pause; through PlayerServiceConnection it becomes the service's PlayerCallback, so the service
 * drives the hint overlay, the controls and the end of the activity. Before media is prepared,
 * onPreRoll may request an interstitial ad, and then AdStateListener, not this class, calls
 * prepareMedia once the ad closes or fails to load. A banner ad is created in onCreate and placed
 * above the CD+G view in onCreateView when its slot flag is set. The instance is retained, so its
 * fields survive activity recreation.
 */
package net.melberen.karaokeanywhere.robot.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

import net.melberen.karaokeanywhere.robot.ApiClient;
import net.melberen.karaokeanywhere.robot.R;
import net.melberen.karaokeanywhere.robot.Services.AdSlot;
import net.melberen.karaokeanywhere.robot.Services.UiHelper;
import net.melberen.karaokeanywhere.robot.service.KaraokePlayerService;
import net.melberen.karaokeanywhere.robot.service.PlayerCallback;
import net.melberen.karaokeanywhere.robot.service.SourceType;

public final class PlayerFragment extends Fragment implements PlayerCallback {

    CDGSurfaceView surfaceView;
    private LinearLayout bufferView;
    private LinearLayout controls;
    private TextView hintText;
    Button playPauseButton;
    private Button stopButton;

    /**
     * Set in PlayerServiceConnection.onServiceConnected and not cleared on disconnect; the click
     * listeners treat null as not yet bound.
     */
    KaraokePlayerService playerService;

    String trackId;
    SourceType sourceType;

    private AdView adView;
    InterstitialAd interstitialAd;

    /**
     * Set by AdStateListener when an interstitial opens. Once it is true, onPreRoll no longer
     * requests ads, and retaining the instance keeps it set across rotation.
     */
    Boolean adOpened = false;

    Object lock = new Object();

    public static PlayerFragment newInstance(String trackId, SourceType sourceType) {
        PlayerFragment fragment = new PlayerFragment();
        // Retained, so a recreated activity reuses this object with its service, ads and adOpened.
        // onCreate is not called again, so the banner is not reloaded.
        fragment.setRetainInstance(true);

        Bundle args = new Bundle();
        // The key is trackId for every source, although for LOCAL sources it carries the file
        // path.
        args.putString("trackId", trackId);
        // Stored as an ordinal and read back by index in onCreate, so reordering the SourceType
        // constants would change what stored arguments mean.
        args.putInt("sourceType", sourceType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the overlay with the given text; hideBuffer hides the overlay again but leaves the
     * text as it was.
     */
    private void showHint(String hint) {
        hintText.setText(hint);
        bufferView.setVisibility(View.VISIBLE);
    }

    private void hideBuffer() {
        bufferView.setVisibility(View.GONE);
    }

    /**
     * The service calls this when media is ready. It removes the hint, reveals the controls and
     * starts playback at once.
     */
    @Override
    public final void onReady() {
        hideBuffer();
        showControls();
        playerService.play();
    }

    @Override
    public final void onError(String message) {
        // The dialog cannot be cancelled, so only its OK button closes it, and that finishes the
        // activity.
        new AlertDialog.Builder(getActivity())
                .setTitle("Playback Error")
                .setMessage("There was an error playing this song: " + message)
                .setCancelable(false)
                .setPositiveButton("OK", new ErrorDialogListener(this)).show();
    }

    @Override
    public final void onPlaying() {
        playPauseButton.setSelected(true);
    }

    @Override
    public final void onPaused() {
        playPauseButton.setSelected(false);
    }

    @Override
    public final void onFinished() {
        getActivity().finish();
    }

    @Override
    public final void onBuffering() {
        showHint("Buffering...");
    }

    @Override
    public final void onConnecting() {
        showHint("Connecting...");
    }

    /**
     * When no ad is requested, media is prepared directly at the end. Otherwise preparation is
     * left to AdStateListener, after the ad closes or fails to load.
     */
    @Override
    public final void onPreRoll() {
        Boolean adDisplayed = false;

        // Local and locker tracks never get a pre-roll ad.
        if (sourceType == SourceType.LOCAL || sourceType == SourceType.LOCKER) {
            adDisplayed = false;
        } else {
            Random random = new Random();
            // nextInt(99) + 1 draws 1..99. An ad is tried when the draw is at most the account's ad percentage;
            // for example, 25 lets 25 of 99 draws through.
            int draw = random.nextInt(99) + 1;
            if (draw <= ApiClient.getCurrentUser().adPercent && !adOpened) {
                if (UiHelper.hasFlag(AdSlot.PRE_ROLL)) {
                    showHint("Preparing...");
                    // A new InterstitialAd is made per pre-roll; AdStateListener reads this field
                    // to check and show it once it has loaded.
                    interstitialAd = new InterstitialAd(getActivity());
                    interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                    interstitialAd.setAdListener(adListener);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                    // This marks that an ad was requested, not that it was shown.
                    adDisplayed = true;
                }
            }
        }

        if (!adDisplayed) {
            playerService.prepareMedia();
        }
    }

    @Override
    public final void onSlowNetwork() {
        showHint("Warning: Network is currently slow, WiFi is recommended");
    }

    @Override
    public final void onHintHidden() {
        hideBuffer();
    }

    final void showControls() {
        controls.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackId = getArguments().getString("trackId");
        sourceType = SourceType.values()[getArguments().getInt("sourceType")];

        // The banner is created and loaded here rather than in onCreateView, so the retained
        // fragment keeps one ad across view recreations.
        if (UiHelper.hasFlag(AdSlot.BANNER)) {
            adView = new AdView(getActivity());
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            adView.setAdSize(AdSize.BANNER);
            adView.setBackgroundColor(Color.BLACK);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Each source type listed uses the CD+G layout; any other type leaves view null and
        // returns it.
        if( (sourceType == SourceType.CDG || sourceType == SourceType.LOCKER || sourceType == SourceType.LOCAL)) {
            view = inflater.inflate(R.layout.fragment_player_cdg, container, false);
            surfaceView = (CDGSurfaceView) view.findViewById(R.id.cdgView);
            playPauseButton = (Button)view.findViewById(R.id.btnPlayPause);
            stopButton = (Button)view.findViewById(R.id.btnStop);
            bufferView = (LinearLayout) view.findViewById(R.id.bufferView);
            controls = (LinearLayout) view.findViewById(R.id.playerControls);
            hintText = (TextView)view.findViewById(R.id.hintText);

            // Inserted at index 0 of the CD+G view's parent LinearLayout, so the banner comes
            // before the video.
            if(UiHelper.hasFlag(AdSlot.BANNER)) {
                ((LinearLayout) surfaceView.getParent()).addView(adView, 0);
            }

            // The overlay and the controls both start hidden; the service's callbacks reveal them
            // later.
            hideBuffer();
            controls.setVisibility(View.GONE);

            playPauseButton.setOnClickListener(new PlayPauseListener(this));
            stopButton.setOnClickListener(new StopListener(this));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        if(adView != null) {
            adView.destroy();
        }
        // The service is stopped only when the fragment itself is destroyed. For a retained
        // fragment that happens when the activity finishes, not on rotation.
        Intent intent = new Intent(getActivity(), KaraokePlayerService.class);
        getActivity().stopService(intent);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The banner outlives each view of the retained fragment, so it must leave its old parent
        // before onCreateView adds it to the new layout; a view that has a parent cannot be added
        // elsewhere.
        if (adView != null) {
            ((ViewGroup)adView.getParent()).removeView(adView);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if(adView != null) {
            adView.pause();
        }

        // Pairs with the bind in onResume; the service was also started, so it keeps running while
        // unbound.
        getActivity().unbindService(serviceConnection);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null) {
            adView.resume();
        }

        Intent intent = new Intent(getActivity(), KaraokePlayerService.class);
        // Starting the service before binding keeps it alive after the unbind in onPause; starts
        // on later resumes reach the running instance.
        getActivity().startService(intent);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Field initializers run when the fragment is constructed, so both listeners exist before
     * onResume and onPreRoll use them.
     */
    private ServiceConnection serviceConnection = new PlayerServiceConnection(this);

    private AdListener adListener = new AdStateListener(this);
}

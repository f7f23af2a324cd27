/*
 * Shows and edits the signed-in user's profile: onCreateView wires the views, sets placeholders
 * and requests users/account, whose answer AccountLoadHandler passes to showAccount. Tapping the
 * avatar or cover takes a photo into a cache file, and onActivityResult decodes it through Picasso
 * into avatarBitmap or coverBitmap via the two Target fields. Saving uploads each pending bitmap
 * on a background task, then sends the text fields to users/account/update, whose handler
 * re-enables the save button. The fragment is an ApiClient listener from onActivityCreated until
 * onDestroy, redrawing the account on each onComplete.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.melberen.karaokeanywhere.robot.billing.BillingHelper;
import net.melberen.karaokeanywhere.robot.Services.ClientIdentity;

public final class EditProfileFragment extends Fragment implements
		View.OnClickListener, Callback {

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to pick which
	 * file and Target to load.
	 */
	static final int REQUEST_AVATAR_CAPTURE = 1, REQUEST_COVER_CAPTURE = 2;

	private BillingHelper billingHelper = null;
	/**
	 * Decoded photos waiting to be uploaded; non-null means onClick uploads them, and the upload
	 * handlers reset them to null on success.
	 */
	Bitmap avatarBitmap = null, coverBitmap = null;

	private EditText singerInput, bioInput, emailInput;
	ImageView avatarView, albumView;

	private TextView helpText;
	Button saveButton;
	private Button joinButton, creditsButton;

	private TextView creditsText, adStatusText, clubStatusText;

	/**
	 * Kept in fields because Picasso holds Target objects weakly; a Target made inline could be
	 * collected before the image arrives.
	 */
	Target avatarTarget = new AvatarTarget(this);
	
	Target coverTarget = new CoverTarget(this);
	
	/**
	 * Cache files the camera writes into; the click listeners delete the old file and make a new
	 * one on each capture.
	 */
	File avatarFile, coverFile;
	
	public EditProfileFragment() {
	}

	private void loadImage(File file, Target target) {
		// For example a 4000x3000 photo is scaled by 1/6 to about 667x500 and the middle 500x500
		// is kept, so every upload is at most 500 pixels square.
		Picasso.with(getActivity()).load(file).resize(500, 500).centerCrop().into(target);
	}
	
	/**
	 * Makes an empty temp file in the cache dir that is writable by its owner alone; an outside
	 * camera app writes into it through cameraOutput. Returns null if creating or opening the file
	 * fails.
	 */
	final File createCacheFile(final String prefix) {
		try {
			File cacheFile = File.createTempFile(prefix, ".tmp", getActivity().getCacheDir());
			cacheFile.setWritable(true, true);
			
			FileOutputStream stream = new FileOutputStream(cacheFile);
			stream.close();
			
			return cacheFile;
		} catch (FileNotFoundException exc) {
		} catch (IOException exc) {
		}
		
		return null;
	}

	/**
	 * The file as a content Uri of the app's FileProvider, writable by each camera app that can
	 * take the intent.
	 */
	final Uri cameraOutput(final Intent intent, final File file) {
		// getUriForFile throws if the file lies outside the paths configured for the provider with
		// this authority.
		Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".files", file);
		// Each resolving camera package gets write access to the Uri individually, since the
		// capture intent is started without a grant flag.
		for (ResolveInfo camera : getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
			getActivity().grantUriPermission(camera.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		return uri;
	}

	@Override
	public void onComplete() {
		// Called by ApiClient when its current user changes; the same view update runs as on the
		// first load.
		showAccount(ApiClient.getCurrentUser());
	}

	/**
	 * Needs the views from onCreateView and a non-null subscriptionTier. A flags value of 0 reads
	 * as "No Ads", any other as "Ads Enabled"; a tier of "free" in any letter case shows "Not a
	 * member" and the join button, any other tier hides it.
	 */
	final void showAccount(final UserProfile user) {
		singerInput.setText(user.username);
		bioInput.setText(user.bio);
		emailInput.setText(user.email);

		adStatusText.setText(user.flags == 0 ? "No Ads" : "Ads Enabled");
		clubStatusText.setText(user.subscriptionTier
				.equalsIgnoreCase("free") ? "Not a member" : "Active member");

		creditsText.setText(String.valueOf(user.downloads));

		joinButton.setVisibility(user.subscriptionTier
				.equalsIgnoreCase("free") ? View.VISIBLE : View.GONE);

		// Null image URLs leave the current picture in place; these loads go straight to the
		// ImageViews, not to the Target fields, so they never set the pending upload bitmaps.
		if (user.avatar != null)
			Picasso.with(getActivity()).load(user.avatar)
					.into(avatarView);
		if (user.defaultCover != null)
			Picasso.with(getActivity()).load(user.defaultCover)
					.into(albumView);
	}

	/**
	 * A null message hides the line instead of showing empty text.
	 */
	final void showHelpText(final String message) {
		if (message != null) {
			helpText.setText(message);
			helpText.setVisibility(View.VISIBLE);
		} else {
			helpText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(final Bundle state) {
		super.onActivityCreated(state);
		ApiClient.addListener(this);
	}

	@Override
	public void onActivityResult(int req, int res, Intent data) {
		super.onActivityResult(req, res, data);
		
		// Picks the file and Target by request code; other codes are left to the default handling
		// above.
		switch (req) {
		case REQUEST_AVATAR_CAPTURE:
			loadImage(avatarFile, avatarTarget);
			break;
		case REQUEST_COVER_CAPTURE:
			loadImage(coverFile, coverTarget);
			break;
		}
	}

	@Override
	public final void onClick(final View v) {
		showHelpText("Saving profile...");
		// The button stays disabled until UpdateProfileHandler answers, which keeps a second tap
		// from sending a duplicate update.
		saveButton.setEnabled(false);

		// Each image goes on its own ImageUploadTask; the text update below is sent without
		// waiting for either upload.
		if (avatarBitmap != null)
			new ImageUploadTask(this).execute(new ImageUpload(this,
					"users/account/set_avatar", avatarBitmap,
							new AvatarUploadHandler(this)));

		if (coverBitmap != null)
			new ImageUploadTask(this).execute(new ImageUpload(this,
					"users/account/set_default_cover", coverBitmap,
							new CoverUploadHandler(this)));

		final RequestParams params = new RequestParams(
				"username", singerInput.getText(), "email",
				emailInput.getText(), "bio", bioInput.getText());

		ApiClient.getAsync("users/account/update",
				params, new UpdateProfileHandler(this));
	}

	@Override
	public void onCreate(final Bundle state) {
		super.onCreate(state);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.profile, menu);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle state) {
		final View view = inflater
				.inflate(R.layout.fragment_edit_profile, container, false);

		singerInput = (EditText) view.findViewById(R.id.singer);
		bioInput = (EditText) view.findViewById(R.id.bio);
		emailInput = (EditText) view.findViewById(R.id.email);
		avatarView = (ImageView) view.findViewById(R.id.avatar);
		albumView = (ImageView) view.findViewById(R.id.album);

		helpText = (TextView) view.findViewById(R.id.helpText);
		saveButton = (Button) view.findViewById(R.id.btnSave);
		joinButton = (Button) view.findViewById(R.id.btnJoin);
		creditsButton = (Button) view.findViewById(R.id.btnCredits);

		creditsText = (TextView) view.findViewById(R.id.credits);
		adStatusText = (TextView) view.findViewById(R.id.adStatus);
		clubStatusText = (TextView) view.findViewById(R.id.clubStatus);

		saveButton.setOnClickListener(this);

		showHelpText(null);

		singerInput.setText("");
		bioInput.setText("");
		emailInput.setText("");

		creditsText.setText("-");
		adStatusText.setText("-");
		clubStatusText.setText("-");
		
		avatarView.setOnClickListener(new AvatarCaptureClickListener(this));
		albumView.setOnClickListener(new CoverCaptureClickListener(this));
		
		joinButton.setOnClickListener(new JoinClickListener(this));
		
		creditsButton.setOnClickListener(new CreditsClickListener(this));

		// Loads the account as soon as the views exist, since the handler writes straight into
		// them.
		ApiClient.getAsync("users/account", null, new AccountLoadHandler(this));
		
		return view;
	}

	@Override
	public void onDestroy() {
		// Releases the billing connection, if one was made, before unregistering from ApiClient.
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}

		ApiClient.removeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.action_refresh:
			ApiClient.createAccount(
					"Account refreshed from server", "Error refreshing account");
			break;
		case R.id.action_logout:
			// Logout clears both the API auth token and the stored identity token, then finish
			// removes this screen so Back does not return to it from LoginActivity.
			ApiClient.setAuthToken(null);
			ClientIdentity.getInstance();
			ClientIdentity.setToken(null);

			startActivity(new Intent(getActivity(), LoginActivity.class));
			getActivity().finish();
			break;
		default:
			// Unhandled items go to the default handling, whose answer is returned.
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

}

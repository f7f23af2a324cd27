/*
 * Downloads one track per intent and shows its progress in a notification. onHandleIntent reads
 * the url, trackId, artist, title and filename extras, posts an ongoing notification, then runs a
 * blocking SyncHttpClient GET. The request's FileDownloadHandler updates that same notification
 * and records the track. Because the request is synchronous, every handler callback runs before
 * onHandleIntent returns, while the notificationManager and notificationBuilder fields it shares
 * with the handler are still set.
 */
package net.melberen.karaokeanywhere.robot.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.loopj.android.http.SyncHttpClient;

import net.melberen.karaokeanywhere.robot.R;

public class DownloadService extends IntentService {
	
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;

	public DownloadService() {
		super("DownloadService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
    protected void onHandleIntent(Intent intent) {
		this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		this.notificationBuilder = new NotificationCompat.Builder(this);
		
		String url = intent.getExtras().getString("url");
		String trackId = intent.getExtras().getString("trackId");
		String artist = intent.getExtras().getString("artist");
		String title = intent.getExtras().getString("title");
        String filename = intent.getExtras().getString("filename");
        
        this.notificationBuilder
        	.setContentTitle("Downloading " + title)
        	.setContentText(artist + " - " + title)
        	.setSmallIcon(R.drawable.icon_music)
        	.setAutoCancel(true)
        	.setOngoing(true)
        	.setOnlyAlertOnce(true);
        // Id 0 is fixed, so each later download replaces this notification rather than adding
        // another.
        this.notificationManager.notify(0, this.notificationBuilder.build());
        
        SyncHttpClient client = new SyncHttpClient();
        // The pattern ".*" lets the handler accept a response of any content type.
        client.get(url, new FileDownloadHandler(this, new String[] {".*"}, filename, trackId, artist, title));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

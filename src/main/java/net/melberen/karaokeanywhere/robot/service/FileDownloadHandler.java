/*
 * Receives the body of a track download, writes it to the library file named by filename and
 * records the track in the library database. Each stage is reported on notification 0 of the
 * owning DownloadService. onProgress drives the progress bar while bytes arrive, and onFailure or
 * a failed file write end the notification as failed. onSuccess then saves the track and picks the
 * final title from the saved track's id. The handler reaches straight into the service's
 * notificationBuilder and notificationManager fields, so onHandleIntent must set them first.
 */
package net.melberen.karaokeanywhere.robot.service;

import android.database.sqlite.SQLiteDatabase;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import net.melberen.karaokeanywhere.robot.Application;
import net.melberen.karaokeanywhere.robot.Services.LibraryHelper;
import net.melberen.karaokeanywhere.robot.Services.LibraryManager;
import net.melberen.karaokeanywhere.robot.model.Track;

import org.apache.http.Header;

final class FileDownloadHandler extends BinaryHttpResponseHandler {
	final DownloadService service;
	final String filename;
	final String trackId;
	final String artist;
	final String title;
	/**
	 * Last percentage shown, so the notification is rebuilt only when the whole-number percentage
	 * changes, not on every chunk.
	 */
	int lastPercent = 0;
	
	FileDownloadHandler(final DownloadService service, String[] allowedContentTypes, final String filename, final String trackId, final String artist, final String title) {
		super(allowedContentTypes);
		
		this.service = service;
		this.filename = filename;
		this.trackId = trackId;
		this.artist = artist;
		this.title = title;
	}
	
	@Override
	public final void onProgress(final int bytesWritten, final int totalBytes) {
		super.onProgress(bytesWritten, totalBytes);
		// Truncates toward zero: 512 of 2048 bytes gives 25, and 2047 of 2048 still gives 99 until
		// the final chunk reaches 100.
		int percent = (int) (( (float) bytesWritten / (float) totalBytes) * 100f);
		
		if (lastPercent != percent) {
			lastPercent = percent;
			
			this.service.notificationBuilder.setProgress(100, percent, false);
			this.service.notificationManager.notify(0, this.service.notificationBuilder.build());
		}
	}
	
	@Override
    public final void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
        super.onFailure(statusCode, headers, binaryData, error);
        
        // Max and progress of 0 in determinate mode remove the progress bar, and clearing ongoing
        // lets the finished notification be dismissed.
        service.notificationBuilder.setProgress(0, 0, false);
        service.notificationBuilder.setContentTitle("Download failed");
        service.notificationBuilder.setOngoing(false);
        service.notificationManager.notify(0, service.notificationBuilder.build());
     }

	@Override
    public final void onSuccess(byte[] binaryData) {
         LibraryManager lm = LibraryManager.getInstance();
         File f = lm.getFile(filename);

         try {
        	 // The whole response is already in memory and is written in one call; close runs even
        	 // if write throws.
        	 FileOutputStream os = new FileOutputStream(f);
        	 try {
        		 os.write(binaryData);
        	 } finally {
        		 os.close();
        	 }
         } catch (FileNotFoundException fe) {
        	 // FileNotFoundException is caught first because it is a subclass of IOException. Both
        	 // cases end in the same failed notification and return before any database change.
        	 service.notificationBuilder.setProgress(0, 0, false);
        	 service.notificationBuilder.setContentTitle("Download failed");
        	 service.notificationBuilder.setOngoing(false);
        	 service.notificationManager.notify(0, service.notificationBuilder.build());
        	 return;
         } catch (IOException ioe) {
        	 service.notificationBuilder.setProgress(0, 0, false);
        	 service.notificationBuilder.setContentTitle("Download failed");
        	 service.notificationBuilder.setOngoing(false);
        	 service.notificationManager.notify(0, service.notificationBuilder.build());
        	 return;
         }
         
         SQLiteDatabase db = (new LibraryHelper(Application.getContext())).getWritableDatabase();
         // An existing row for this path is reactivated; otherwise a new Track is built with id 0
         // and saved.
         Track track = Track.findByPath(db, filename);
         if (track != null) {
        	 track.active = true;
        	 track.save(db);
         } else {
			 track = new Track(0, trackId, filename, artist, title, 0, new Date());
			 track.save(db);
         }
         db.close();
         
		 // Success is judged only by the track's id being positive after save.
		 if (track.id > 0) {
        	 service.notificationBuilder.setProgress(0, 0, false);
        	 service.notificationBuilder.setContentTitle("Download complete");
        	 service.notificationBuilder.setOngoing(false);
        	 service.notificationManager.notify(0, service.notificationBuilder.build());
		 } else {
        	 service.notificationBuilder.setProgress(0, 0, false);
        	 service.notificationBuilder.setContentTitle("Download failed");
        	 service.notificationBuilder.setOngoing(false);
        	 service.notificationManager.notify(0, service.notificationBuilder.build());
		 }
    }
}

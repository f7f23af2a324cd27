/*
 * Unpacks a LOCAL track's zip from the library on a background thread. It copies the MP3 and CDG
 * entries into fixed files in the app's private storage and points the service's mp3Path and
 * cdgPath at them. onPostExecute then runs on the main thread and signals onPreRoll only if both
 * paths were set; otherwise it reports the recorded error or a generic one.
 */
package net.melberen.karaokeanywhere.robot.service;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.melberen.karaokeanywhere.robot.Services.LibraryManager;

final class ZipExtractTask extends AsyncTask {
	final KaraokePlayerService service;
	String errorMessage = null;
	
	ZipExtractTask(final KaraokePlayerService service) {
		this.service = service;
	}
	
	private Void extractZip(String... params) {
		String path = params[0];
		ZipInputStream zis = null;
		
		try {
			LibraryManager lm = LibraryManager.getInstance();
			File zipfile = lm.getFile(path);
			
			InputStream is = new FileInputStream(zipfile);
			zis = new ZipInputStream(is);
			ZipEntry ze = zis.getNextEntry();
			while (ze != null) {
				// Matching is by lowercased name ending, so Song.MP3 counts as audio, and other
				// entries are skipped. A later entry of the same kind overwrites the earlier one,
				// so the last one found wins.
				if (ze.getName().toLowerCase().endsWith("mp3") || ze.getName().toLowerCase().endsWith("cdg")) {
					String outPath;
					if (ze.getName().toLowerCase().endsWith("mp3")) {
						outPath = ".mp3.mp3";
					} else {
						outPath = ".cdg.cdg";
					}
				    // MODE_PRIVATE truncates any existing file.
				    OutputStream os = service.openFileOutput(outPath, Context.MODE_PRIVATE);
				    try {
			 	    byte[] buf = new byte[1024];
				    int size;
					// Reads only the current entry; read returns -1 at its end.
					while ((size = zis.read(buf)) > 0) {
				        os.write(buf, 0, size);
					}
				    os.flush();
				    } finally {
					os.close();
				    }
					
					// Absolute path of the file just written, such as filesDir plus "/.mp3.mp3",
					// built to match where openFileOutput put it.
					String dataPath = service.getFilesDir().getAbsolutePath();
					if (!dataPath.endsWith("/")) {
						dataPath += "/";
					}
					
					if (ze.getName().toLowerCase().endsWith("mp3")) {
						service.mp3Path = dataPath + outPath;
					} else {
						service.cdgPath = dataPath + outPath;
					}
				}
				
				ze = zis.getNextEntry();
			}

			zis.close();
		} catch (FileNotFoundException fe) {
			// FileNotFoundException is caught before IOException, its superclass, so the more
			// specific message is kept.
			errorMessage = "The file could not be found.";
		} catch (IOException ioe) {
			errorMessage = "The file could not be read.";
		} finally {
			// After a failed read the zip, and the file under it, would stay open.
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException ioe) { }
			}
		}
		
		return null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return extractZip((String[]) params);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		if (service.mp3Path == null || service.cdgPath == null) {
			service.reportError(errorMessage != null ? errorMessage : "The file did not contain a playable song.");
		} else {
			if (service.listener != null) {
				service.listener.onPreRoll();
			}
		}
	}
}

/*
 * Downloads a CD+G stream from a URL into a private local file. Once 110592 bytes have been
 * written, it gives the decoder an input stream on that file, so decoding reads the file while the
 * download keeps appending to it. stop() clears the volatile flag, which ends the loop before the
 * next read. Connection and I/O failures are reported through the decoder's listener, and both
 * streams are closed when the run ends.
 */
package net.melberen.karaokeanywhere.robot.player;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import net.melberen.karaokeanywhere.robot.Application;

public final class StreamDownloader implements Runnable {

    final CdgDecoder decoder;

    String url;
    volatile Boolean running;

    public StreamDownloader(CdgDecoder decoder, String url) {
        this.decoder = decoder;
        this.url = url;
        this.running = true;
    }

    public final void stop() {
        running = false;
    }

    @Override
    public final void run() {
        InputStream in = null;
        OutputStream out = null;
        try {

            URLConnection urlConn = new URL(url).openConnection();
            in= new BufferedInputStream(urlConn.getInputStream());
        } catch (Exception e1) {
            // With no listener, this returns nothing here; in stays null, and the check below
            // returns instead.
            if(decoder.listener != null) {
                decoder.listener.onError();
                return;
            }
        }
        if (in == null) {
            if (decoder.listener != null) {
                decoder.listener.onError();
            }
            return;
        }
        byte[] buff = new byte[8192];
        int n = 0;
        Boolean playerStarted = false;
        try {
            // MODE_PRIVATE truncates the file, so each run starts a fresh copy under the same
            // fixed name.
            out = Application.getInstance().openFileOutput(".stream-cdg.cdg", Context.MODE_PRIVATE);
            int total = 0;
            // running is checked before each read, so stop takes effect only after the current
            // read returns.
            while ((running) && (n = in.read(buff)) != -1) {
                out.write(buff, 0 , n);
                total += n;
                // Start decoding from the local file once enough data is buffered
                if(!playerStarted && total >= 110592) {
                    // 110592 bytes are 4608 whole 24-byte packets. A stream that ends before this
                    // never reaches the decoder.
                    decoder.setInputStream(Application.getInstance().openFileInput(".stream-cdg.cdg"));
                    playerStarted = true;
                }
            }
        }  catch(IOException ex) {
            if(decoder.listener != null) {
                decoder.listener.onError();
            }
        }
        finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException ignored) {}
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {}
            }
        }
    }
}

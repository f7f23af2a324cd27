/*
 * Callbacks through which the decoder and the stream downloader report a usable input stream or a
 * failure.
 */
package net.melberen.karaokeanywhere.robot.player;

public interface PlaybackListener {
    void onReady();
    void onError();
}

/*
 * Holds one palette entry's 8-bit red, green and blue values, as filled in by the decoder.
 */
package net.melberen.karaokeanywhere.robot.player;

public final class CdgColor {

    short red;
    short green;
    short blue;

    final CdgDecoder decoder;

    public CdgColor(CdgDecoder decoder) {
        this.decoder = decoder;
    }

}

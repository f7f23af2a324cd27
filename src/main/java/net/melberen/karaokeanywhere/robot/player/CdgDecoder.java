package net.melberen.karaokeanywhere.robot.player;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Decodes a stream of 24-byte packets into a 300x216 array of palette indices and a 16-entry
 * palette.
 */
public final class CdgDecoder {

    public PlaybackListener listener = null;
    public StreamDownloader downloader = null;

    protected InputStream stream = null;

    /**
     * Every value written here is masked to 4 bits or is the XOR of two 4-bit values, so it always
     * indexes colors.
     */
    byte[] pixels = new byte[300 * 216];
    CdgColor[] colors = new CdgColor[16];

    public int packetCount = 0;

    /** The packet being read, and how many of its bytes have come in so far. */
    private final byte[] buffer = new byte[24];
    private int buffered = 0;

    public CdgDecoder() {
        // All 16 entries start as one shared black instance. loadColorTable puts new objects in
        // the slots and never changes this one.
        CdgColor defaultColor = new CdgColor(this);
        defaultColor.red = 0;
        defaultColor.green = 0;
        defaultColor.blue = 0;
        for (int i = 0; i < 16; ++i) {
            colors[i] = defaultColor;
        }
    }

    private void setPixel(int x, int y, byte color) {
        pixels[y * 300 + x] = color;
    }

    /**
     * Tiles are 6 pixels wide and 12 tall, so the screen holds 50 columns by 18 rows of them.
     */
    private void drawTile(byte[] data, boolean xor) {
        byte colorIndex1 = (byte) (data[0] & 0xF);
        byte colorIndex2 = (byte) (data[1] & 0xF);
        byte row = (byte) (data[2] & 0x1F);
        byte column = (byte) (data[3] & 0x3F);
        // The masks allow row up to 31 and column up to 63, and tiles past the screen are dropped.
        // For example, row 18 needs (18+1)*12 = 228 > 216.
        if ((row + 1) * 12 > 216 || (column + 1) * 6 > 300) {
            return;
        }
        byte[] pixelRows = new byte[12];
        for (int i = 0; i < 12; ++i) {
            pixelRows[i] = (byte) (data[4 + i] & 0x3F);
        }

        byte pixelValue = 0;

        // x walks the 12 pixel rows and y the 6 pixels in each row; bit 5 is the leftmost pixel.
        for (int x = 0; x < 12; ++x) {
            for (int y = 0; y < 6; ++y) {
                if (xor) {
                    pixelValue = pixels[(row * 12 + x) * 300 + (column * 6 + y)];
                }
                if ((pixelRows[x] & (1 << 5 - y)) != 0) {
                    // Set bits take the second color and clear bits the first. In XOR mode, the
                    // index is XORed with the one already there.
                    setPixel(column * 6 + y, row * 12 + x, xor ? (byte) (colorIndex2 ^ pixelValue) : colorIndex2);
                } else {
                    setPixel(column * 6 + y, row * 12 + x, xor ? (byte) (colorIndex1 ^ pixelValue) : colorIndex1);
                }
            }
        }
    }

    /**
     * Each color is two bytes with six used bits each. Red is bits 5-2 of the first byte; green is
     * bits 1-0 of the first then bits 5-4 of the second; blue is bits 3-0 of the second. hex8
     * fills slots 8..15 instead of 0..7.
     */
    private void loadColorTable(byte[] data, boolean hex8) {
        short[] color = new short[8];
        for(int i = 0; i < 8; ++i) {
            color[i] = (short) ((data[i * 2] << 8) | (data[i * 2 + 1] & 0xFF));
            color[i] &= 0x3F3F;
            CdgColor c = new CdgColor(this);
            c.red = (short) (color[i] >> 10);
            c.green = (short) (((color[i] >> 6) & 0xC) | ((color[i] >> 4) & 0x3));
            c.blue = (short) (color[i] & 0xF);

            //Convert to 8 bit from 4 bit
            c.red *= 17;
            // For example, a 4-bit value of 15 becomes 255 and 8 becomes 136.
            c.green *= 17;
            c.blue *= 17;

            colors[hex8 ? i+8 : i] = c;
        }
    }

    /**
     * Returns false when the read throws or the command is not 0x09. Any 0x09 packet returns true,
     * whether or not its instruction is handled. A read may bring part of a packet; at the end of
     * the stream so far, the packet is not counted and a later call goes on with it.
     */
    public final boolean readPacket()
    {
        boolean success = false;

        try
        {
            int n = 0;
            while (buffered < 24 && (n = stream.read(buffer, buffered, 24 - buffered)) != -1) {
                buffered += n;
            }
        }
        catch (IOException ex)
        {
            return success;
        }
        if (buffered < 24) {
            return success;
        }
        buffered = 0;

        // Counted before the command check, so skipped packets are included.
        packetCount++;

        CdgPacket packet = new CdgPacket(this);
        packet.command = buffer[0];
        packet.instruction = buffer[1];
        System.arraycopy(buffer, 2, packet.parityQ, 0, 2);
        System.arraycopy(buffer, 4, packet.data, 0, 16);
        System.arraycopy(buffer, 20, packet.parityP, 0, 4);

        //Only the lower six bits are used, so clear the upper two bits
        packet.command = (byte) (packet.command & 0x3F);
        packet.instruction = (byte)(packet.instruction & 0x3F);

        //If the recognized command is invalid, we do not process anything
        if (packet.command != 0x09)
        {
            return success;
        }

        //No parity check is performed.

        //Execute the command instruction in the packet
        switch (packet.instruction)
        {
            case 1:
                //Memory preset instruction
                byte color = (byte) (packet.data[0] & 0xF); //Used as color index
                byte repeat = (byte) (packet.data[1] & 0xF); //Used as the cycle index
                //Only a repeat index of 0 is handled
                if (repeat == 0)
                {
                    Arrays.fill(pixels, color);
                }
                //else ignore this repeated instruction
                break;

            case 2:
                //Border preset
                color = (byte) (packet.data[0] & 0xF);
                // Fills the top and bottom 12 pixel rows, then the left and right 6 pixel columns
                // of the rows between.
                Arrays.fill(pixels, 0, /*border height*/ 12 * 300, color);
                Arrays.fill(pixels, 300*216 - /*border height*/12 * 300, 300*216, color);
                for (int i = 12; i <= 204; ++i)
                {
                    Arrays.fill(pixels, i * 300, i * 300 + 6, color);
                    Arrays.fill(pixels, (i + 1) * 300 - 6, (i + 1) * 300, color);
                }
                break;
            case 6:
                drawTile(packet.data, false);
                break;
            case 20:
                //Not handled
                break;
            case 30:
                //Load color table lower 8 colors
                loadColorTable(packet.data, false);
                break;
            case 31:
                //Load color table upper 8 colors
                loadColorTable(packet.data, true);
                break;
            case 38:
                //Draw the tile XOR'ed with the current pixels
                drawTile(packet.data, true);

                break;
            case 24:
                //Not handled
                break;
            default:
                break;
        }

        //After we executed the command, we can return true
        success = true;
        return success;
    }

    /**
     * Keeps the stream for later readPacket calls; available() serves only as a probe. An
     * IOException there reports onError and returns false; otherwise onReady fires. With no
     * listener, only the return value reports the result.
     */
    public final boolean setInputStream(InputStream inputStream)
    {
        stream = inputStream;
        buffered = 0;
        boolean success = true;
        try
        {
            stream.available();
        }
        catch (IOException ex)
        {
            success = false;
            if(listener != null) {
                listener.onError();
            }

        }
        if(success) {
            if(listener != null) {
                listener.onReady();
            }
        }
        return success;
    }
}

/*
 * Holds one 24-byte CD+G subcode packet, split into its command, its instruction, two Q parity
 * bytes, 16 data bytes and four P parity bytes.
 */
package net.melberen.karaokeanywhere.robot.player;

public final class CdgPacket {

    final CdgDecoder decoder;

    byte command;
    byte instruction;
    byte[] parityQ;
    byte[] data;
    byte[] parityP;

    public CdgPacket(CdgDecoder decoder) {
        this.decoder = decoder;
        this.parityQ = new byte[2];
        this.data = new byte[16];
        this.parityP = new byte[4];
    }

}

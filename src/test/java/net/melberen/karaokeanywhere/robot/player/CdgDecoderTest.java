/*
 * Builds CD+G packets by hand into one buffer, runs them through a fresh CdgDecoder, then reads
 * back its pixel indices and palette. packet() appends a packet, decode() reads until every
 * appended packet is counted, and at() indexes the pixels row by row. JUnit makes a new instance
 * for each test, so each test starts with an empty buffer.
 */
package net.melberen.karaokeanywhere.robot.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;

/** The CD+G rules the decoder keeps: 300x216 indices, 6x12 tiles, a 16-entry palette. */
public class CdgDecoderTest {

	final ByteArrayOutputStream packets = new ByteArrayOutputStream();

	/** Adds a packet; the upper two bits of every byte are P/Q subcode bits the decoder ignores. */
	void packet(int command, int instruction, int... data) {
		// Bytes 2 and 3, and any bytes after the data, stay zero; the data starts at byte 4.
		byte[] p = new byte[24];
		p[0] = (byte) (command | 0xC0);
		p[1] = (byte) (instruction | 0xC0);
		for (int i = 0; i < data.length; i++) {
			p[4 + i] = (byte) (data[i] | 0xC0);
		}
		packets.write(p, 0, 24);
	}

	CdgDecoder decode() {
		CdgDecoder decoder = new CdgDecoder();
		decoder.setInputStream(new ByteArrayInputStream(packets.toByteArray()));
		// The loop ends only because readPacket counts every whole packet, ignored ones too.
		while (decoder.packetCount < packets.size() / 24) {
			decoder.readPacket();
		}
		return decoder;
	}

	static int at(CdgDecoder decoder, int x, int y) {
		// Pixels run row by row, 300 to a row, so (299, 215) is index 215 * 300 + 299 = 64799.
		return decoder.pixels[y * 300 + x];
	}

	@Test
	public void presetFillsTheScreenOnlyOnItsFirstRepeat() {
		packet(9, 1, 3, 0);
		// A repeat of 1 after a repeat of 0 is ignored, so even the last pixel still holds 3.
		packet(9, 1, 5, 1);
		CdgDecoder decoder = decode();
		assertEquals(3, at(decoder, 0, 0));
		assertEquals(3, at(decoder, 299, 215));
	}

	@Test
	public void borderIsOneTileWideAroundTheScreen() {
		// The sides are six pixels wide and the top and bottom twelve high, so the border covers x
		// 0–5 and 294–299, and y 0–11 and 204–215.
		packet(9, 2, 7);
		CdgDecoder decoder = decode();
		assertEquals(7, at(decoder, 150, 11));
		assertEquals(0, at(decoder, 150, 12));
		assertEquals(7, at(decoder, 150, 204));
		assertEquals(0, at(decoder, 150, 203));
		assertEquals(7, at(decoder, 5, 100));
		assertEquals(0, at(decoder, 6, 100));
		assertEquals(7, at(decoder, 294, 100));
		assertEquals(0, at(decoder, 293, 100));
	}

	@Test
	public void tilesDrawAndXorOnTheirCellAndOffScreenTilesAreDropped() {
		// Row 1, column 2: the first pixel row sets its leftmost and rightmost pixels.
		packet(9, 6, 1, 2, 1, 2, 0x21, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x3F);
		packet(9, 38, 0, 8, 1, 2, 0x20);
		// Row 18 starts at y 216 and column 50 at x 300, both past the screen, so color 5 must
		// appear nowhere.
		packet(9, 6, 0, 5, 18, 0, 0x3F);
		packet(9, 6, 0, 5, 0, 50, 0x3F);
		CdgDecoder decoder = decode();
		// The tile's cell is x 12–17, y 12–23. The XOR tile's 0x20 flips only x 12, by 8, and
		// color 0 leaves every other pixel as it was.
		assertEquals(2 ^ 8, at(decoder, 12, 12));
		assertEquals(1, at(decoder, 13, 12));
		assertEquals(2, at(decoder, 17, 12));
		assertEquals(2, at(decoder, 17, 23));
		assertEquals(0, at(decoder, 18, 12));
		for (int i = 0; i < decoder.pixels.length; i++) {
			assertTrue(decoder.pixels[i] != 5);
		}
	}

	@Test
	public void colorTablesLoadTheirHalfOfThePalette() {
		// Lower half, entry 0: red 15, green 10, blue 5. Upper half, entry 1 (slot 9): red 1, green 2, blue 3.
		packet(9, 30, 0x3E, 0x25);
		// Each entry packs 4-bit red, green and blue into the low six bits of two bytes. 0x3E,
		// 0x25 is 1111|10 and 10|0101, giving 15, 10, 5. Slot 9 follows slot 8's 0, 0 with 0x04,
		// 0x23, giving 1, 2, 3.
		packet(9, 31, 0, 0, 0x04, 0x23);
		CdgDecoder decoder = decode();
		CdgColor c = decoder.colors[0];
		assertEquals(255, c.red);
		assertEquals(170, c.green);
		assertEquals(85, c.blue);
		c = decoder.colors[9];
		assertEquals(17, c.red);
		assertEquals(34, c.green);
		assertEquals(51, c.blue);
	}

	@Test
	public void aPacketCutOffWhereTheDownloadHasGotToIsFinishedOnceTheRestArrives() throws Exception {
		packet(9, 1, 3, 0);
		packet(9, 2, 7);
		byte[] all = packets.toByteArray();
		File file = File.createTempFile("stream", ".cdg");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file); FileInputStream in = new FileInputStream(file)) {
			out.write(all, 0, 30);
			CdgDecoder decoder = new CdgDecoder();
			decoder.setInputStream(in);
			assertTrue(decoder.readPacket());
			// The 6 trailing bytes give false and no count. The decoder must keep them, since the
			// stream now yields only the other 18.
			assertFalse(decoder.readPacket());
			assertEquals(1, decoder.packetCount);
			out.write(all, 30, 18);
			assertTrue(decoder.readPacket());
			assertEquals(2, decoder.packetCount);
			assertEquals(7, at(decoder, 0, 0));
			assertEquals(3, at(decoder, 150, 100));
		}
	}

	@Test
	public void packetsOfOtherCommandsAreCountedButChangeNothing() {
		// This has the same instruction and data as a preset but command 8, so it is counted,
		// answered false, and the screen stays at 0.
		packet(8, 1, 4, 0);
		CdgDecoder decoder = new CdgDecoder();
		decoder.setInputStream(new ByteArrayInputStream(packets.toByteArray()));
		assertFalse(decoder.readPacket());
		assertEquals(1, decoder.packetCount);
		assertEquals(0, at(decoder, 0, 0));
	}
}

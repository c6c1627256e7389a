/*
 * Checks the request builders, the frame layer, SLIP escaping and the checksum against fixed bytes
 * and values, decoding each encoding back. The builders share one id counter across calls, so ids
 * are compared to the first one rather than to fixed numbers.
 */
package com.zebra.smb.sdk.slip;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The printer's JSON requests, and their framing. */
@RunWith(RobolectricTestRunner.class)
public class SlipTest {

    @Test
    public void buildersWriteJsonWithIncreasingIds() throws Exception {
        // Quotes in the file name test JSON escaping; length is expected as the string "16", while
        // priority in the wlan request stays a number.
        JSONObject read = new JSONObject(ZsbMessage.fileReadMessage("a\"b.txt", 4, 16));
        JSONObject get = new JSONObject(ZsbMessage.getSettingsMessage("appl.name", "wlan.ip"));
        JSONObject wlan = new JSONObject(ZsbMessage.wlanAddConfigurationMessageDhcp("Cafe \"5G\"", 3, "wpa psk", null));
        JSONObject reboot = new JSONObject(ZsbMessage.systemRebootMessage());

        assertEquals("file.read", read.getString("method"));
        assertEquals("a\"b.txt", read.getJSONObject("params").getString("name"));
        assertEquals("16", read.getJSONObject("params").getString("length"));
        assertEquals("get", get.getString("method"));
        assertEquals("[\"appl.name\",\"wlan.ip\"]", get.getJSONArray("params").toString());
        JSONObject p = wlan.getJSONObject("params");
        assertEquals("Cafe \"5G\"", p.getString("essid"));
        assertEquals(3, p.get("priority"));
        // A null psk leaves the key out entirely.
        assertFalse(p.has("psk"));
        assertEquals("dhcp", p.getJSONObject("address_resolution").getString("type"));
        assertEquals("system.reboot", reboot.getString("method"));
        int id = read.getInt("id");
        assertEquals(id + 1, get.getInt("id"));
        assertEquals(id + 2, wlan.getInt("id"));
        assertEquals(id + 3, reboot.getInt("id"));
    }

    @Test
    public void wrapAddsHeaderAndCrcAndUnwrapTakesThemOff() {
        // 0xC0 and 0xDB are SLIP's special bytes; the assertions show the frame layer carries them
        // unchanged, leaving escaping to SlipMessage.
        byte[] payload = {'{', (byte) 0xC0, (byte) 0xDB, '}'};
        byte[] frame = ZSlipMessage.wrapMessage(payload);
        byte[] next = ZSlipMessage.wrapMessage(payload);

        // The frame starts with the payload length 4, low byte first, then the bytes 0 and 1.
        assertArrayEquals(new byte[] {4, 0, 0, 1}, Arrays.copyOf(frame, 4));
        assertEquals(0, frame[5]);
        // Byte 4 rises by one per wrapMessage call; the byte cast keeps the check true when it
        // wraps from 0xFF to 0.
        assertEquals((byte) (frame[4] + 1), next[4]);
        byte[] body = Arrays.copyOf(frame, 6 + payload.length);
        assertArrayEquals(payload, Arrays.copyOfRange(body, 6, body.length));
        // The CRC covers the 6-byte header and the payload, and follows them directly.
        assertArrayEquals(CRC16ForZSlip.getCRC(body), Arrays.copyOfRange(frame, body.length, frame.length));
        assertArrayEquals(payload, ZSlipMessage.unwrapMessage(frame));
    }

    @Test
    public void slipEscapesEndAndEscAndDecodesBack() {
        byte[] data = {(byte) 0xC0, 'A', (byte) 0xDB, 'B'};
        byte[] packet = SlipMessage.encodePacket(data);
        // 0xC0 becomes DB DC, 0xDB becomes DB DD, and a single 0xC0 ends the packet, with none at
        // the start.
        assertArrayEquals(new byte[] {(byte) 0xDB, (byte) 0xDC, 'A', (byte) 0xDB, (byte) 0xDD, 'B', (byte) 0xC0}, packet);
        assertArrayEquals(data, SlipMessage.decodePacket(packet));
    }

    @Test
    public void crcIsCcittFalseLowByteFirst() {
        byte[] crc = CRC16ForZSlip.getCRC("123456789".getBytes(StandardCharsets.US_ASCII));
        // The check value 0x29B1, written low byte first.
        assertArrayEquals(new byte[] {(byte) 0xB1, 0x29}, crc);
    }
}

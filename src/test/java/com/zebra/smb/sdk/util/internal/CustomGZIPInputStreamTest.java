/*
 * Checks that CustomGZIPInputStream, given a plain zlib stream from DeflaterOutputStream, inflates
 * it back byte for byte while its crc field tracks the CRC-32 of exactly the bytes handed out. The
 * Inflating subclass exposes that field. The test reads in capped pieces at a nonzero offset, then
 * checks end of stream and that a read after close throws.
 */
package com.zebra.smb.sdk.util.internal;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Inflating a zlib stream while keeping the CRC-32 of what was returned. */
@RunWith(RobolectricTestRunner.class)
public class CustomGZIPInputStreamTest {

    static class Inflating extends CustomGZIPInputStream {
        Inflating(byte[] zlib) { super(new ByteArrayInputStream(zlib)); }
        long crc() { return crc.getValue(); }
    }

    @Test
    public void inflatesKeepingTheCrcOfWhatItReturned() throws IOException {
        byte[] data = new byte[5000];
        new Random(7).nextBytes(data);
        // Random bytes with a 2000-byte run of 'z' give the deflater both barely compressible and
        // highly repetitive input, and seed 7 keeps the run repeatable.
        Arrays.fill(data, 1000, 3000, (byte) 'z');
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zlib)) {
            out.write(data);
        }
        Inflating in = new Inflating(zlib.toByteArray());
        byte[] buf = new byte[data.length + 3];
        int at = 3;
        // Reading starts at offset 3 and asks for at most 700 bytes at a time, so the 5000 bytes
        // take at least eight reads. The loop stops on the first read that gives 0 or -1.
        for (int n; (n = in.read(buf, at, Math.min(700, buf.length - at))) > 0; ) at += n;

        // Only the span from offset 3 up to at is compared, so reading too many or too few bytes
        // fails here.
        assertArrayEquals(data, Arrays.copyOfRange(buf, 3, at));
        CRC32 expected = new CRC32();
        expected.update(data);
        assertEquals(expected.getValue(), in.crc());
        assertEquals(-1, in.read());
        in.close();
        assertThrows(IOException.class, () -> in.read(buf, 0, 1));
    }
}

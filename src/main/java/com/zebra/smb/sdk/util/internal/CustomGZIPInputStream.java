package com.zebra.smb.sdk.util.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.InflaterInputStream;

/**
 * Inflater stream that keeps a running CRC-32 of every byte it returns and latches end-of-stream
 * once the inflater reports -1.
 */
public class CustomGZIPInputStream extends InflaterInputStream {
    // GZIP magic number
    public static final int GZIP_MAGIC = 0x8b1f;

    /**
     * CRC-32 for uncompressed data.
     */
    protected CRC32 crc = new CRC32();

    /**
     * Indicates end of input stream.
     */
    protected boolean eos;

    /**
     * Indicates if the stream has been closed.
     */
    private boolean closed = false;

    /**
     * Creates a new input stream with a default buffer size.
     *
     * @param in the input stream
     */
    public CustomGZIPInputStream(InputStream in) {
        this(in, 512);
    }

    /**
     * Creates a new input stream. The size argument is not used.
     *
     * @param in   the input stream
     * @param size the requested input buffer size (ignored)
     */
    public CustomGZIPInputStream(InputStream in, int size) {
        super(in);
        crc.reset();
    }

    /**
     * Ensures that this stream is still open.
     *
     * @throws IOException if the stream has been closed
     */
    private void ensureOpen() throws IOException {
        if (closed) {
            throw new IOException("Stream Closed");
        }
    }

    /**
     * Closes this input stream and releases any system resources associated
     * with the stream.
     *
     * @throws IOException if an I/O error occurs
     */
    public void close() throws IOException {
        if (!closed) {
            super.close();
            // Set only after super.close returns, so a close that throws leaves the stream open
            // and a later close retries it.
            eos = true;
            closed = true;
        }
    }

    /**
     * Reads uncompressed data into an array of bytes. Blocks until some input
     * is available.
     *
     * @param buf the buffer into which the data is read
     * @param off the start offset of the data
     * @param len the maximum number of bytes to read
     * @return the actual number of bytes read, or -1 if the end of the
     * compressed input stream is reached
     * @throws IOException if an I/O error occurs or if this stream is
     *                     already closed
     */
    public int read(byte[] buf, int off, int len) throws IOException {
        ensureOpen();
        // After end-of-stream, reads return -1 without touching the inflater again.
        if (eos) {
            return -1;
        }

        int n = super.read(buf, off, len);
        if (n == -1) {
            eos = true;
        }
        else {
            // Only the n bytes written at off are added, so the CRC matches exactly what callers
            // received.
            crc.update(buf, off, n);
        }
        return n;
    }
}

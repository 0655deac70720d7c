// Stands in for ExoPlayer 2's DefaultExtractorsFactory under the obfuscated name `c.c_2`. It reads
// no samples: it looks in an MP4 header for the media's length, and nothing else.
package com.google.android.exoplayer2.c;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class c_2 {
    /** The header is looked for only in the first bytes, so a file with its index at the end is not read through. */
    private static final long HEADER_LIMIT = 1 << 20;
    private static final int MOOV = 0x6d6f6f76;
    private static final int MVHD = 0x6d766864;

    /** Returns the length in ms from the MP4 movie header (mvhd), or 0 when none is found. */
    public long readDurationMs(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(input));
        try {
            long read = 0;
            while (read < HEADER_LIMIT) {
                long size = in.readInt() & 0xFFFFFFFFL;
                int type = in.readInt();
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                read += header;
                if (type == MOOV) {
                    continue;
                }
                if (type == MVHD) {
                    int version = in.readInt() >>> 24;
                    long timescale;
                    long duration;
                    if (version == 1) {
                        in.readLong();
                        in.readLong();
                        timescale = in.readInt() & 0xFFFFFFFFL;
                        duration = in.readLong();
                    } else {
                        in.readInt();
                        in.readInt();
                        timescale = in.readInt() & 0xFFFFFFFFL;
                        duration = in.readInt() & 0xFFFFFFFFL;
                    }
                    return timescale > 0 && duration > 0 ? duration * 1000 / timescale : 0;
                }
                if (size < header || read + size - header > HEADER_LIMIT) {
                    return 0;
                }
                skip(in, size - header);
                read += size - header;
            }
        } catch (EOFException e) {
            // Not an MP4, or one without a movie header: the length stays unknown.
        }
        return 0;
    }

    private static void skip(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}

/*
 * Reads chars from a CharBuffer at any offset. seek rewinds the buffer, takes a fresh slice of it
 * and positions that slice. read then drains chars from the slice into the caller's buffer.
 */
package com.nothome.delta.text;

import java.io.IOException;
import java.nio.CharBuffer;

/**
 * Seekable source backed by a CharBuffer.
 */
public class CharBufferSeekableSource implements SeekableSource {

    public CharBuffer cb;
    public CharBuffer cur;

    public CharBufferSeekableSource(CharBuffer cb) {
        if (cb == null) throw new NullPointerException("cb");
        this.cb = cb;
        try {
            // Seeking to 0 here sets cur, so read works before any explicit seek.
            seek(0L);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public CharBufferSeekableSource(CharSequence cs) {
        this(CharBuffer.wrap(cs));
    }

    public void seek(long pos) throws IOException {
        cb.rewind();
        cur = cb.slice();
        // Seeking to the limit itself is allowed and leaves nothing to read; for example, a limit
        // of 5 accepts pos 5 but throws for 6.
        if (pos > cur.limit()) throw new IOException("pos " + pos + " cannot seek " + cur.limit());
        cur.position((int)pos);
    }

    public int read(CharBuffer buffer) throws IOException {
        return cur.read(buffer);
    }

    public void close() throws IOException {
        // do nothing
    }


}

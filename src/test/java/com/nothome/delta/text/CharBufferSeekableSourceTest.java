/*
 * Checks that CharBufferSeekableSource counts positions from the start of the buffer, not from the
 * position the wrapped buffer already had, and that seeking past its length fails.
 */
package com.nothome.delta.text;

import org.junit.Test;

import java.io.IOException;
import java.nio.CharBuffer;

import static org.junit.Assert.assertEquals;

public class CharBufferSeekableSourceTest {

  private static String read(SeekableSource source, int length) throws IOException {
    CharBuffer buffer = CharBuffer.allocate(length);
    int n = source.read(buffer);
    buffer.flip();
    // A negative count from read means the end of the source and is turned into null, so the tests
    // can assert that a source is exhausted.
    return n < 0 ? null : buffer.toString();
  }

  @Test
  public void seeksFromTheStartOfTheSource() throws IOException {
    CharBuffer whole = CharBuffer.wrap("0123456789");
    whole.position(3);
    SeekableSource source = new CharBufferSeekableSource(whole);
    // The buffer was moved to position 3, yet reading starts at 0.
    assertEquals("0123", read(source, 4));
    assertEquals("45", read(source, 2));
    source.seek(7);
    // Five characters are asked for but only three remain, so the short read returns 789.
    assertEquals("789", read(source, 5));
    assertEquals(null, read(source, 5));
    source.seek(10);
    assertEquals(null, read(source, 1));
    source.seek(1);
    assertEquals("12", read(source, 2));
  }

  @Test(expected = IOException.class)
  public void cannotSeekPastTheEnd() throws IOException {
    new CharBufferSeekableSource("abc").seek(4);
  }
}

/*
 * Iterator over string tokens with a typed nextToken method.
 */
package com.talnolio.liverebel.api.shaded.org.apache.http;

import java.util.Iterator;

public interface TokenIterator extends Iterator {

    boolean hasNext();

    String nextToken();
}

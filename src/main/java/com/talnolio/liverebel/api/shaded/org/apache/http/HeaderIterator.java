/*
 * Iterator over headers with a typed nextHeader method.
 */
package com.talnolio.liverebel.api.shaded.org.apache.http;

import java.util.Iterator;

public interface HeaderIterator extends Iterator {

    boolean hasNext();

    Header nextHeader();
}

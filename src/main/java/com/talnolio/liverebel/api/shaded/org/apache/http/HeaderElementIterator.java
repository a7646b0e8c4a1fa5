/*
 * Iterator over header elements with a typed nextElement method.
 */
package com.talnolio.liverebel.api.shaded.org.apache.http;

import java.util.Iterator;

public interface HeaderElementIterator extends Iterator {

    boolean hasNext();

    HeaderElement nextElement();
}

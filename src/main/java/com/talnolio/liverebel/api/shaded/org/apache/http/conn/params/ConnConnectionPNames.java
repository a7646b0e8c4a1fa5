/*
 * Declares a single string key naming an HTTP connection parameter.
 */
package com.talnolio.liverebel.api.shaded.org.apache.http.conn.params;

public interface ConnConnectionPNames {

    public static final String MAX_STATUS_LINE_GARBAGE = "http.connection.max-status-line-garbage";
}

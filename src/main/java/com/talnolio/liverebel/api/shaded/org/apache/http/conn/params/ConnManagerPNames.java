/*
 * Deprecated interface declaring three string keys for connection-manager parameters: a timeout, a
 * per-route connection limit and a total connection limit.
 */
package com.talnolio.liverebel.api.shaded.org.apache.http.conn.params;

@Deprecated
public interface ConnManagerPNames {

    @Deprecated
    public static final String TIMEOUT = "http.conn-manager.timeout";

    @Deprecated
    public static final String MAX_CONNECTIONS_PER_ROUTE = "http.conn-manager.max-per-route";

    @Deprecated
    public static final String MAX_TOTAL_CONNECTIONS = "http.conn-manager.max-total";
}

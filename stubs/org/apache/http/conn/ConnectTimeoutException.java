// Stand-in for Apache HttpClient's org.apache.http.conn.ConnectTimeoutException (the legacy
// Apache HTTP classes are not part of the Android SDK): a connect timeout.
package org.apache.http.conn;

import java.io.InterruptedIOException;

public class ConnectTimeoutException extends InterruptedIOException {

    public ConnectTimeoutException() {
    }

    public ConnectTimeoutException(String message) {
        super(message);
    }
}

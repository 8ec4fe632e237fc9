package com.torlelor.android.optional.interfaces;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Interface that defines the equivalent SocketFactory methods that may become
 * available conditionally.
 */
public interface IOptionalSocketFactory {

    /**
     * Opens a socket to host and port. Failures to resolve or connect surface as
     * UnknownHostException or IOException.
     */
    Socket createSocket(Context context, int connectionTimeout, String host, int port)
            throws UnknownHostException, IOException;
}

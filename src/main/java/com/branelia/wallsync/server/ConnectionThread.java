/*
 * Serves one HTTP connection on its own thread: run passes each request to the shared HttpService
 * until the thread is interrupted, the connection closes or handling throws, then shuts the
 * connection down.
 */
package com.branelia.wallsync.server;

import java.io.IOException;

import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public final class ConnectionThread extends Thread
{

    private final HttpService service;
    private final HttpServerConnection connection;

    public ConnectionThread(HttpService service, HttpServerConnection connection)
    {
        this.service = service;
        this.connection = connection;
    }

    @Override
    public final void run()
    {
        // One context is kept for the whole connection, so all requests on it share its
        // attributes.
        HttpContext context = new BasicHttpContext();
        try
        {
            while (!Thread.interrupted() && this.connection.isOpen())
            {
                this.service.handleRequest(connection, context);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            try {
                connection.shutdown();
            } catch (IOException ioexception) {}
        }
    }
}

package com.branelia.wallsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.server.ConnectionThread;
import com.branelia.wallsync.server.SharedFileHandler;
import com.branelia.wallsync.server.ZipFolderHandler;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * Runs the device's network side: NetworkManager's UDP socket on 10156 and the HTTP share server
 * on AppConfig.serverPort. Stopping the service closes the HTTP server; the UDP side has no stop
 * and keeps running.
 */
public class WSService extends Service {

	private ServerSocket serverSocket;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NetworkManager.getInstance().start();
		startServer();
	}

	/**
	 * A folder is asked for as its path followed by "/.zip" and goes to ZipFolderHandler; every
	 * other request goes to SharedFileHandler.
	 */
	private void startServer() {
		try {
			serverSocket = new ServerSocket(AppConfig.serverPort);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		HttpProcessor httpProcessor = HttpProcessorBuilder.create()
				.add(new ResponseDate()).add(new ResponseContent())
				.add(new ResponseConnControl()).build();
		UriHttpRequestHandlerMapper registry = new UriHttpRequestHandlerMapper();
		registry.register("*", new SharedFileHandler(AppConfig.storageDir));
		registry.register("*/.zip", new ZipFolderHandler(AppConfig.storageDir));
		new AcceptThread(serverSocket, new HttpService(httpProcessor, registry)).start();
	}

	@Override
	public void onDestroy() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			serverSocket = null;
		}
		super.onDestroy();
	}

	/**
	 * Hands each accepted connection to its own ConnectionThread; ends when the server socket is
	 * closed.
	 */
	private static final class AcceptThread extends Thread {
		private final ServerSocket serverSocket;
		private final HttpService httpService;

		AcceptThread(ServerSocket serverSocket, HttpService httpService) {
			this.serverSocket = serverSocket;
			this.httpService = httpService;
			setDaemon(true);
		}

		@Override
		public final void run() {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					// an accept under way when the service stops can still return one connection
					if (serverSocket.isClosed()) {
						socket.close();
						break;
					}
					DefaultBHttpServerConnection connection = new DefaultBHttpServerConnection(8 * 1024);
					connection.bind(socket);
					ConnectionThread thread = new ConnectionThread(httpService, connection);
					thread.setDaemon(true);
					thread.start();
				} catch (IOException e) {
					if (!serverSocket.isClosed()) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}

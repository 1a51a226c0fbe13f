/*
 * Keeps the process-wide networking state: one UDP socket on port 10156 shared by a UdpSender and
 * a UdpReceiver, the devices seen so far, and per-device queues of files to offer. start must run
 * before anything goes over the socket; it binds the port once and hands the same socket to both
 * workers. queueTransfer and sendNextTransfer keep only the head of each device's queue in flight,
 * and the next record is sent only when sendNextTransfer drops the head. Download workers are
 * stored by key so cancelRequest can stop them.
 */
package com.branelia.wallsync.net2;

import android.util.Log;

import com.branelia.wallsync.net.DownloadWorker;
import com.branelia.wallsync.transfer.DeviceInfo;
import com.branelia.wallsync.transfer.FileRecord;
import com.branelia.wallsync.protocol.ResourceRequest;
import com.branelia.wallsync.server.SharedPathMap;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public final class NetworkManager {
	private static NetworkManager instance = new NetworkManager();

	public static NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}

		return instance;
	}

	/**
	 * The body is empty; calling it initialises the class, which builds the singleton together
	 * with its sender and receiver.
	 */
	public static void preload() {
	}

	/**
	 * The sender and receiver get no socket here; start supplies it.
	 */
	private NetworkManager() {
		sender = new UdpSender(this);
		receiver = new UdpReceiver(this);
	}

	private final int port = 10156;

	private boolean started;

	private DatagramSocket socket;

	private UdpSender sender;
	private UdpReceiver receiver;

	private Map<Integer, Future> futures = new LinkedHashMap<Integer, Future>();

	/**
	 * Keyed by the string given to putRequest, so cancelRequest must receive that same string to
	 * find the worker.
	 */
	private Map<String, DownloadWorker> requests = new HashMap<String, DownloadWorker>();

	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();

	/** The share categories and their file counts a device last sent (msgid 1201). */
	private List categories = new ArrayList<>();
	private List fileList = new ArrayList<>();
	/**
	 * Keyed by device MAC; element 0 of each list is the record currently offered to that device.
	 */
	private Map<String , List<FileRecord>> transferQueues = new HashMap<>();

	/**
	 * Ignores a device whose MAC equals one already stored, so the first DeviceInfo for a given
	 * MAC is the one kept.
	 */
	protected final void addDevice(DeviceInfo di) {
		for (DeviceInfo deviceInfo : devices) {
			if (di.getMac().equals(deviceInfo.getMac())) {
				return;
			}
		}
		devices.add(di);
	}

	/**
	 * Only the call that makes the queue exactly one long sends a request. Example: f1 on an empty
	 * queue gives size 1 and f1 is sent; f2 then gives size 2 and nothing is sent;
	 * sendNextTransfer later removes f1 and sends f2.
	 */
	public final void queueTransfer(DeviceInfo deviceInfo, FileRecord fileRecord) {
	    List<FileRecord> transQueue = null;
	    if (transferQueues.containsKey(deviceInfo.getMac())) {
            transQueue = transferQueues.get(deviceInfo.getMac());
            transQueue.add(fileRecord);
        } else {
	        transQueue = new ArrayList<>();
	        transQueue.add(fileRecord);
	        transferQueues.put(deviceInfo.getMac(), transQueue);
        }

        // start transfer , for now first of trans queue as the one only transfer one
        if (null != transQueue && 1 == transQueue.size()) {
            ResourceRequest resourceRequest = new ResourceRequest();
			// 记录目标Ｕｒｌ
			SharedPathMap.paths.put(fileRecord.getFileName(), fileRecord.getFilePath());
			// If the IP cannot be resolved, the error is printed and the request is still enqueued
			// without an address set.
			try {
				resourceRequest.setAddress(InetAddress.getByName(deviceInfo.getIp()));
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			resourceRequest.setResourceName(fileRecord.getFileName());
			resourceRequest.setResourceLength(fileRecord.getFileSize());
			resourceRequest.setShareType(fileRecord.getFileType());
			resourceRequest.setResourceMd5("");
			resourceRequest.setSign("");
			sender.enqueue(resourceRequest);
        }
    }

    public final void trackFuture(Integer id, Future future) {
		futures.put(id, future);
	}

	/**
	 * The only effects are removing the worker and clearing its running flag; an unknown id just
	 * logs.
	 */
	public final void cancelRequest(String id) {
		DownloadWorker worker = requests.remove(id);
		if (worker != null) {
			Log.i("wallsync","jiarule====================");
			worker.running = false;
		} else {
			Log.i("wallsync","meijiarule====================");
		}
	}

	public final void putRequest(String md5, DownloadWorker worker) {
		requests.put(md5, worker);
	}

	protected final void setCategories(List categories) {
		this.categories = categories;
	}

	/**
	 * Runs once; later calls return while started is true. When the port cannot be bound nothing
	 * starts and started stays false, so a later call tries again.
	 */
	public final void start() {
		if (started)
			return;
		try {
			socket = new DatagramSocket(port);
		} catch (SocketException e) {
			e.printStackTrace();
			return;
		}
		sender.start(socket);
		receiver.start(socket);
		started = true;
	}

	/**
	 * Drops element 0 of the device's queue and, if another record remains, sends it the same way
	 * queueTransfer does. A device with no queue or an empty one is ignored.
	 */
	protected final void sendNextTransfer(DeviceInfo deviceInfo) {
		if (transferQueues.containsKey(deviceInfo.getMac())) {
			List<FileRecord> transQueue = transferQueues.get(deviceInfo.getMac());
			if (null != transQueue && transQueue.size() > 0) {
				transQueue.remove(0);
				if (transQueue.size() > 0) {
					FileRecord fileRecord = transQueue.get(0);
					ResourceRequest resourceRequest = new ResourceRequest();
					SharedPathMap.paths.put(fileRecord.getFileName(), fileRecord.getFilePath());
					try {
						resourceRequest.setAddress(InetAddress.getByName(deviceInfo.getIp()));
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					resourceRequest.setResourceName(fileRecord.getFileName());
					resourceRequest.setResourceLength(fileRecord.getFileSize());
					resourceRequest.setShareType(fileRecord.getFileType());
					resourceRequest.setResourceMd5("");
					resourceRequest.setSign("");
					sender.enqueue(resourceRequest);
				}
			}
		}
	}

	protected final void setFileList(List list) {
		fileList = list;
	}

	public final UdpSender getSender() {
		if (sender == null) {
			started = false;
			start();
		}
		return sender;
	}

	public final UdpReceiver getReceiver() {
		return receiver;
	}

	protected final void clearDevices() {
		devices.clear();
	}

	/**
	 * Returns the live list, so callers see later adds and clears.
	 */
	public final List<DeviceInfo> getDevices() {
		return devices;
	}

	public final List getCategories() {
		return categories;
	}

	public final List getFileList() {
		return fileList;
	}

}

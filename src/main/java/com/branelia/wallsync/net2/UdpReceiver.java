/*
 * Receives JSON datagrams in a loop, wraps each in a BaseMessage and dispatches on its message id.
 * It answers discovery, records peers, accepts or defers incoming file transfers, cancels or
 * advances transfers, and exchanges share summaries and file lists. One 2048-byte buffer and
 * packet are reused for every receive, so the sender address and port it exposes belong to the
 * most recent datagram. The sender's queue falls back to that address for messages that carry
 * none. Requests from unknown users are queued as deferred tasks that a later 1008 message takes
 * up; requests from stored users are checked and downloaded at once on the shared executor.
 */
package com.branelia.wallsync.net2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.branelia.wallsync.SignatureVerifier;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.protocol.BaseMessage;
import com.branelia.wallsync.protocol.DeviceInfoMessage;
import com.branelia.wallsync.protocol.ShareFileListMessage;
import com.branelia.wallsync.protocol.ShareSummaryMessage;
import com.branelia.wallsync.protocol.MessageReader;
import com.branelia.wallsync.protocol.TaskStatusMessage;
import com.branelia.wallsync.transfer.DeviceInfo;
import com.branelia.wallsync.transfer.DeviceType;
import com.branelia.wallsync.transfer.DownloadProgress;
import com.branelia.wallsync.transfer.FileRecord;
import com.branelia.wallsync.transfer.TaskQueue;
import com.branelia.wallsync.transfer.TransferTask;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UdpReceiver implements Runnable {
	private DatagramSocket socket;
	private DatagramPacket packet;
	/**
	 * Set by start(), and checked by the loop before each receive.
	 */
	private boolean running;
	private byte[] buffer;
	NetworkManager owner;

	public UdpReceiver(NetworkManager owner) {
		this.owner = owner;
		// Datagrams longer than 2048 bytes are truncated to this size by receive.
		this.buffer = new byte[2048];
		this.packet = new DatagramPacket(this.buffer, this.buffer.length);
	}

	private void dispatch(BaseMessage msg) {
		// Any exception in a branch, whether from JSON, substrings or a DAO, is caught at the end
		// and the message is dropped with only a stack trace.
		try {
			switch (msg.getMsgId()) {
			case 1000: {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(AppUtils.context);
				boolean syncOn = sp.getBoolean("com.branelia.sync.on.off", true);
				// Discovery is answered only while the sync preference is on, which is its
				// default, and only when the request did not come from this device's own address.
				// That way the sweep never answers itself. The reply carries no address, so the
				// sender sends it to this request's source.
				if (syncOn
						&& !getSenderAddress().getHostAddress().equals(
								AppUtils.ipAddress)) {
					DeviceInfoMessage dim = new DeviceInfoMessage();
					JSONObject json = new JSONObject();
					dim.setJson(json);
					json.put("shareport", AppConfig.serverPort);
					dim.putIntField(0, 1);
					dim.putIntField(4, 1003);
					dim.putIntField(1, 1);
					dim.putStringField(16, Build.VERSION.RELEASE);
					dim.putStringField(2, AppUtils.deviceId);
					dim.putStringField(3, AppUtils.deviceName);
					this.owner.getSender().enqueue(dim);
				}
			}
				break;

			case 1003: {
				JSONObject json = msg.getJson();
				DeviceInfo di = new DeviceInfo();
				di.setDeviceName(json.optString("hostname"));
				di.setMac(json.optString("userid"));
				di.setIp(getSenderAddress().getHostAddress());
				di.setPort(json.optInt("shareport"));
				// osid 0 marks a PC and 1 an Android device; any other value leaves the platform
				// unset.
				switch (json.optInt("osid")) {
				case 0:
					di.setPlatform(DeviceType.PC);
					break;
				case 1:
					di.setPlatform(DeviceType.ANDROID);
					break;
				default:
					break;
				}
				this.owner.addDevice(di);
				if (AppUtils.isEnabled) {
					Log.i("branelia", "添加了===================");
				}
				AppUtils.context.sendBroadcast(new Intent("device_refresh"));
			}
				break;

			case 1008: {
				JSONObject resultJson = msg.getJson();
				String publicKey = resultJson.optString("pk");
				
				// Takes one deferred task; with none waiting, the key in this message is ignored.
				TransferTask task = TaskQueue.getInstance().pollDeferred();
				if (task == null) {
					break;
				}
				FileRecord rd = task.getRecord();
				// The record is marked state 1 and saved before the key is checked, so it stays
				// stored even if verification then fails.
				rd.setTime(System.currentTimeMillis());
				rd.setState(1);
				DaoFactory.getInstance();
				DaoFactory.getFileTransferDao().saveOrUpdate(rd);
				AppUtils.context.sendBroadcast(new Intent("ft_data_up"));
				// Only a trusted task stores the sender as a device, with the received key as its
				// uuid and type 2.
				if (task.isTrusted()) {
					DeviceInfo fromDevice = task.getRecord().getFromDevice();
					fromDevice.setMac(task.getUserId());
					fromDevice.setUuid(publicKey);
					fromDevice.setType(2);
					DaoFactory.getInstance();
					DaoFactory.getDeviceDao().insert(fromDevice);
					AppUtils.context.sendBroadcast(new Intent("data_up"));
				}
				// The signature must cover user id, URL, file name and MD5 joined in that order;
				// an empty key leaves the task dropped with its record at state 1.
				if (!TextUtils.isEmpty(publicKey) && task != null) {
					if (SignatureVerifier.verify(publicKey, task.getSign(), task.getUserId()+task.getUrl()+task.getFileName()+task.getMd5())) {
						task.getType();
						// The download key is the user id followed by the task id, the same form
						// 1104 cancels by; the task id also goes in as the status type.
						FileSendTask fileSendTask = new FileSendTask(this,task.getUserId()+task.getTaskId(),task.getFileName(), task.getMd5(), task.getUrl(),rd,task.getTaskId(),task.isTrusted());
						fileSendTask.setAddress(getSenderAddress());
						fileSendTask.setPort(getSenderPort());
						Future<?> fileDownloadFuture = AppUtils.executorService
								.submit(fileSendTask, task.getFileName());
						this.owner.trackFuture(rd.getId(),
								fileDownloadFuture);
					} else {
						// A failed check sends status 2 in field 13 with no address, so it goes to
						// the latest datagram's source, and marks the record state 2.
						TaskStatusMessage trsm = new TaskStatusMessage();
						JSONObject json = new JSONObject();
						trsm.setJson(json);
						try {

							trsm.putIntField(4, 1101);
							trsm.putIntField(0, 1);
							trsm.putStringField(2, AppUtils.deviceId);// 用户ID
							trsm.putStringField(7, task.getFileName());// 名称
							trsm.putIntField(17, task.getTaskId());
							trsm.putIntField(13, 2);
						} catch (Exception e) {
							e.printStackTrace();
						}
						this.owner.getSender().enqueue(trsm);
						rd.setState(2);
						DaoFactory.getInstance();
						DaoFactory.getFileTransferDao().updateByPath(rd);
					}
				}
			}
				break;
			case 1100: {
				MessageReader reader = new MessageReader();
				JSONObject json = msg.getJson();
				reader.setJson(json);

				String fileName = reader.getStringField(7);
				String sign = reader.getStringField(10);
				String userId = reader.getStringField(2);
				String md5 = reader.getStringField(12);
				String deviceName = reader.getStringField(3);
				String url = msg.getJson().optString("url");
				int taskId = msg.getJson().optInt("taskid");
				long length = msg.getJson().optLong("rslen");
				int osid = reader.getOsId();
				// Names that resolve outside their category folder are dropped before any record
				// is made.
				if (!isInsideStorage(fileName)) {
					break;
				}
				DaoFactory.getInstance();
				// quotes are doubled so the id cannot break out of the SQL literal
				List<DeviceInfo> ds = DaoFactory.getDeviceDao().query(
						"user_id='" + (userId != null ? userId.replace("'", "''") : null) + "'");
				// The path is storage dir, category folder and name, the same path FileSendTask
				// looks the record up by after downloading.
				FileRecord rd = new FileRecord();
				rd.setFileType(AppUtils.getCategoryId(fileName));
				rd.setFileSize(length);
				rd.setFilePath(AppConfig.storageDir
						+ AppUtils.getFileCategory(fileName) + "/" + fileName);
				// An unknown user id defers the request: a task holding the record, signature and
				// sender is queued for a later 1008 message, and nothing is saved yet.
				if (ds.isEmpty()) {
					TransferTask task = new TransferTask();
					task.setTaskId(taskId);
					task.setUserId(userId);
					task.setUrl(url);
					rd.setFileName(fileName);
					rd.setSoftwareName(fileName);
					task.setAddress(getSenderAddress());
					task.setPort(getSenderPort());
					task.setOsid(osid);
					DeviceInfo di = new DeviceInfo();
					di.setDeviceName(deviceName);
					di.setMac(userId);
					if (url != null) {
						di.setIp(url.substring(url.indexOf(":") + 3,
								url.lastIndexOf(":")));
					}
					rd.setFromDevice(di);
					task.setRecord(rd);
					task.setFileName(fileName);
					task.setSign(sign);
					task.setMd5(md5);
					TaskQueue.getInstance().enqueue(task);
				} else {
					rd.setFileName(fileName);
					rd.setSoftwareName(fileName);
					DeviceInfo di = new DeviceInfo();
					di.setDeviceName(deviceName);
					di.setMac(userId);
					rd.setFromDevice(di);
					rd.setTime(System.currentTimeMillis());
					rd.setState(1);
					DaoFactory.getInstance();
					DaoFactory.getFileTransferDao().saveOrUpdate(rd);
					AppUtils.context.sendBroadcast(new Intent("ft_data_up"));
					// The first stored device's uuid serves as the verification key.
					String key = ds.get(0).getUuid();
					// A PC (osid 0) must sign user id, URL, name and MD5 with that key; a case
					// matching neither branch starts nothing and leaves the record at state 1.
					if (osid==0&&SignatureVerifier.verify(key, sign, userId+url+fileName+md5)) {
						FileSendTask fileSendTask = new FileSendTask(this,
								userId+taskId,fileName, md5, url,
								rd, taskId,true);
						fileSendTask.setAddress(getSenderAddress());
						fileSendTask.setPort(getSenderPort());
						Future<?> fileDownloadFuture = AppUtils.executorService
								.submit(fileSendTask);
						this.owner.trackFuture(rd.getId(),
								fileDownloadFuture);
					}else if(osid==1&&TextUtils.isEmpty(key)){
						// A phone sends no signature; a device kept with a key (a PC) must sign.
						FileSendTask fileSendTask = new FileSendTask(this,
								userId+taskId,fileName, md5, url,
								rd, taskId,true);
						fileSendTask.setAddress(getSenderAddress());
						fileSendTask.setPort(getSenderPort());
						Future<?> fileDownloadFuture = AppUtils.executorService
								.submit(fileSendTask);
						this.owner.trackFuture(rd.getId(),
								fileDownloadFuture);
					}

				}
			}

				break;
			// Handles an application package the same way as 1100, except the software name comes
			// from appname and a deferred task is marked with setTypeToOne.
			case 1102: {
				MessageReader reader = new MessageReader();
				JSONObject json = msg.getJson();
				reader.setJson(json);

				String fileName = reader.getStringField(7);
				String sign = reader.getStringField(10);
				String userId = reader.getStringField(2);
				String md5 = reader.getStringField(12);
				String deviceName = reader.getStringField(3);
				String url = msg.getJson().optString("url");
				String appName = msg.getJson().optString("appname");
				int taskId = msg.getJson().optInt("taskid");
				int osid = reader.getOsId();
				long length = msg.getJson().optLong("rslen");
				if (!isInsideStorage(fileName)) {
					break;
				}
				DaoFactory.getInstance();
				// quotes are doubled so the id cannot break out of the SQL literal
				List<DeviceInfo> ds = DaoFactory.getDeviceDao().query(
						"user_id='" + (userId != null ? userId.replace("'", "''") : null) + "'");

				FileRecord rd = new FileRecord();
				rd.setFileType(AppUtils.getCategoryId(fileName));
				rd.setFileSize(length);
				rd.setFilePath(AppConfig.storageDir
						+ AppUtils.getFileCategory(fileName) + "/" + fileName);
				if (ds.isEmpty()) {
					TransferTask task = new TransferTask();
					task.setTaskId(taskId);
					task.setOsid(osid);
					task.setUserId(userId);
					task.setUrl(url);
					task.setTypeToOne();
					task.setAddress(getSenderAddress());
					task.setPort(getSenderPort());
					rd.setFileName(fileName);
					rd.setSoftwareName(appName);
					DeviceInfo di = new DeviceInfo();
					di.setMac(userId);
					di.setDeviceName(deviceName);
					if (url != null) {
						di.setIp(url.substring(url.indexOf(":") + 3,
								url.lastIndexOf(":")));
					}
					rd.setFromDevice(di);
					task.setRecord(rd);
					task.setFileName(fileName);
					task.setSign(sign);
					task.setMd5(md5);
					TaskQueue.getInstance().enqueue(task);
				} else {
					rd.setFileName(fileName);
					rd.setSoftwareName(appName);
					DeviceInfo di = new DeviceInfo();
					di.setMac(userId);
					di.setDeviceName(deviceName);
					rd.setFromDevice(di);
					rd.setTime(System.currentTimeMillis());
					rd.setState(1);
					DaoFactory.getInstance();
					DaoFactory.getFileTransferDao().saveOrUpdate(rd);
					AppUtils.context.sendBroadcast(new Intent("ft_data_up"));
					String key = ds.get(0).getUuid();
					// Joins both 1100 conditions: a PC must verify its signature, and a phone must
					// have no stored key.
					if ((osid==0&&SignatureVerifier.verify(key, sign, userId+url+fileName+md5)) || (osid==1&&TextUtils.isEmpty(key))) {
						FileSendTask fileSendTask = new FileSendTask(this,
								userId+taskId,fileName, md5, url,
								rd, taskId,true);
						fileSendTask.setAddress(getSenderAddress());
						fileSendTask.setPort(getSenderPort());
						Future<?> fileDownloadFuture = AppUtils.executorService
								.submit(fileSendTask);
						this.owner.trackFuture(rd.getId(),
								fileDownloadFuture);
					}

				}
			}

				break;
			case 1101: {
				JSONObject resultJson = msg.getJson();
				DeviceInfo di = new DeviceInfo();
				di.setMac(resultJson.optString("userid"));
				di.setIp(getSenderAddress().getHostAddress());
				// Hands the peer's user id and source address to the owner's next-transfer step.
				this.owner.sendNextTransfer(di);
			}
				break;
			case 1104: {
				JSONObject json = msg.getJson();
				String userId = json.optString("userid");
				int taskId = json.optInt("taskid");
				// Builds the key in the same form as a download task's key: user id followed by
				// task id.
				this.owner.cancelRequest(userId+taskId);
			}
				break;
			case 1200:
				msg.getJson();
				sendDeviceList();
				break;
			case 1201: {
				JSONObject json = msg.getJson();
				JSONArray jSONArray = json.getJSONArray("sharesum");
				List<DownloadProgress> sums = AppUtils.refreshCategoryCounts(false);
				for (int i = 0; i < jSONArray.length(); i++) {
					for (DownloadProgress dp : sums) {
						if (jSONArray.getJSONObject(i).optInt("t") == dp
								.getTotal()) {
							dp.setPercent(jSONArray.getJSONObject(i)
									.optInt("c"));
							break;
						}
					}
				}
				owner.setCategories(sums);
				AppUtils.context.sendBroadcast(new Intent(
						"com.branelia.filecategory.changed"));
			}
				break;
			case 1202: {
				JSONObject json = msg.getJson();
				int type = json.optInt("sharetype");
				DaoFactory.getInstance();
				// type comes from optInt, so the query text holds only digits, and a missing
				// sharetype gives 0.
				List<FileRecord> files = DaoFactory.getFileRecordDao().query(
						"file_type=" + type);
				ShareFileListMessage list = new ShareFileListMessage();
				list.setAddress(getSenderAddress());
				list.setShareType(type);

				list.setFileList(files);
				this.owner.getSender().enqueue(list);
			}
				break;
			case 1203: {
				List<FileRecord> fl = new ArrayList<FileRecord>();
				JSONObject json = msg.getJson();
				int t = json.optInt("sharetype");
				String userId = json.optString("userid");
				String hostname = json.optString("hostname");
				DeviceInfo fromDevice = new DeviceInfo();
				fromDevice.setMac(userId);
				fromDevice.setDeviceName(hostname);
				// getJSONArray throws when fl is missing, which drops the whole message.
				JSONArray fLs = json.getJSONArray("fl");
				for (int j = 0; j < fLs.length(); j++) {
					FileRecord fr = new FileRecord();
					fr.setFileName(fLs.getJSONObject(j).optString("n"));
					fr.setFileSize(fLs.getJSONObject(j).optLong("l"));
					fr.setFileType(t);
					fr.setFromDevice(fromDevice);
					fl.add(fr);
				}
				owner.setFileList(fl);
				AppUtils.context.sendBroadcast(new Intent(
						"com.branelia.filelist.changed"));
			}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the category folder and the target to canonical paths and requires the target to
	 * lie strictly inside the folder. ../x.jpg climbs out and fails, and a name that resolves to
	 * the folder itself fails for lack of the trailing separator. Any IO error also rejects.
	 */
	private static boolean isInsideStorage(String fileName) {
		if (fileName == null) {
			return false;
		}
		try {
			File base = new File(AppConfig.storageDir
					+ AppUtils.getFileCategory(fileName)).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void sendDeviceList() {
		// Fills each category's percent with the stored record count for the type held in
		// getTotal, then sends the list to the latest sender.
		List<DownloadProgress> serviceList = AppUtils
				.refreshCategoryCounts(false);
		for (DownloadProgress summary : serviceList) {
			DaoFactory.getInstance();
			int size = DaoFactory.getFileRecordDao().countByType(
					summary.getTotal());
			summary.setPercent(size);
		}
		ShareSummaryMessage shareSummaryMessage = new ShareSummaryMessage();
		shareSummaryMessage.setAddress(getSenderAddress());
		shareSummaryMessage.setSummaryList(serviceList);
		this.owner.getSender().enqueue(shareSummaryMessage);
	}

	/**
	 * Both getters read the shared packet, so from another thread they describe whichever datagram
	 * arrived last. Before the first receive the address is null and the port is -1.
	 */
	public final InetAddress getSenderAddress() {
		return this.packet != null ? this.packet.getAddress() : null;
	}

	public final int getSenderPort() {
		return this.packet != null ? this.packet.getPort() : 0;
	}

	/**
	 * 接收消息线程
	 * 
	 * @param socket
	 */
	public final void start(DatagramSocket socket) {
		this.socket = socket;
		this.running = true;
		AppUtils.executorService.submit(this);
	}

	@Override
	public final void run() {
		while (this.running) {
			try {
				if (AppUtils.isEnabled) {
					Log.i("branelia", "jiebao====================");
				}
				// receive shrinks the packet length to each datagram's size, so it is reset every
				// time; otherwise later datagrams would be cut to the previous size.
				this.packet.setLength(2048);
				this.socket.receive(this.packet);
				if (AppUtils.isEnabled) {
					Log.i("branelia", "receive data len:" + packet.getLength());
				}
				String recdata = new String(packet.getData(), 0, packet
						.getLength(), "utf-8");
				if (AppUtils.isEnabled) {
					Log.i("branelia", "receive:" + recdata);
				}
				// A payload that is not a JSON object throws here and is skipped, and the loop
				// goes on receiving.
				JSONObject json = new JSONObject(recdata);
				BaseMessage msg = new BaseMessage();
				msg.setJson(json);
				dispatch(msg);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

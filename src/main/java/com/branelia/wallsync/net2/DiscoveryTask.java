/*
 * Sweeps the local subnet for peers. It empties the owner's device list and builds one device-info
 * request. It sends that request as a unicast datagram to each host of this device's /24 network,
 * then to two fixed hosts, all on port 10156. Replies arrive through the receiving side, not here.
 * It sends on the owner's socket directly and overwrites the owner's packet field rather than
 * using its queue.
 */
package com.branelia.wallsync.net2;

import android.os.Build;

import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.protocol.DeviceInfoMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONObject;

/**
 * 发现设备线程
 *
 */

final class DiscoveryTask implements Runnable {
	final UdpSender owner;

	DiscoveryTask(UdpSender sender) {
		this.owner = sender;
	}

	/**
	 * 发现设备线程
	 */
	@Override
	public final void run() {
		this.owner.owner.clearDevices();
		DeviceInfoMessage dim = new DeviceInfoMessage();
		JSONObject json = new JSONObject();
		dim.setJson(json);
		try{
			
			// A failure while filling any field is only printed, and the sweep still sends
			// whatever the message holds.
			dim.putIntField(0, 1);
			dim.putIntField(4, 1000);
			dim.putIntField(1, 1);
			dim.putStringField(16, Build.VERSION.RELEASE);
			dim.putStringField(2, AppUtils.deviceId);
			dim.putStringField(3, AppUtils.deviceName);
		}catch(Exception e){
			e.printStackTrace();
		}
		String header = AppUtils.ipAddress.substring(0,
				(AppUtils.ipAddress.lastIndexOf(".") + 1));
		for (int i = 1; i < 255; i++) {
			String target = header + i;
			try {
				this.owner.packet = new DatagramPacket(dim.toBytes(),
						dim.byteLength(), InetAddress.getByName(target),
						10156);
				this.owner.socket.send(this.owner.packet);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try{
			this.owner.packet = new DatagramPacket(dim.toBytes(),
					dim.byteLength(), InetAddress.getByName(UdpSender.discoveryHosts[0]),
					10156);
			this.owner.socket.send(this.owner.packet);
			
			this.owner.packet = new DatagramPacket(dim.toBytes(),
					dim.byteLength(), InetAddress.getByName(UdpSender.discoveryHosts[1]),
					10156);
			this.owner.socket.send(this.owner.packet);
		}catch(UnknownHostException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

/*
 * Sends queued messages one at a time from a single worker. enqueue adds under the queue's lock
 * and wakes the worker, which waits while the queue is empty and otherwise sends the head. A
 * message without an address goes to the receiver's most recent datagram source. It also starts
 * the subnet discovery task, which uses this socket and packet field directly.
 */
package com.branelia.wallsync.net2;

import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.protocol.BaseMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.LinkedList;
import java.util.List;

public final class UdpSender implements Runnable {
	/**
	 * Holds BaseMessage objects and is guarded by its own monitor.
	 */
	private List queue;
	private boolean running;
	DatagramPacket packet;
	DatagramSocket socket;
	NetworkManager owner;
	/**
	 * The two fixed hosts DiscoveryTask also asks after its sweep; runs on one machine point them at
	 * a loopback address.
	 */
	public static String[] discoveryHosts = { "192.168.17.20", "192.168.16.118" };

	public UdpSender(NetworkManager owner) {
		this.queue = new LinkedList();
		this.owner = owner;
	}

	/**
	 * 发现设备
	 */
	public final void broadcastDiscovery() {
		AppUtils.executorService.submit(new DiscoveryTask(this));
	}

	/**
	 * 消息加入消息队列
	 * 
	 * @param msg
	 */
	public final void enqueue(BaseMessage msg) {
		synchronized (this.queue) {
			this.queue.add(msg);
			this.queue.notify();
		}
	}

	/**
	 * 发送消息线程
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
			synchronized (this.queue) {
				if (this.queue.isEmpty()) {
					try {
						this.queue.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt while waiting ends the loop.
						this.running = false;
					}
				} else {
					// Sending happens while the lock is held, so enqueue calls wait for each send
					// to finish.
					BaseMessage msg = (BaseMessage) this.queue.remove(0);
					this.packet = new DatagramPacket(msg.toBytes(), msg
							.byteLength());
					if (msg.getAddress() != null) {
						this.packet.setAddress(msg.getAddress());
						this.packet.setPort(msg.getPort());
					} else {
						if (this.owner.getReceiver().getSenderAddress() != null) {
							this.packet.setAddress(this.owner.getReceiver()
									.getSenderAddress());
						}
						// getSenderPort gives -1 before the receiver's first datagram, and the
						// port is then left unset.
						if (this.owner.getReceiver().getSenderPort() != -1) {
							this.packet.setPort(this.owner.getReceiver()
									.getSenderPort());
						}
					}
					try {
						this.socket.send(this.packet);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}

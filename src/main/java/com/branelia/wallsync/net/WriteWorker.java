package com.branelia.wallsync.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class WriteWorker implements Runnable {
    private List buffer;
    private boolean running;

    WriteWorker(DownloadWorker owner) {
        super();
        this.owner = owner;
        this.running = true;
        this.buffer = new ArrayList();
    }

    @Override
    public final void run() {
        while (true) {
            if (!this.running) {
                break;
            }
            synchronized (this.buffer) {
                if (this.buffer.isEmpty()) {
                    try {
                    	this.buffer.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    while (!this.buffer.isEmpty()) {
                        final byte[] bytes = (byte[]) this.buffer.remove(0);
                        try {
                            owner.outputStream.write(bytes);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    final DownloadWorker owner;
}

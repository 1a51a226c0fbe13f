package com.branelia.wallsync.activity;

import android.os.AsyncTask;

import com.branelia.wallsync.net2.NetworkManager;

final class RefreshDevicesTask extends AsyncTask {
    RefreshDevicesTask(DeviceRefreshCallback devicerefreshcallback) {
        super();
        outer = devicerefreshcallback;
    }

    /**
     * Waits one second, then starts a device search. An interrupted sleep is only logged.
     */
    private Void loadDevices() {
        try {
            Thread.sleep(1000L);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        NetworkManager.getInstance().getSender().broadcastDiscovery();
        return null;
    }

    protected final Object doInBackground(Object... params) {
        return loadDevices();
    }

    /**
     * Runs on the UI thread and always stops the refresh indicator.
     */
    protected final void onPostExecute(Object result) {
        // The selection is emptied here, on the UI thread that reads and edits it, because the
        // devices may change after the search.
        if (outer.outer.selectedDevices != null)
            outer.outer.selectedDevices.clear();
        outer.outer.deviceList.resetHeader();
    }

    final DeviceRefreshCallback outer;
}

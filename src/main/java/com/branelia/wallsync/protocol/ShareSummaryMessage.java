/*
 * Builds the msgid 1201 message carrying this device's share port and a sharesum array. Each
 * DownloadProgress contributes its total as t and its percent as c. JSONException is printed and
 * swallowed, and the setter returns this.
 */
package com.branelia.wallsync.protocol;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.transfer.DownloadProgress;

/**
 * msgid 1201
 * <p/>
 * shareport
 * <p/>
 * sharesum
 * * t
 * * c
 */

public final class ShareSummaryMessage extends BaseMessage {

    public ShareSummaryMessage() {
        try {
            this.getJson().put("msgid", 1201);
            // The port is read from AppConfig when the message is constructed.
            this.getJson().put("shareport", AppConfig.serverPort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final ShareSummaryMessage setSummaryList(List summarylist) {
        JSONArray array = new JSONArray();
        // Elements must be DownloadProgress or the cast throws. An empty list gives an empty
        // sharesum array.
        for (int i = 0; i < summarylist.size(); i++) {
            JSONObject json = new JSONObject();
            DownloadProgress summary = (DownloadProgress) summarylist.get(i);
            try {
                json.put("t", summary.getTotal());
                json.put("c", summary.getPercent());
                array.put(i, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            getJson().put("sharesum", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }


}

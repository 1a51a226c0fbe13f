/*
 * Builds the msgid 1203 message listing shared files. The constructor sets msgid and sets cp and
 * ep to 1. setFileList turns FileRecord items into an fl array of name, length and lh entries, and
 * each setter returns this for chaining.
 */
package com.branelia.wallsync.protocol;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.branelia.wallsync.transfer.FileRecord;

/**
 * 分享文件列表msgid 1203
 * <p/>
 * <p/>
 * send share file list
 */
public final class ShareFileListMessage extends BaseMessage {

    public ShareFileListMessage() {
        try {
            this.getJson().put("msgid", 1203);
            this.getJson().put("cp", 1);
            this.getJson().put("ep", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final ShareFileListMessage setShareType(int sharetype) {
        try {
            getJson().put("sharetype", sharetype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Every element must be a FileRecord or the cast throws ClassCastException. An empty list
     * yields an empty fl array, and calling again replaces the earlier array.
     */
    public final ShareFileListMessage setFileList(List fileList) {
        JSONArray fl = new JSONArray();
        for (int i = 0; i < fileList.size(); i++) {
            FileRecord record = (FileRecord) fileList.get(i);
            // {n:'1.jpg',l:12312,lh:0}
            JSONObject entry = new JSONObject();
            try {
                entry.put("n", record.getFileName());
                entry.put("l", record.getFileSize());
                // lh is always written as 0.
                entry.put("lh", 0);
                // Writing at index i keeps the array in the same order as the list.
                fl.put(i, entry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            getJson().put("fl", fl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}

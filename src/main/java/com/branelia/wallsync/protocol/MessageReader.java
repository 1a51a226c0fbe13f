/*
 * Reads string fields of a received message by numeric key, once its JSON has been installed with
 * setJson.
 */
package com.branelia.wallsync.protocol;

import org.json.JSONException;

public final class MessageReader extends BaseMessage {

    /**
     * Keys 2, 3, 12, 7 and 10 read userid, hostname, rsmd5, rsname and sign. getString throws if
     * the field is missing. Any other key returns null.
     */
    public final String getStringField(int key) throws JSONException {
        switch (key) {
            case 2:
                return getJson().getString("userid");
            case 3:
                return getJson().getString("hostname");
            case 12:
                return getJson().getString("rsmd5");
            case 7:
                return getJson().getString("rsname");
            case 10:
                return getJson().getString("sign");
        }
        return null;
    }
}

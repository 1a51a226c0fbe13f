/*
 * Sets fields by numeric key. Integer keys 4, 0 and 1 write msgid, msgversion and osid, and string
 * keys 2, 3 and 16 write userid, hostname and osver.
 */
package com.branelia.wallsync.protocol;

import org.json.JSONException;

public final class ClientInfoMessage extends BaseMessage {

    public final void putIntField(int key, int value) throws JSONException {
        // Keys not listed fall through the switch and change nothing, without any exception.
        // Listed keys overwrite the values BaseMessage set at construction.
        switch (key) {
            case 4:
                getJson().put("msgid", value);
                break;
            case 0:
                getJson().put("msgversion", value);
                break;
            case 1:
                getJson().put("osid", value);
                break;
        }
    }

    public final void putStringField(int key, String value) throws JSONException {
        switch (key) {
            case 2:
                getJson().put("userid", value);
                break;
            case 3:
                getJson().put("hostname", value);
                break;
            case 16:
                getJson().put("osver", value);
                break;
        }
    }
}

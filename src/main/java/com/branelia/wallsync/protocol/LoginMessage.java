/*
 * putIntField maps keys 4, 0 and 1 to msgid, msgversion and osid and ignores the rest. setUserId
 * replaces the userid taken from AppUtils at construction.
 */
package com.branelia.wallsync.protocol;

import org.json.JSONException;

public final class LoginMessage extends BaseMessage {

    public final void putIntField(int key, int value) throws JSONException {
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

    public final void setUserId(String userid) throws JSONException {
        getJson().put("userid", userid);
    }
}

/*
 * Fields are set by numeric key. Integers 4, 0 and 14 map to msgid, msgversion and installret, and
 * strings 2 and 7 map to userid and rsname.
 */
package com.branelia.wallsync.protocol;

import org.json.JSONException;

/**
 * Install result message
 */
public final class InstallResultMessage extends BaseMessage {

    public final void putIntField(int key, int value) throws JSONException {
        // Key 1 is not handled here, so osid keeps the value from construction. Unknown keys are
        // ignored without error.
        switch (key) {
            case 4:
                getJson().put("msgid", value);
                break;
            case 0:
                getJson().put("msgversion", value);
                break;
            case 14:
                getJson().put("installret", value);
                break;
        }
    }

    public final void putStringField(int key, String value) throws JSONException {
        switch (key) {
            case 2:
                getJson().put("userid", value);
                break;
            case 7:
                getJson().put("rsname", value);
                break;
        }
    }
}

/*
 * Fields are set by numeric key. Integers 13, 4, 0 and 17 write downack, msgid, msgversion and
 * taskid, and strings 2 and 7 write userid and rsname.
 */
package com.branelia.wallsync.protocol;

import org.json.JSONException;

public final class TaskStatusMessage extends BaseMessage {

    public final void putIntField(int key, int value) throws JSONException {
        // Unlisted keys are ignored. hostname and osid therefore keep the values BaseMessage put
        // in at construction.
        switch (key) {
            case 13:
                getJson().put("downack", value);
                break;
            case 4:
                getJson().put("msgid", value);
                break;
            case 0:
                getJson().put("msgversion", value);
                break;
            case 17:
                getJson().put("taskid", value);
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

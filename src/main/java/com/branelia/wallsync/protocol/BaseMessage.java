/*
 * Wraps a JSON object as a network message. The constructor seeds the shared header fields,
 * subclasses add their own keys through getJson, and toBytes or byteLength turn the object into
 * UTF-8 bytes for sending. The address and port travel alongside the message but are never written
 * into the JSON.
 */
package com.branelia.wallsync.protocol;

import com.branelia.wallsync.net.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息基类
 */
public class BaseMessage {

    /**
     * Shared with subclasses. setJson can replace it entirely, even with null, in which case
     * toBytes returns null and byteLength returns 0.
     */
    protected JSONObject json;
    private InetAddress address;
    private int port;

    public BaseMessage() {
        // Default destination port, kept unless setPort changes it.
        port = 10156;
        json = new JSONObject();
        try {
            this.json.put("msgversion", 1);
            this.json.put("userid", AppUtils.deviceId);
            this.json.put("hostname", AppUtils.deviceName);
            this.json.put("osid", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final JSONObject getJson() {
        return json;
    }

    public final void setAddress(InetAddress address) {
        this.address = address;
    }

    public final void setJson(JSONObject json) {
        this.json = json;
    }

    public final int getMsgId() throws JSONException {
        // getInt has no default, so this throws JSONException when the msgid key is absent or not
        // numeric.
        return this.json.getInt("msgid");
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final int getOsId(){
        // optInt yields 0 when osid is missing or not a number.
        return this.json.optInt("osid");
    }

    public final byte[] toBytes() {
        if(json!=null){
            try {
                return json.toString().getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }else{
            return null;
        }
    }

    public final int byteLength(){
        if(json!=null){
            try {
                // Serializes again on every call, so the result matches toBytes only if the JSON
                // is not changed in between.
                return json.toString().getBytes("utf-8").length;
            } catch (UnsupportedEncodingException e) {
                return 0;
            }
        }else{
            return 0;
        }
    }

    public final InetAddress getAddress() {
        return address;
    }

    public final int getPort() {
        return this.port;
    }

    @Override
    public String toString() {
        return this.json != null ? this.json.toString() : super.toString();
    }
}

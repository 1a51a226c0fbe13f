/*
 * Builds a msgid 1100 request offering a resource. The constructor fills in a URL for this
 * device's server, a task id and an empty rslenquad, and the setters add share type, length, name,
 * signature and MD5. Each setter prints and swallows JSONException and returns this, so calls can
 * be chained.
 */
package com.branelia.wallsync.protocol;

import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;

import org.json.JSONException;

/**
 * 请求资源消息
 */
public final class ResourceRequest extends BaseMessage {

    public ResourceRequest() {
        try {
            this.getJson().put("msgid", 1100);
            // The address and port are read once, here, so later changes to AppUtils.ipAddress or
            // AppConfig.serverPort do not affect a request already built.
            this.getJson().put("url", "http://" + AppUtils.ipAddress + ":" + AppConfig.serverPort);
            // Each request stores whatever AppUtils.nextId returns when it is constructed.
            this.getJson().put("taskid", AppUtils.nextId());
            this.getJson().put("rslenquad", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final ResourceRequest setShareType(int sharetype) {
        try {
            getJson().put("sharetype", sharetype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public final ResourceRequest setResourceLength(long len) {
        try {
            // Kept as a long, so lengths beyond the int range are not truncated.
            getJson().put("rslen", len);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public final ResourceRequest setResourceName(String rsname) {
        try {
            getJson().put("rsname", rsname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public final ResourceRequest setSign(String sign) {
        try {
            getJson().put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public final ResourceRequest setResourceMd5(String rsmd5) {
        try {
            getJson().put("rsmd5", rsmd5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}

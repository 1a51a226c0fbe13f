/*
 * Mutable holder that pairs an Apache HttpClient GET request with a response entity, so both can
 * be passed around together and read back later; it has only getters and setters.
 */
package com.branelia.wallsync.files;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;

public final class HttpRequestHolder
{
    private HttpEntity entity;
    private HttpGet    request;

    public final HttpEntity getEntity()
    {
        return this.entity;
    }

    public final void setEntity(HttpEntity entity)
    {
        this.entity = entity;
    }

    public final void setRequest(HttpGet request)
    {
        this.request = request;
    }

    public final HttpGet getRequest()
    {
        return this.request;
    }
}

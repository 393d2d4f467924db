package com.obretec.yinpinguan.app;

import com.deanlib.ootb.entity.BaseEntity;

import java.lang.reflect.Type;

/**
 * The server's reply envelope: code 0 for success, msg, and the payload in result.
 */
public class UserResult<T> extends BaseEntity {
    /**
     * The request parsers here read only result, not code or msg.
     */
    public int code;
    public String msg;
    public T result;

    /**
     * Called on an anonymous subclass, so the generic superclass keeps the payload type for fastjson.
     */
    public Type getEntityType() {
        // On a plain UserResult this would give BaseEntity and lose T.
        return getClass().getGenericSuperclass();
    }
}

/*
 * Serializable RPC result with a success flag and one entity; success() is the only way shown to
 * set them, so any other instance keeps false and null.
 */
package cn.com.talvonia.xqy.framework.rpc.facade;

import java.io.Serializable;

/**
 * RPC result that carries one entity.
 */
public class SingleResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    private T entity;

    public static <T> SingleResult<T> success(T entity) {
        SingleResult<T> result = new SingleResult<>();
        result.success = true;
        result.entity = entity;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getEntity() {
        return entity;
    }
}

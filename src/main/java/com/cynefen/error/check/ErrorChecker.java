package com.cynefen.error.check;

/**
 * 公共错误处理接口，可以根据自己的业务需求进行扩展
 *
 */
public interface ErrorChecker {
    /**
     * 是否需要拦截
     */
    boolean interceptError(int errorCode, int errorType);
}

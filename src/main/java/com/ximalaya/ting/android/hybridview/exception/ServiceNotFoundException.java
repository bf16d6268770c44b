package com.ximalaya.ting.android.hybridview.exception;

/**
 * 没有注册此命名空间的服务；action 与 service 已写在 message 里
 */
public class ServiceNotFoundException extends ServiceException {
    public ServiceNotFoundException(String message, String action, String service) {
        super(message);
    }
}

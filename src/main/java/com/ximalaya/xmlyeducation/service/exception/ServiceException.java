package com.ximalaya.xmlyeducation.service.exception;

/**
 * A server answer that failed: carries the ret code (-1 when the answer was missing or could not
 * be read), so subscribers can tell the codes apart.
 */
public class ServiceException extends RuntimeException {
    private final int code;

    private ServiceException(int code) {
        super("ret " + code);
        this.code = code;
    }

    public static ServiceException fromCode(int code) {
        return new ServiceException(code);
    }

    public int getCode() {
        return code;
    }
}

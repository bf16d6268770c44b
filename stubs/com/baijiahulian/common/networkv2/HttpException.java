// Stand-in for the live SDK class com.baijiahulian.common.networkv2.HttpException (the SDK is not served); only what the app calls.
package com.baijiahulian.common.networkv2;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}

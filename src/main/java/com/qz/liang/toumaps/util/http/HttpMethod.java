package com.qz.liang.toumaps.util.http;

/************************************
 * POST_FILE 以文件形式上传数据
 * POST 以键值对形式上传数据
 * POST_STR 以字符串形式上传数据
 * GET 通过Get方式取数据
 ***********************************/
public enum HttpMethod {
    /**
     * HttpTask.run switches on these values; a new constant needs its own case there, or that
     * request never sends a result.
     */
    POST_FILE,POST,POST_STR,GET
}

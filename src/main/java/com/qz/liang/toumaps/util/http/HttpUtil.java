package com.qz.liang.toumaps.util.http;

import java.util.List;

/**********************
 * Http访问助手类
 **********************/
public class HttpUtil {

    /**
     * 在异步任务中以Get方式访问Http
     *
     * @param url      网址
     * @param tag      上下文
     * @param callback 回调
     */
    public static void get(String url, Object tag,
                           HttpCallback callback) {
        // Call this from a thread with a Looper. The task creates its Handler here, and the
        // callback later runs on this thread.
        HttpTask task = new HttpTask(HttpMethod.GET, url, null, null, tag,
                callback);
        task.start();
    }

    /**
     * 在异步任务中以Post方式访问Http
     *
     * @param url      网址
     * @param params   键值对
     * @param tag      上下文
     * @param callback 回调
     */
    public static void post(String url, List params,
                            Object tag, HttpCallback callback) {
        HttpTask task = new HttpTask(HttpMethod.POST, url, params, null, tag,
                callback);
        task.start();
    }

    /**
     * 在异步任务中以Post方式上传文件
     *
     * @param url      网址
     * @param params   键值对
     * @param files    文件
     * @param tag      上下文
     * @param callback 回调
     */
    public static void postFile(String url, List params,
                                List files, Object tag, HttpCallback callback) {
        // The extra empty body selects the seven-argument constructor. The POST_FILE branch never
        // reads it.
        HttpTask task = new HttpTask(HttpMethod.POST_FILE, url, params, files,
                "", tag, callback);
        task.start();
    }
}

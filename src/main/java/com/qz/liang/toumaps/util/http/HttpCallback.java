package com.qz.liang.toumaps.util.http;

/********************
 * Http访问结果返回
 ********************/
public interface HttpCallback {
    /**
     * 以回调函数返回数据
     *
     * @param tag 上下文
     * @param rst 结果
     */
    void onResult(Object tag, String rst);
}

/*
 * Runs one HTTP request on its own thread and hands the response text back through an Android
 * Handler. The caller builds the task with a method, URL and payload, then starts it. run calls
 * the HttpPoster method that matches the method and wraps the returned value in a Message. It
 * posts that message to the handler made in the constructor. The handler calls handleResult, which
 * passes the tag and the response string to the callback on the handler's thread.
 */
package com.qz.liang.toumaps.util.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.List;

/*********
 * 异步http访问类
 ********/
@SuppressLint("HandlerLeak")
public class HttpTask extends Thread {
    private Handler handler = null;
    private HttpMethod method;//上传方式
    private String url = null;//网址
    private List params = null;//键值对
    private List files = null;//文件
    private String bodyString = null;// 字符串数据
    private HttpCallback callback = null;
    private Object tag;//上下文

    // 构造函数 - Get、Post 或 Post_Str
    public HttpTask(HttpMethod method, String url, List params,
                    String body, Object tag,
                    HttpCallback callback) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.bodyString = body;
        this.tag = tag;
        this.callback = callback;
        // The Handler is created here, so replies are delivered on the thread that constructed the
        // task, and that thread needs a Looper.
        this.handler = new HttpTaskHandler(this);
    }

    // 构造函数 - Post_File
    public HttpTask(HttpMethod method, String url, List params,
                    List files, String body,
                    Object tag, HttpCallback callback) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.files = files;
        this.bodyString = body;
        this.tag = tag;
        this.callback = callback;
        this.handler = new HttpTaskListHandler(this);
    }

    /**
     * msg.obj is cast to String, so each HttpPoster call used in run must return a String or null.
     */
    final void handleResult(Message msg) {
        if (callback != null) {
            callback.onResult(tag, (String) msg.obj);
        }
    }

    @Override
    public void run() {
        super.run();
        //向Handler的任务列表添加任务,任务内容发送后处理
        Message msg = new Message();
        msg.what = 0;
        HttpPoster poster = new HttpPoster();
        // A null method makes this switch throw before any message is posted, so the callback is
        // never called.
        switch (method) {
            case POST_FILE:
                msg.obj = poster.postFile(url, params, files);
                handler.sendMessage(msg);
                break;
            case POST:
                msg.obj = poster.post(url, params);
                handler.sendMessage(msg);
                break;
            case POST_STR:
                msg.obj = poster.postString(url, bodyString);
                handler.sendMessage(msg);
                break;
            case GET:
                msg.obj = poster.get(url);
                handler.sendMessage(msg);
                break;
        }
    }
}

/*
 * Wraps a server reply made of a numeric state, a message and a body. parse builds one from JSON
 * text, the two body getters return the body only when it has the matching JSON type, and three
 * state checks sort the reply by code.
 */
package com.qz.liang.toumaps.entity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponse {

    public ApiResponse() {
        super();
    }

    public ApiResponse(int state, String msg, Object body) {
        super();
        this.state = state;
        this.msg = msg;
        this.body = body;
    }

    /**
     * 状态
     */
    private int state;
    /**
     * 消息
     */
    private String msg;
    /**
     * 响应正文
     */
    private Object body;

    /**
     * Returns null for null input or on any exception, such as malformed JSON, a missing key, or a
     * state that Integer.parseInt rejects. For example, a state of "10000" parses to 10000. The
     * body is kept as whatever type org.json produced.
     */
    public static ApiResponse parse(String response) {
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                return new ApiResponse(Integer.parseInt(jsonObject
                        .getString("state")), jsonObject.getString("msg"),
                        jsonObject.get("body"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null when the body is absent or is not a JSONObject. An array body makes this return
     * null while getBodyArray returns it.
     */
    public JSONObject getBodyObject() {
        return body != null && body instanceof JSONObject ? (JSONObject) body
                : null;
    }

    public JSONArray getBodyArray() {
        return body != null && body instanceof JSONArray ? (JSONArray) body
                : null;
    }

    /**
     * The three checks cover 10000, 10001 and 10002. Any other code makes all three return false.
     */
    public boolean isSuccess() {
        return state == 10000;
    }

    public boolean isFailure() {
        return state == 10001;
    }

    public boolean isLoginInvalid() {
        return state == 10002;
    }
}

/*
 * A menu entry that pairs an integer code with its label text. The no-argument form leaves code at
 * 0 and message at null.
 */
package com.qz.liang.toumaps.entity.status;

public class MenuItem {

	public MenuItem() {
        super();
    }

    public MenuItem(int code, String message) {
        super();
        this.code = code;
        this.message = message;
    }

    /**
	 * code
	 */
	private int code = 0;
	/**
	 * message
	 */
	private String message = null;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Fires a repeating timeout on a background thread. Each loop adds tickMs to an elapsed count, and
 * once that count reaches timeoutMs it posts an empty message and resets the count. The message's
 * handler calls the listener. The loop continues until stopTimer clears running.
 */
package com.qz.liang.toumaps.util.timer;

import android.annotation.SuppressLint;
import android.os.Handler;

/*****************************
 * 周期定时器
 * 用于监听超时事件 使用方法：在运行前设置超时时间(毫秒)，启动后，到时间后触发超时事件
 * 调用PeriodicTimer.stopTimer()结束超时判定
 ***************************/
public class PeriodicTimer extends Thread {
    // 超时时间（毫秒）
    private int timeoutMs = 1000;
    // 定时触发的事件：判断是否超时，若是则触发超时事件
    private Handler handler = null;
    // 是否正在运行
    private boolean running = true;
    // 超时事件监听器
    TimeoutListener listener = null;

    // 启动时是否立即触发一次
    private boolean fireImmediately = false;
    // 滴答毫秒数
    private int tickMs = 500;

    @SuppressLint("HandlerLeak")
    public PeriodicTimer(int timeoutMilliseconds, boolean fireImmediately) {
        int ms = timeoutMilliseconds;
        // Timeouts below 500 ms are raised to 500 ms.
        if (ms < 500) {
            ms = 500;
        }
        this.timeoutMs = ms;
        this.fireImmediately = fireImmediately;
        this.handler = new PeriodicTimerHandler(this);
    }

    public void stopTimer() {
        this.running = false;
    }

    public void setTickMs(int tickMs) {
        // Ticks below 20 ms are raised to 20 ms.
        this.tickMs = tickMs < 20 ? 20 : tickMs;
    }

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        // This extra message at start comes before, and separately from, the regular timeouts.
        if (this.fireImmediately) {
            this.handler.sendEmptyMessage(0);
        }
        int elapsed = 0;
        while (this.running) {
            // elapsed grows before the sleep. With a 1000 ms timeout and 500 ms ticks, events fire
            // at about 500, 1500 and 2500 ms. A 1200 ms timeout fires when elapsed reaches 1500.
            elapsed += this.tickMs;
            if (elapsed >= this.timeoutMs) {
                this.handler.sendEmptyMessage(0);
                elapsed = 0;
            }
            try {
                Thread.sleep(this.tickMs);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}

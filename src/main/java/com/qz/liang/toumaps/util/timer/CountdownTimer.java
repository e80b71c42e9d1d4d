/*
 * Counts down from a start value in steps of whole seconds on a background thread. Each loop
 * sleeps one step and lowers remaining by the step, clamped at zero. It then posts the new value
 * as arg1 to CountdownHandler, which calls the listener on the thread that built the timer while
 * running is still true.
 */
package com.qz.liang.toumaps.util.timer;

import android.annotation.SuppressLint;
import android.os.Handler;

/****************************
 * 自定义倒计时器
 * 使用方法：创建并设置总倒计时时间+步长(秒)
 * 总时间为负数时按0处理，步长为0时按1秒处理
 * 然后设置监听器，开启运行CountdownTimer.start()
 * CountdownListener.onTick()返回开始值和剩余值
 * 调用CountdownTimer.stopTimer()结束
 ******************************/
public class CountdownTimer extends Thread {

    int startValue = 0;// 开始值
    private int stepSeconds = 1;// 步长秒
    int remaining = 0;// 剩余值

    boolean running = true;// 是否正在运行
    // 定时触发的事件：通知监听器当前剩余值
    private Handler handler = null;
    // 倒计时监听器
    CountdownListener listener = null;

    @SuppressLint("HandlerLeak")
    public CountdownTimer(int startValue, int countStepSeconds) {
        int cnt = startValue;
        int secs = countStepSeconds;
        // A step of 0 becomes 1, and a negative step uses its magnitude, so -3 counts down in
        // 3-second steps.
        if (secs == 0) {
            secs = 1;
        } else {
            secs = Math.abs(secs);
        }
        if (cnt < 0) {
            cnt = 0;
        }
        this.startValue = cnt;
        this.stepSeconds = secs;
        this.handler = new CountdownHandler(this);
    }

    public void stopTimer() {
        // The loop ends after its current sleep, and no later tick is posted or delivered.
        this.running = false;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        // If stopTimer ran before start, run does nothing. A start value of 0 produces no ticks at
        // all.
        if (this.running) {
            this.remaining = this.startValue;
            // Example: start value 10 with a step of 3 gives ticks 7, 4, 1 and then 0, because the
            // last step is clamped from -2.
            while (this.remaining > 0 && this.running) {
                try {
                    Thread.sleep(this.stepSeconds * 1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                this.remaining -= this.stepSeconds;
                // 防止负数
                if (this.remaining < 0) {
                    this.remaining = 0;
                }
                if (running) {
                    this.handler.sendMessage(this.handler.obtainMessage(0, this.remaining, 0));
                }
            }

        }
    }
}

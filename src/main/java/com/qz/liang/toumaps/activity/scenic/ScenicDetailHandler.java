/*
 * Fills the scenic detail screen when the background load posts message 101. It sets the collect
 * button from the scenic's collected flag, gives its images to the pager adapter, writes the
 * description and the name into the title and name views, then closes the progress dialog. Any
 * other message code is ignored.
 */
package com.qz.liang.toumaps.activity.scenic;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.qz.liang.toumaps.R;

/**
 * @TODO 景点详情Handler对象
 * @ClassName ScenicDetailHandler
 */
class ScenicDetailHandler extends Handler {
    ScenicDetailActivity activity = null;

    /**
     * ScenicDetailHandler的构造方法
     *
     * @param activity
     */
    ScenicDetailHandler(ScenicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                activity.updateCollectButton(activity.scenic.isCollected());
                activity.imageAdapter.setImages(activity.scenic.getImages(), activity.viewPager);
                ((TextView) activity.findViewById(R.id.tvDesc)).setText(activity.scenic.getDescription());
                ((TextView) activity.findViewById(R.id.tvTitle)).setText(activity.scenic.getName());
                ((TextView) activity.findViewById(R.id.tvName)).setText(activity.scenic.getName());
                // The dialog is dismissed only after every view has been filled, so it stays up
                // for the whole update.
                activity.progressDialog.dismiss();
                break;
            default:
                break;
        }
    }
}

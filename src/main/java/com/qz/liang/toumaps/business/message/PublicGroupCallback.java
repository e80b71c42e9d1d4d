package com.qz.liang.toumaps.business.message;

import com.qz.liang.toumaps.entity.im.GroupInfo;

/**
 * Local and remote hits are reported alike, with error false.
 */
public interface PublicGroupCallback {
    /*
    * 公开群找到的回调
    *
    * PublicGroupCallback.onGroupFound(boolean error, GroupInfo group)
    *
    * error：是否出错
    * group: 如果没有找到，为空。否则为找到的群
    * */
    void onGroupFound(boolean error, GroupInfo group);
}

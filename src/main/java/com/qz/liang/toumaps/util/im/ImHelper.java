package com.qz.liang.toumaps.util.im;

import android.content.Context;
import android.util.Log;

import com.qz.liang.toumaps.util.RegexValidator;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMatch;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 即时通信助手类
 */
public class ImHelper {
    /**
     * A single worker thread, so received messages are processed one at a time in arrival order.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(1);
    private final String logTag = "jin";

    /**
     * 构造函数
     */
    public ImHelper() {
    }

    /**
     * 通过网络eID构建即时通信用的ID
     *
     * @param eId 联系人的网络ID
     * @return 构建的eID
     */
    public static String buildSessionId(int eId) {
        // A single-chat ID is this prefix followed by the decimal ID, e.g. 42 gives
        // "toumapspersion42". isSessionId and parseSessionId depend on the same prefix.
        return "toumapspersion" + eId;
    }

    /**
     * 收到新消息时的回调方法
     *
     * @param context
     * @param msg
     */
    public static synchronized void onMessageReceived(Context context, ECMessage msg) {
        // 判断消息类型：文本/图片/名片/语音，因为结果通过异步返回，所以判定要在IncomingMessageTask内
        String msgStr = (msg.getBody() instanceof ECTextMessageBody)
                ? ((ECTextMessageBody) msg.getBody()).getMessage() : "";
        // Non-text bodies log an empty string. IncomingMessageTask drops them before saving
        // anything.
        Log.i("jin","收到新的消息:" + msgStr);

        // 启动消息接收任务
        executor.execute(new IncomingMessageTask(context, msg));
    }

    /**
     * 判断指定的即时通信ID是否为单聊用户ID
     *
     * @param eId 指定的即时通信ID
     * @return 若为单聊用户ID则返回true
     */
    public static boolean isSessionId(String eId) {
        // Surrounding spaces are ignored. Any string starting with the prefix counts, even with no
        // digits after it.
        return (eId != null) && (eId.trim().indexOf("toumapspersion") == 0);
    }

    /**
     * 从会话ID中分离出单聊ID
     *
     * @param eId 会话ID
     * @return 单聊ID
     */
    public static int parseSessionId(String eId) {
        // Returns -1 for null, a missing prefix or a non-numeric rest. For example,
        // "toumapspersion42" gives 42 and "toumapspersionx" gives -1.
        int rst = -1;
        if (eId != null) {
            String tmp = eId.trim();
            if (tmp.indexOf("toumapspersion") == 0) {
                String id = tmp.substring("toumapspersion".length()).trim();
                if (RegexValidator.isNumeric(id)) {
                    rst = Integer.valueOf(id);
                }
            }
        }
        return rst;
    }

    /**
     * 查询当前用户所创建的群聊列表
     *
     * @param listener 结果返回监听器
     */
    public void queryOwnGroups(final ECGroupManager.OnQueryOwnGroupsListener listener) {
        // 访问即时通信查询接口
        ECDevice.getECGroupManager().queryOwnGroups(listener);
    }

    /**
     * 解散指定的群聊组
     *
     * @param groupId  群聊组ID
     * @param listener 结果返回监听器
     */
    public void deleteGroup(String groupId, final ECGroupManager.OnDeleteGroupListener listener) {
        // 访问群聊解散接口
        ECDevice.getECGroupManager().deleteGroup(groupId, listener);
    }

    /**
     * 加入到指定的群
     *
     * @param groupId  要加入的群ID
     * @param listener 结果返回监听器
     */
    public void joinGroup(String groupId, final ECGroupManager.OnJoinGroupListener listener) {
        // Every join request sends the same fixed text. The outcome arrives only through the
        // listener.
        ECDevice.getECGroupManager().joinGroup(groupId, "兔游队友", listener);
    }

    /**
     * 查询指定ID的群聊组内的用户列表
     *
     * @param groupId  群聊组ID
     * @param listener 结果返回监听器
     */
    public void queryGroupMembers(String groupId, final ECGroupManager.OnQueryGroupMembersListener listener) {
        //查询群人员列表
        ECDevice.getECGroupManager().queryGroupMembers(groupId, listener);
    }

    /**
     * 退出指定的群聊组
     *
     * @param groupId  群聊组ID
     * @param listener 结果返回监听器
     */
    public void quitGroup(String groupId, final ECGroupManager.OnQuitGroupListener listener) {
        ECDevice.getECGroupManager().quitGroup(groupId, listener); //退出群聊
    }

    /**
     * 查询包含指定关键字的群聊组ID号
     *
     * @param keyword  关键字
     * @param listener 结果返回监听器
     */
    public void searchPublicGroups(String keyword, final ECGroupManager.OnSearchPublicGroupsListener listener) {
        //查询群
        ECGroupMatch mMatch = new ECGroupMatch(ECGroupMatch.SearchType.GROUPID);//根据群组号查询
        // The search type is by group ID, so the keyword is matched against group IDs rather than
        // names.
        mMatch.setkeywords(keyword);
        ECDevice.getECGroupManager().searchPublicGroups(mMatch, listener);
    }

    /**
     * 创建群组
     *
     * @param userId   群主的用户ID
     * @param groupName 群组名
     * @param listener 结果返回监听器
     */
    public void createGroup(String userId, String groupName, final ECGroupManager.OnCreateGroupListener listener) {
        // 必写，群组名
        ECGroup group = new ECGroup();   //创建群聊
        group.setName(groupName);
        //临时群，若要创建VIP群，需要另外申请权限
        group.setScope(ECGroup.Scope.TEMP);
        //无需验证可直接加入群
        group.setPermission(ECGroup.Permission.AUTO_JOIN);
        //群主
        group.setOwner(userId); // 选填
        //调用接口
        ECDevice.getECGroupManager().createGroup(group, listener);
    }

    /**
     * 删除群聊中的指定成员
     *
     * @param groupId  群聊ID
     * @param memberId 要删除的成员ID
     * @param listener 结果返回监听器
     */
    public void deleteGroupMembers(String groupId, String memberId, final ECGroupManager.OnDeleteGroupMembersListener listener) {
        // Removes one member per call. The result arrives only through the listener.
        ECGroupManager manager = ECDevice.getECGroupManager();
        manager.deleteGroupMember(groupId, memberId, listener);
    }

    /**
     * 向指定的人发送文本消息
     *
     * @param userId 发送消息的用户ID
     * @param toId   接收消息的用户ID
     * @param text   消息文本
     */
    public void sendText(String userId, String toId, String text, final ECChatManager.OnSendMessageListener listener) {
        try {
            // Any exception while building or sending is logged and swallowed, so the listener may
            // never be called.
            ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);//创建消息
            msg.setForm(userId);                 //设置发送方
            msg.setMsgTime(System.currentTimeMillis());//设置发送时间
            msg.setTo(toId);                       //设置接收方
            msg.setSessionId(toId);//设置会话id
            msg.setDirection(ECMessage.Direction.SEND);// 发送

            ECTextMessageBody msgBody = new ECTextMessageBody(text);
            msg.setBody(msgBody); //设置消息主体
            ECDevice.getECChatManager().sendMessage(msg, listener); //发送
            Log.i("jin","发送文本:sendTextToPersion()" +
                    " from:" + userId + " to:" + toId +
                    " msgStr:" + text);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("jin", "发送文本失败：" + ex);
        }
    }

    /**
     * 邀请指定的用户加入IM群组
     *
     * @param gId      IM群的ID
     * @param userIds  被邀请的用户ID列表
     * @param listener 结果返回监听器
     */
    public void inviteJoinGroup(String gId, String[] userIds, final ECGroupManager.OnInviteJoinGroupListener listener) {
        //邀请
        ECGroupManager manager = ECDevice.getECGroupManager();
        // Every invitation passes an empty string and the constant 1. userIds may hold several IDs
        // invited at once.
        manager.inviteJoinGroup(gId, "", userIds, 1, listener);
    }
}

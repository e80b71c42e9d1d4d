/*
 * Handles one incoming IM text message off the caller's thread. run saves the message to chat
 * history and makes sure the sender has a user row, asking the server for a sender it has not
 * seen. It then creates or updates the chat session row. A group message whose session row is
 * missing makes run block: it starts an own-groups query and polls waitingForSession until
 * onResult has stored the session and cleared the flag. Every path that gets that far ends in
 * notifyIfNeeded. That method shows an alert unless the chat is muted and then broadcasts the
 * message to the UI, but only while the same user is still logged in.
 */
package com.qz.liang.toumaps.util.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.activity.HomePageFuncActivity;
import com.qz.liang.toumaps.business.MenuItemId;
import com.qz.liang.toumaps.business.message.BoolListListener;
import com.qz.liang.toumaps.business.message.OwnGroupsLoader;
import com.qz.liang.toumaps.entity.chat.ChatMessage;
import com.qz.liang.toumaps.entity.chat.ChatSession;
import com.qz.liang.toumaps.entity.chat.ChatSettings;
import com.qz.liang.toumaps.entity.chat.UserInfo;
import com.qz.liang.toumaps.entity.contact.ContactItem;
import com.qz.liang.toumaps.entity.im.GroupInfo;
import com.qz.liang.toumaps.entity.im.msg.TxtMsg;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.Notifier;
import com.qz.liang.toumaps.util.database.ChatHistoryDao;
import com.qz.liang.toumaps.util.database.ChatListDao;
import com.qz.liang.toumaps.util.database.ChatSettingsDao;
import com.qz.liang.toumaps.util.database.UserDao;
import com.qz.liang.toumaps.util.im.broadcast.IMMsgRecerver;
import com.qz.liang.toumaps.util.task.remote.friend.FriendInfoTask;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到新IM消息时的处理线程
 */
public class IncomingMessageTask extends Thread implements BoolListListener, Runnable {
    private Context context = null;
    private ECMessage message = null;
    private com.qz.liang.toumaps.entity.UserInfo currentUser = null;
    private final String logTag = "jin";
    private OwnGroupsLoader ownGroupsLoader = null;

    /**
     * These three fields are filled in by run and read later by notifyIfNeeded, which may be
     * reached from onResult rather than from run.
     */
    private int savedMsgId = 0;// 已经保存的消息ID
    private String senderAvatar = "";// 已经获取到的发送者头像
    private String senderName = "";// 已经获取到的发送者名称

    // 是否正在等待群聊会话创建
    private volatile boolean waitingForSession = false;

    /**
     * 构造函数
     *
     * @param context 应用上下文
     * @param msg     收到的新消息
     */
    public IncomingMessageTask(Context context, ECMessage msg) {
        this.context = context;
        this.message = msg;
        // 取得当前登录用户信息
        AppPreferences pref = new AppPreferences(context);
        // The account is captured when the task is created. notifyIfNeeded compares it with the
        // account at the time of the alert, and run stops at once if it is null.
        currentUser = pref.getAccount();
        // 初始化一个群组加载器
        ownGroupsLoader = new OwnGroupsLoader(context);
        // The loader reports its group list to onResult on this object, which is what releases a
        // run that is waiting.
        ownGroupsLoader.setCallback(this);
    }

    /**
     * 消息保存完成后，按需发出提醒并向界面广播新消息
     *
     */
    private void notifyIfNeeded() {
        // 判断当前登录用户未改变
        AppPreferences pref = new AppPreferences(context);
        com.qz.liang.toumaps.entity.UserInfo u = pref.getAccount();
        // If the user logged out or switched accounts while the message was being saved, neither
        // an alert nor a broadcast is sent.
        if (u != null && u.getId() == currentUser.getId()) {
            // 判断是否需要消息提醒
            boolean needNotification = true;
            String sessionId = this.message.getSessionId();
            boolean isSingleChat = ImHelper.isSessionId(sessionId);
            ChatSettingsDao dao = new ChatSettingsDao(context);
            // A single chat looks up its settings by the sender's numeric ID taken from the from
            // field. A group chat looks them up by its session ID string.
            ChatSettings settings = (isSingleChat) ? dao.findSettings(
                    currentUser.getId(), ImHelper.parseSessionId(this.message
                            .getForm())) : dao.findGroupSettings(currentUser.getId(), sessionId);
            // A notify type of 1 suppresses the alert. Missing settings or any other value
            // produce one. The broadcast below is sent either way.
            needNotification = !(settings != null && settings.getNotifyType() == 1);
            if (needNotification) {
                // 发出消息通知
                Notifier.notifyUser(context, true, true);
                // 向状态栏发出消息通知
                int notifyId = 101;
                // The fixed notification ID 101 means each new alert replaces the previous one in
                // the status bar instead of adding another.
                Intent intent = HomePageFuncActivity.createIntent(context,
                        MenuItemId.MSG);
                PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_new_msg);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setContent(remoteViews);
                mBuilder.setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("收到新消息").setTicker("收到新消息")
                        .setAutoCancel(true).setContentIntent(pi)
                        .setWhen(System.currentTimeMillis());
                Notification notification = mBuilder.build();
                // 不使用默认的声音、振动等提醒
                notification.defaults = 0;
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(notifyId, notification);
            }

            // 向界面发出新消息广播
            TxtMsg sendMsg = buildTxtMsg(savedMsgId, senderAvatar, senderName);
            // The broadcast uses the saved row ID and the sender details that run stored in the
            // fields.
            IMMsgRecerver.sendMessage(context,sendMsg );
        }
    }

    /**
     * The cast of the body to ECTextMessageBody holds only because run rejects any message that is
     * not of type TXT. targetType is 1 for a single chat and 2 for a group. sendFrom is -1 if the
     * from field does not parse.
     */
    public TxtMsg buildTxtMsg(final int savedMsgId, final String senderAvatar, final String senderName) {
        TxtMsg txtMsg = new TxtMsg();
        txtMsg.setMsgId(savedMsgId);
        txtMsg.setTargetType(ImHelper.isSessionId(this.message
                .getSessionId()) ? 1 : 2);
        txtMsg.setRecvType(1);
        txtMsg.setExtra(this.message.getSessionId());
        txtMsg.setSendFrom(ImHelper.parseSessionId(
                this.message.getForm()));
        txtMsg.setRecvId(this.currentUser.getId());
        txtMsg.setSenderAvatar(senderAvatar);
        txtMsg.setTimestamp(this.message.getMsgTime());
        txtMsg.setSenderName(senderName);
        txtMsg.setContent(((ECTextMessageBody) this.message
                .getBody()).getMessage());
        return txtMsg;
    }

    @Override
    public void onResult(boolean error, List list) {
        // Finds the group that matches this message's session ID in the user's own-groups list,
        // then stores its session row and its owner's user row.
        String gId = this.message.getSessionId();
        if (!error) {
            List<GroupInfo> groupList = list;
            GroupInfo info = null;
            for (GroupInfo g : groupList) {
                if (g.getGroupId().equals(gId)) {
                    info = g;
                    break;
                }
            }
            // The group is not in the list, so the waiting thread is released without a session
            // row or an alert. The message itself is already in chat history.
            if (info == null) {
                this.waitingForSession = false;
                return;
            }

            // 将新聊天插入数据库
            ChatListDao chatListDao = new ChatListDao(context);
            int currentUserId = this.currentUser.getId();
            ChatSession session = chatListDao.findGroupChat(currentUserId, gId);
            // The row is inserted only if it is still missing, so a session that appeared in the
            // meantime is not added twice.
            if (session == null) {
                session = new ChatSession(0, currentUserId,
                        info.getOwnerId(), info.getName(), info.getGroupId()
                        , 2, this.message.getMsgTime(), 1);
                chatListDao.insertChat(session);
            }

            // 保存会话的群用户对象
            UserDao userDao = new UserDao(context);
            // The group owner is saved as a user. An existing row keeps its own ID and has its
            // name and avatar refreshed from the group info.
            UserInfo user = userDao
                    .findUser(currentUserId, info.getOwnerId());
            if (user == null) {
                user = new UserInfo(0, currentUserId, info.getOwnerId(),
                        info.getOwnerName(), info.getOwnerHeadImg());
                userDao.insertUser(user);
            } else {
                user = new UserInfo(user.getId(), currentUserId,
                        info.getOwnerId(), info.getOwnerName(),
                        info.getOwnerHeadImg());
                userDao.updateUser(user);
            }

            // 完成后的客户化处理
            notifyIfNeeded();

            // 完成，退出等待状态
            this.waitingForSession = false;
            return;

        }
        // On error the flag is cleared too. Each return path of onResult clears the flag, so the
        // polling loop in run can always end.
        this.waitingForSession = false;
    }

    @Override
    public void run() {
        // Because only TXT messages get past this check, the ECTextMessageBody casts below hold.
        super.run();
        // 判断网络消息是否有效
        if (context == null || message == null || this.currentUser == null
                || this.message.getType() != ECMessage.Type.TXT) {
            return;
        }

        //获取当前用户ID
        int currentUserId = this.currentUser.getId();

        // 取得发送者的ID
        int senderId = ImHelper.parseSessionId(message.getForm());
        // -1 means the from field lacks the single-chat prefix or a numeric ID, so the message is
        // dropped before anything is saved.
        if (senderId < 0) {
            return;
        }

        // 获取群聊ID eId，判断是否为群聊
        String gId = message.getSessionId();
        // Any session ID without the single-chat prefix is treated as a group ID.
        boolean isGroup = (!ImHelper.isSessionId(gId));

        // 保存消息到数据库
        ChatMessage msg = new ChatMessage(
                0,
                currentUserId,
                (isGroup) ? 2 : 1,
                1,
                1,
                (isGroup) ? gId : "",
                senderId,
                currentUserId,
                ((ECTextMessageBody) message.getBody()).getMessage(),
                message.getMsgTime());
        ChatHistoryDao chatHistoryDao = new ChatHistoryDao(context);
        chatHistoryDao.insertChatMessage(msg);
        // The ID read back from msg after the insert is the msgId that the UI broadcast carries.
        savedMsgId = msg.getId();

        // 判断发送用户是否是新联系人
        UserDao userDao = new UserDao(context);
        // Either branch below fills senderAvatar and senderName for the broadcast. A sender not
        // yet known is fetched from the server and stored.
        UserInfo user = userDao.findUser(currentUserId, senderId);
        if (user == null) {
            // 向服务器请求用户信息
            List<Integer> idList = new ArrayList<Integer>();
            idList.add(senderId);
            FriendInfoTask task = new FriendInfoTask(this.currentUser.getKey(),
                    idList);
            task.execute();
            List<ContactItem> itemList = (List<ContactItem>) task
                    .getData();
            // If the server returns no contact, run stops here. The message stays saved, but no
            // session row, alert or broadcast is produced.
            if (itemList.size() < 1) {
                return;
            }
            ContactItem item = itemList.get(0);

            // 记录用户信息
            senderAvatar = item.getHeadImg();
            senderName = item.getNickName();

            // 插入用户数据到数据库
            user = new UserInfo(0, currentUserId, senderId, item.getNickName(),
                    senderAvatar);
            userDao.insertUser(user);
        } else {
            // 获取头像和名称
            senderAvatar = user.getUserImg();
            senderName = user.getUserName();
        }

        // 将消息通知插入数据库
        ChatListDao chatDao = new ChatListDao(context);
        if (isGroup) {
            // 获取聊天会话
            ChatSession cSession = chatDao.findGroupChat(
                    currentUserId, gId);
            // The thread waits here, and ImHelper runs these tasks on a single-thread executor, so
            // later incoming messages queue behind it until onResult answers.
            if (cSession == null) {
                // The session row is created in onResult, not here.
                // 保持状态，等待查询群列表的回调程序被执行
                this.waitingForSession = true;
                ownGroupsLoader.loadOwnGroups();
                while (this.waitingForSession) {
                    try {
                        // The loop checks the flag every 20 ms. An interrupt is only printed, so
                        // the loop keeps waiting for the flag.
                        Thread.sleep(20);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                // 更新聊天会话信息
                cSession.setUpdateTime(this.message.getMsgTime());
                // 未读 +1
                cSession.setNotReadCount(cSession.getNotReadCount() + 1);
                // 更新数据库
                chatDao.updateChat(cSession);
                // 完成后的客户化处理
                notifyIfNeeded();
            }
        } else {
            // 获取聊天会话
            ChatSession cSession = chatDao.findChat(
                    currentUserId, senderId);
            // A new single-chat session takes its title from the sender's user row, which exists
            // by now because the branch above inserts it when missing.
            if (cSession == null) {
                cSession = new ChatSession(0, currentUserId, senderId,
                        user.getUserName(), "", 1, this.message.getMsgTime(), 1);
                chatDao.insertChat(cSession);
            } else {
                // 更新聊天会话
                cSession.setUpdateTime(this.message.getMsgTime());
                // 未读 +1
                cSession.setNotReadCount(cSession.getNotReadCount() + 1);
                // 更新数据库
                chatDao.updateChat(cSession);
            }

            // 完成后的客户化处理
            notifyIfNeeded();
        }


    }
}

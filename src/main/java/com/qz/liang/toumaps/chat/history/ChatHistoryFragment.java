/*
 * Shows the user's conversation list and keeps it current. ConversationLoader loads the
 * conversations and hands them through ChatHistoryListener to the adapter. Loads run on every
 * resume and on every message the registered receiver delivers. A tap opens ChatActivity for the
 * group or one-to-one session. A long press stores the row in selectedConversation and shows a
 * one-item menu, and that menu's callback removes the row from the adapter and deletes its stored
 * chat. The views, adapter, loader, receiver and dialog are all built in onCreateView, so every
 * other callback assumes it has already run.
 */
package com.qz.liang.toumaps.chat.history;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.activity.im.ChatActivity;
import com.qz.liang.toumaps.chat.adapter.ConversationListAdapter;
import com.qz.liang.toumaps.business.message.ConversationLoader;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.im.GroupMember;
import com.qz.liang.toumaps.entity.im.msg.BaseMsg;
import com.qz.liang.toumaps.entity.status.MenuItem;
import com.qz.liang.toumaps.fragment.LoginCheckFragment;
import com.qz.liang.toumaps.util.database.ChatListDao;
import com.qz.liang.toumaps.util.im.ImHelper;
import com.qz.liang.toumaps.util.im.broadcast.IMMsgRecerver;
import com.qz.liang.toumaps.util.im.broadcast.MessageListener;
import com.qz.liang.toumaps.widget.dialog.TextMenuDialog;
import com.qz.liang.toumaps.widget.menu.FriendListTitleMenu;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryFragment extends LoginCheckFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, MessageListener,
        TextMenuDialog.OnTextMenuDialogClickListener {
    private View rootView = null;
    /**
     * ChatHistoryListener sets loaded data on this adapter directly, so the field must stay
     * visible within the package.
     */
    ConversationListAdapter adapter = null;
    private ConversationLoader manager = null;
    private IMMsgRecerver msgReceiver = new IMMsgRecerver();

    //选择的会话
    private GroupMember selectedConversation = null;
    private TextMenuDialog menuDialog = null;

    /**
     * Delete entry from the long-press menu. type 1 marks a one-to-one chat keyed by userId; any
     * other value is treated as a group keyed by groupId.
     */
    @Override
    public void OnClick(MenuItem item) {
        // menuDialog is built only in onCreateView, and the dialog opens only after
        // onItemLongClick has set a non-null selectedConversation, which is the row acted on here;
        // the chosen item is not inspected.
        if (menuDialog != null) {
            adapter.removeConversation(selectedConversation);
            //删除记录
            ChatListDao dao = new ChatListDao(getActivity());
            if (selectedConversation.getType() == 1) {
                dao.deleteChat(getUser().getId(), selectedConversation.getUserId());
            } else {
                dao.deleteGroupChat(getUser().getId(), selectedConversation.getGroupId());
            }
            // Cleared once the row is gone, so the deleted conversation is no longer held.
            selectedConversation = null;
        }
    }

    @Override
    public void onUserLoaded(UserInfo user) {
        // Only empties the list; it refills on the next loadConversations, which onResume or an
        // incoming message triggers.
        adapter.clear();
    }

    @Override
    public void onMessage(BaseMsg msg) {
        // Any message reloads the whole list instead of patching one row, so the adapter always
        // shows the loader's full result.
        manager.loadConversations();
    }

    @Override
    public void onClick(View v) {
        // The login check gates every button in this handler before the id is even inspected.
        if (checkLogin() == false) {
            return;
        }

        switch (v.getId()) {
            case R.id.friend_menu:
                FriendListTitleMenu menu = new FriendListTitleMenu(getActivity());
                // The menu drops down under the friend_menu button and gets the title bar as the
                // anchor for its QR view.
                menu.setQrViewAnchor(rootView.findViewById(R.id.con_title_bar));
                menu.showAsDropDown(rootView.findViewById(R.id.friend_menu));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_chat_history, null);

        rootView.findViewById(R.id.friend_menu).setOnClickListener(this);
        Context context = getActivity();
        adapter = new ConversationListAdapter(context);
        //设置列表显示的内容
        ListView listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // The loader and its callback are set up after the adapter exists, because the callback
        // writes straight into adapter.
        manager = new ConversationLoader(context);
        manager.setCallback(new ChatHistoryListener(this));

        msgReceiver.setListener(this);
        // The intent action must match what the sender broadcasts; the receiver stays registered
        // on the activity until onDestroy unregisters it.
        context.registerReceiver(msgReceiver, new IntentFilter("com.qz.liang.toumaps.util.im.broadcast.IMMsgRecerver"));

        //删除记录对话框
        menuDialog = new TextMenuDialog(context);
        menuDialog.setListener(this);
        List<MenuItem> items = new ArrayList<>();
        // OnClick never checks this id, so any item in this menu deletes the selected
        // conversation.
        items.add(new MenuItem(0, "删除记录"));
        menuDialog.setItems(items);

        return rootView;
    }

    @Override
    public void onDestroy() {
        Context context = getActivity();
        context.unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        GroupMember member = adapter.getConversationAt(position);

        if (member != null) {
            Intent i;
            // type 2 opens a group chat by groupId; every other value builds a one-to-one
            // session from userId.
            if (member.getType() == 2) {//群聊
                i = ChatActivity.newIntent(getActivity(), member.getGroupId(),
                        member.getName());
            } else {
                int userId = member.getUserId();
                String session = ImHelper.buildSessionId(userId);
                i = ChatActivity.newIntent(getActivity(), session,
                        member.getName());
            }
            startActivity(i);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A position with no conversation leaves the menu closed; returning true consumes the long
        // press so no item click follows it.
        selectedConversation = adapter.getConversation(position);
        if (selectedConversation != null) {
            menuDialog.show();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        //取消通知
        NotificationManager nm = (NotificationManager) getActivity().
                getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(101);
        // Reloading on every resume refreshes the list, for example after returning from
        // ChatActivity.
        manager.loadConversations();
    }
}

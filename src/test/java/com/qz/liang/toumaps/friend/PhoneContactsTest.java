package com.qz.liang.toumaps.friend;

import static com.qz.liang.toumaps.friend.FriendScreens.names;
import static com.qz.liang.toumaps.friend.FriendScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.friend.AddFriendActivity;
import com.qz.liang.toumaps.activity.friend.FriendListActivity;
import com.qz.liang.toumaps.activity.friend.PhoneContactsActivity;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.widget.sortlist.SortListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** The phone number the next TestSupport.newUser registers with. */
	static String nextPhone() {
		return String.valueOf(Long.parseLong(TestSupport.newPhone()) + 1);
	}

	/**
	 * The phone book (from the add screen) matches registered numbers, marks friends, adds a registered one and
	 * invites an unregistered one by SMS; one row per number, "#" last for a contact without a name, and an
	 * unregistered contact whose local id equals a friend's user id is not taken for that friend.
	 */
	@Test
	public void phoneBookMatchesAddsAndInvites() throws Exception {
		UserInfo me = TestSupport.login(TestSupport.newUser("我"));
		String regPhone = nextPhone();
		UserInfo reg = TestSupport.newUser("Reg");
		String palPhone = nextPhone();
		UserInfo pal = TestSupport.newUser("Pal");
		TestSupport.makeFriends(pal, me);
		FriendScreens.contactBook(new Object[] { 21, "小注", "+86 " + regPhone }, new Object[] { 22, "老朋友", palPhone },
				new Object[] { 23, "老朋友2", palPhone }, new Object[] { pal.getId(), "陌生人", "15900001111" },
				new Object[] { 25, null, "15900002222" });

		// the friends screen caches the friends; its header leads to the add screen and on to the phone book
		FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		TestSupport.waitFor("friends", () -> names(FriendListTest.list(friends)).size() == 1);
		friends.findViewById(R.id.head_item_new_friend).performClick();
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class,
				shadowOf(friends).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.fun_add_contact).performClick();
		PhoneContactsActivity book = Robolectric.buildActivity(PhoneContactsActivity.class,
				shadowOf(add).getNextStartedActivity()).setup().get();
		ListView list = ((SortListView) book.findViewById(R.id.listview)).getListView();
		TestSupport.waitFor("matched", () -> names(list).size() == 4 && text(FriendScreens.rows(list).get(2), R.id.btn_op).equals("添加"));
		assertEquals(Arrays.asList("老朋友", "陌生人", "小注", ""), names(list));
		assertTrue(FriendScreens.Contacts.last.isClosed());
		List<String> ops = new ArrayList<String>(), letters = new ArrayList<String>();
		for (View row : FriendScreens.rows(list)) {
			ops.add(text(row, R.id.btn_op));
			letters.add(text(row, R.id.tv_letter));
		}
		assertEquals(Arrays.asList("已添加", "邀请", "添加", "邀请"), ops);
		assertEquals(Arrays.asList("L", "M", "X", "#"), letters);

		FriendScreens.op(list, "小注");
		FriendScreens.answerInput("通讯录里看到你");
		FriendScreens.waitToast(book.getString(R.string.msg_add_friend_req_ok));
		assertEquals("通讯录里看到你", FriendScreens.requestsOnServer(reg).getJSONObject(0).getString("msg"));

		FriendScreens.op(list, "陌生人");
		Intent sms = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto:15900001111", sms.getDataString());
		assertEquals("我在用兔游结伴出行，你也来试试吧！", sms.getStringExtra("sms_body"));
	}
}

/*
 * Stand-in for the Yuntongxun IM SDK (ECSDK) class com.yuntongxun.ecsdk.ECGroupManager, written
 * from this app's calls. Groups live in memory: id, name, owner and members with their roles
 * (1 = owner, 3 = member). A new group's id is "g" followed by digits, so it never looks like an
 * account. Each request changes the groups at once and reports later on the main thread (never
 * inside the call; a null listener is skipped): 200 with the arguments echoed and never a null
 * list, 404 for a group the IM does not hold, 401 when a request about the signed-in account comes
 * while nobody is signed in.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMatch;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ECGroupManager {

	public interface OnCreateGroupListener {
		void onComplete(ECError error);

		void onCreateGroupComplete(ECError error, ECGroup group);
	}

	public interface OnInviteJoinGroupListener {
		void onComplete(ECError error);

		void onInviteJoinGroupComplete(ECError error, String groupId, String[] members);
	}

	public interface OnJoinGroupListener {
		void onComplete(ECError error);

		void onJoinGroupComplete(ECError error, String groupId);
	}

	public interface OnQueryGroupMembersListener {
		void onComplete(ECError error);

		void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members);
	}

	public interface OnQueryOwnGroupsListener {
		void onComplete(ECError error);

		void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
	}

	public interface OnQuitGroupListener {
		void onComplete(ECError error);

		void onQuitGroupComplete(ECError error, String groupId);
	}

	public interface OnDeleteGroupListener {
		void onComplete(ECError error);

		void onDeleteGroupComplete(ECError error, String groupId);
	}

	public interface OnSearchPublicGroupsListener {
		void onComplete(ECError error);

		void onSearchPublicGroupsComplete(ECError error, List<ECGroup> groups);
	}

	/**
	 * The app passes no listener for member removal, so nothing is reported to it.
	 */
	public interface OnDeleteGroupMembersListener {
	}

	static final int OK = 200;
	static final int NOT_SIGNED_IN = 401;
	static final int NO_GROUP = 404;

	private static class Group {
		final String name;
		final String owner;
		final Map<String, Integer> members = new LinkedHashMap<String, Integer>();

		Group(String name, String owner) {
			this.name = name;
			this.owner = owner;
		}
	}

	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	// Ids go on from the start time, so a run does not hand out an id an earlier run gave.
	private long lastId = System.currentTimeMillis();

	ECGroupManager() {
	}

	static boolean isGroupId(String id) {
		return id != null && id.matches("g[0-9]+");
	}

	/**
	 * The member accounts of a group, or null when the IM does not hold it.
	 */
	List<String> memberAccounts(String groupId) {
		synchronized (ECDevice.class) {
			Group group = groups.get(groupId);
			return group == null ? null : new ArrayList<String>(group.members.keySet());
		}
	}

	private ECGroup describe(String groupId, Group group) {
		ECGroup info = new ECGroup();
		info.setGroupId(groupId);
		info.setName(group.name);
		info.setOwner(group.owner);
		return info;
	}

	public void createGroup(final ECGroup group, final OnCreateGroupListener listener) {
		synchronized (ECDevice.class) {
			String groupId = "g" + (++lastId);
			group.setGroupId(groupId);
			Group created = new Group(group.getName(), group.getOwner());
			created.members.put(group.getOwner(), 1);
			groups.put(groupId, created);
		}
		if (listener != null) {
			ECDevice.post(new Runnable() {
				@Override
				public void run() {
					listener.onCreateGroupComplete(new ECError(OK), group);
				}
			});
		}
	}

	public void inviteJoinGroup(final String groupId, String declared, final String[] members,
			int confirm, final OnInviteJoinGroupListener listener) {
		int code = NO_GROUP;
		synchronized (ECDevice.class) {
			Group group = groups.get(groupId);
			if (group != null) {
				for (String member : members) {
					if (!group.members.containsKey(member)) {
						group.members.put(member, 3);
					}
				}
				code = OK;
			}
		}
		final ECError error = new ECError(code);
		if (listener != null) {
			ECDevice.post(new Runnable() {
				@Override
				public void run() {
					listener.onInviteJoinGroupComplete(error, groupId, members);
				}
			});
		}
	}

	public void joinGroup(final String groupId, String declared, final OnJoinGroupListener listener) {
		String self = ECDevice.getSelf();
		int code;
		synchronized (ECDevice.class) {
			Group group = groups.get(groupId);
			if (self == null) {
				code = NOT_SIGNED_IN;
			} else if (group == null) {
				code = NO_GROUP;
			} else {
				if (!group.members.containsKey(self)) {
					group.members.put(self, 3);
				}
				code = OK;
			}
		}
		final ECError error = new ECError(code);
		if (listener != null) {
			ECDevice.post(new Runnable() {
				@Override
				public void run() {
					listener.onJoinGroupComplete(error, groupId);
				}
			});
		}
	}

	public void quitGroup(final String groupId, final OnQuitGroupListener listener) {
		String self = ECDevice.getSelf();
		int code;
		synchronized (ECDevice.class) {
			Group group = groups.get(groupId);
			if (self == null) {
				code = NOT_SIGNED_IN;
			} else if (group == null) {
				code = NO_GROUP;
			} else {
				group.members.remove(self);
				code = OK;
			}
		}
		final ECError error = new ECError(code);
		if (listener != null) {
			ECDevice.post(new Runnable() {
				@Override
				public void run() {
					listener.onQuitGroupComplete(error, groupId);
				}
			});
		}
	}

	public void deleteGroupMember(String groupId, String member, OnDeleteGroupMembersListener listener) {
		synchronized (ECDevice.class) {
			Group group = groups.get(groupId);
			if (group != null) {
				group.members.remove(member);
			}
		}
	}

	public void deleteGroup(final String groupId, final OnDeleteGroupListener listener) {
		int code;
		synchronized (ECDevice.class) {
			code = (groups.remove(groupId) != null) ? OK : NO_GROUP;
		}
		final ECError error = new ECError(code);
		if (listener != null) {
			ECDevice.post(new Runnable() {
				@Override
				public void run() {
					listener.onDeleteGroupComplete(error, groupId);
				}
			});
		}
	}

	public void queryGroupMembers(String groupId, final OnQueryGroupMembersListener listener) {
		List<ECGroupMember> members = null;
		synchronized (ECDevice.class) {
			Group group = groups.get(groupId);
			if (group != null) {
				members = new ArrayList<ECGroupMember>();
				for (Map.Entry<String, Integer> member : group.members.entrySet()) {
					members.add(new ECGroupMember(member.getKey(), member.getValue()));
				}
			}
		}
		final ECError error = new ECError(members == null ? NO_GROUP : OK);
		final List<ECGroupMember> result = members;
		if (listener != null) {
			ECDevice.post(new Runnable() {
				@Override
				public void run() {
					listener.onQueryGroupMembersComplete(error, result);
				}
			});
		}
	}

	/**
	 * Every group the signed-in account is in, owned or not.
	 */
	public void queryOwnGroups(final OnQueryOwnGroupsListener listener) {
		String self = ECDevice.getSelf();
		List<ECGroup> own = null;
		if (self != null) {
			own = new ArrayList<ECGroup>();
			synchronized (ECDevice.class) {
				for (Map.Entry<String, Group> group : groups.entrySet()) {
					if (group.getValue().members.containsKey(self)) {
						own.add(describe(group.getKey(), group.getValue()));
					}
				}
			}
		}
		final ECError error = new ECError(own == null ? NOT_SIGNED_IN : OK);
		final List<ECGroup> result = own;
		if (listener != null) {
			ECDevice.post(new Runnable() {
				@Override
				public void run() {
					listener.onQueryOwnGroupsComplete(error, result);
				}
			});
		}
	}

	/**
	 * A search by group id finds the group whose id equals the keyword.
	 */
	public void searchPublicGroups(ECGroupMatch match, final OnSearchPublicGroupsListener listener) {
		final List<ECGroup> found = new ArrayList<ECGroup>();
		if (match.getSearchType() == ECGroupMatch.SearchType.GROUPID) {
			synchronized (ECDevice.class) {
				Group group = groups.get(match.getKeywords());
				if (group != null) {
					found.add(describe(match.getKeywords(), group));
				}
			}
		}
		if (listener != null) {
			ECDevice.post(new Runnable() {
				@Override
				public void run() {
					listener.onSearchPublicGroupsComplete(new ECError(OK), found);
				}
			});
		}
	}
}

/*
 * Base for fragments whose actions need a signed-in account. getUser reads the saved account from
 * AppPreferences on every call. checkLogin returns true when one exists; otherwise it opens
 * LoginActivity and returns false. Subclasses must implement onUserLoaded.
 */
package com.qz.liang.toumaps.fragment;

import android.content.Context;
import android.content.Intent;

import com.qz.liang.toumaps.activity.account.LoginActivity;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;

public abstract class LoginCheckFragment extends BaseFragment {
	protected UserInfo getUser() {
		return new AppPreferences(getActivity()).getAccount();
	}

	public abstract void onUserLoaded(UserInfo user);
	protected boolean checkLogin() {
		UserInfo user = getUser();
		if (null != user) {
			return true;
		} else {
			Context act = getActivity();
			act.startActivity(new Intent(act, LoginActivity.class));
			return false;
		}
	}
}

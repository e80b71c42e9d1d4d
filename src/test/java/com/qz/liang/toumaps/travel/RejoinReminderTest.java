/*
 * Tests TravelService's rejoin reminders by calling its timer callbacks directly. poll fetches the
 * rejoin point with a fresh RejoinFetcher and hands it to onRejoinLoaded. tick runs onTimeout and
 * reports whether an activity was started. The first test follows one reminder through
 * RejoinTimeUpActivity: its dialog, vibration, wake lock, negative button, self-close and the
 * service's end. The second maps minutes-to-rejoin onto which ticks remind and which only force
 * visible mode on.
 */
package com.qz.liang.toumaps.travel;

import static com.qz.liang.toumaps.TestSupport.waitFor;
import static com.qz.liang.toumaps.travel.TravelFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Vibrator;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.TestSupport;
import com.qz.liang.toumaps.activity.travel.RejoinTimeUpActivity;
import com.qz.liang.toumaps.broadcast.travel.RejoinHandlerRecv;
import com.qz.liang.toumaps.business.AppState;
import com.qz.liang.toumaps.business.travel.RejoinFetcher;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.service.travel.TravelService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** TravelService's rejoin reminders and the reminder screen (RejoinTimeUpActivity). */
@RunWith(RobolectricTestRunner.class)
public class RejoinReminderTest {

	@Before
	public void setUp() throws Exception {
		TravelFixture.reset();
	}

	/** The service's 5-minute poll (plan/findCurPlanRejoin), as its timer runs it, until the reply is in. */
	private static void poll(TravelService s, UserInfo u) {
		// A one-element array lets the lambda set the flag. waitFor then blocks until the reply
		// has been handed to the service.
		boolean[] in = { false };
		RejoinFetcher fetcher = new RejoinFetcher();
		fetcher.setListener(r -> {
			s.onRejoinLoaded(r);
			in[0] = true;
		});
		fetcher.fetchRejoin(u.getKey());
		waitFor("the rejoin poll", () -> in[0]);
	}

	/** The service's 10 s tick; true when it opened the reminder. */
	private static boolean tick(TravelService s) {
		s.onTimeout(null);
		// getNextStartedActivity consumes the start, so each tick reports only the activity it
		// started itself.
		return shadowOf(app()).getNextStartedActivity() != null;
	}

	@Test
	public void reminderOpensOnceAWindowWithVisibleModeForcedAndNoRemindSilencesIt() throws Exception {
		TravelFixture g = TravelFixture.group();
		long time = System.currentTimeMillis() + 19 * 60000;
		g.rejoinAt(time);
		TestSupport.login(g.mate);
		TravelService s = Robolectric.setupService(TravelService.class);
		// Visible mode is switched off first, so that the reminder forcing it back on can be seen.
		AppState.setVisibleMode(false);
		RejoinHandlerRecv.sendRemoveRejoin(app(), g.planId);
		waitFor("the reminder", () -> {
			s.onTimeout(null);
			return shadowOf(app()).peekNextStartedActivity() != null;
		});
		Intent reminder = shadowOf(app()).getNextStartedActivity();
		assertEquals(RejoinTimeUpActivity.class.getName(), reminder.getComponent().getClassName());
		assertEquals(g.planId, reminder.getIntExtra("planId", 0));
		assertEquals(time, reminder.getLongExtra("time", 0));
		assertTrue(AppState.visibleMode);
		// Further ticks in the same window, even after a fresh poll, must not open the reminder
		// again.
		assertFalse("once a window", tick(s));
		poll(s, g.mate);
		assertFalse("once a window, whatever the polls", tick(s));

		// The screen is set non-interactive before the reminder opens. The screen is then expected
		// to vibrate with pattern [2000, 3000] and hold a wake lock.
		shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		ActivityController<RejoinTimeUpActivity> c = Robolectric.buildActivity(RejoinTimeUpActivity.class, reminder)
				.setup();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("该集中啦,集中时间：" + new SimpleDateFormat("HH:mm").format(new Date(time)),
				text(d.getWindow().getDecorView(), R.id.tv_content));
		assertEquals("知道啦", text(d.getWindow().getDecorView(), R.id.tvPos));
		assertEquals("不提醒", text(d.getWindow().getDecorView(), R.id.tvNeg));
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals("[2000, 3000]", Arrays.toString(shadowOf(vibrator).getPattern()));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		// The negative button finishes the screen. Once it is destroyed, vibration stops and the
		// lock is released. With visible mode off again, a tick neither reminds nor turns visible
		// mode back on.
		d.findViewById(R.id.con_neg).performClick();
		idle(0);
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertFalse(shadowOf(vibrator).isVibrating());
		assertFalse(lock.isHeld());
		AppState.setVisibleMode(false);
		assertFalse(tick(s));
		assertFalse("silenced", AppState.visibleMode);

		RejoinTimeUpActivity again = Robolectric.buildActivity(RejoinTimeUpActivity.class, reminder).setup().get();
		// A single onTimeout on a fresh reminder screen must finish it.
		again.onTimeout(null);
		assertTrue("closes itself after 30 s", again.isFinishing());
		// Stopping the service must remove exactly one TravelService timer.
		long countdowns = timers(TravelService.class);
		s.onDestroy();
		waitFor("the countdown ended with the service", () -> timers(TravelService.class) == countdowns - 1);
		// A poll after onDestroy, with the rejoin point an hour earlier, must still get its reply
		// through.
		g.rejoinAt(time - 3600000);
		poll(s, g.mate);
	}

	@Test
	public void remindersOpenInFiveWindowsAroundTheRejoinTime() throws Exception {
		TravelFixture g = TravelFixture.group();
		TestSupport.login(g.mate);
		TravelService s = Robolectric.setupService(TravelService.class);
		// Each row sets the rejoin point m minutes ahead (negative means past), turns visible mode
		// off, polls and ticks. "remind" means the reminder opened, "visible" means only visible
		// mode was forced on, and "-" means neither. So 19, 8, −1, −11 and −19 fall in the five
		// windows, 15 and −15 fall between them, and −25 is past all of them.
		int[] minutesToRejoin = { 19, 15, 8, -1, -11, -15, -19, -25 };
		String expected = "[19 remind, 15 visible, 8 remind, -1 remind, -11 remind, -15 visible, -19 remind, -25 -]";
		StringBuilder seen = new StringBuilder();
		for (int m : minutesToRejoin) {
			g.rejoinAt(System.currentTimeMillis() + m * 60000L);
			AppState.setVisibleMode(false);
			poll(s, g.mate);
			boolean remind = tick(s);
			seen.append(seen.length() == 0 ? "[" : ", ").append(m)
					.append(remind ? " remind" : AppState.visibleMode ? " visible" : " -");
		}
		assertEquals(expected, seen.append("]").toString());
	}
}

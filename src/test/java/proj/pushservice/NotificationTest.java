/*
 * Checks that pushed alerts and local notifications reach the notification tray, through the two
 * services the game starts and the boot receiver. Robolectric only records a started service's
 * intent. runStartedService therefore takes the next recorded intent, checks its class, and builds
 * and starts the service itself. notifications reads the text view in each posted notification's
 * layout. The first test polls a local push server on port 18082; the second reads the local
 * service's infoList through reflection.
 */
package proj.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.shanle.superhero.baidu.R;

import gameserver.PushServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import proj.Drive;
import proj.unions.cppmanager.CPPManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// CPPManager is given a current activity before any test calls into it.
		CPPManager.getInstance().setCurActivity(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** the texts of the notifications on the screen */
	private List<String> notifications() {
		List<String> texts = new ArrayList<String>();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Inflates each notification's content view into a throwaway frame and reads the view
			// with id R.id.text; a layout without that id would throw a NullPointerException here.
			texts.add(((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.text)).getText().toString());
		}
		return texts;
	}

	/** the service that the game (or the boot receiver) started, run as the system would */
	private <T extends android.app.Service> T runStartedService(Class<T> type) {
		// Takes and removes the next recorded service intent, which must name this class.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1.
		return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
	}

	@Test
	public void pushedAlertsBecomeNotifications() throws Exception {
		PushServer server = new PushServer(18082);
		// Two alerts queued for player1, expected in the tray in this order.
		server.put("player1", "新活动开始了");
		server.put("player1", "体力已回满");
		server.start();
		try {
			CPPManager.getInstance().startPushService("player1");
			CreateDialogService first = runStartedService(CreateDialogService.class);
			Drive.until(() -> notifications().size() == 2, 20000);
			assertEquals("[新活动开始了, 体力已回满]", notifications().toString());
			// destroyed (and started anew by itself): its own polling ends
			first.onDestroy();
			assertEquals(CreateDialogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			try {
				first.timer.schedule(new java.util.TimerTask() {
					public void run() {
					}
				}, 1);
				org.junit.Assert.fail("the destroyed service still polls");
			} catch (IllegalStateException cancelled) {
			}
			// after a reboot the service polls again for the saved player
			((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
			runStartedService(CreateDialogService.class);
			Drive.until(() -> notifications().size() == 2, 20000);
		} finally {
			server.stop();
		}
	}

	@Test
	public void localNotificationsAreScheduledCancelledAndRestoredAtBoot() throws Exception {
		// Fields are #-separated: an action, a key, the text, then three numbers; this entry is
		// expected in the tray within five seconds.
		CPPManager.getInstance().setLocalNotification("add#lunch#午餐时间到了#12#0#1");
		LocalDialogService service = runStartedService(LocalDialogService.class);
		Drive.until(() -> notifications().equals(java.util.Arrays.asList("午餐时间到了")), 5000);
		// a daily one, then cancelled
		CPPManager.getInstance().setLocalNotification("add#daily#每日登录奖励#20#0#3");
		Intent add = shadowOf(app).getNextStartedService();
		// The service is driven directly with the new intent as start id 2, so its list gains a
		// second entry.
		service.onStartCommand(add, 0, 2);
		java.lang.reflect.Field list = LocalDialogService.class.getDeclaredField("infoList");
		list.setAccessible(true);
		assertEquals(2, ((List<?>) list.get(service)).size());
		CPPManager.getInstance().setLocalNotification("delete#daily");
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
		assertEquals(1, ((List<?>) list.get(service)).size());
		// an hourly one whose start is long past (yesterday's when it is early) waits for its next hour
		int past = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) - 2;
		CPPManager.getInstance().setLocalNotification("add#hourly#体力已回满#" + past + "#0#2");
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 4);
		assertEquals(2, ((List<?>) list.get(service)).size());
		// after a reboot the kept one comes back; the cancelled one does not, nor the one shown at once
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The receiver starts the push service first, then the local one, which is taken next.
		assertEquals(CreateDialogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		LocalDialogService restored = runStartedService(LocalDialogService.class);
		// Waits and drains the main looper, so any notification due at once would already be in
		// the tray.
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The field is read on the new instance, which must hold exactly one entry.
		assertEquals(1, ((List<?>) list.get(restored)).size());
		assertTrue(notifications().isEmpty());
	}
}

/*
 * Robolectric tests that drive the activities and the package-event broadcast receiver against the
 * shadow package manager and notification manager. They follow an app from the list to its
 * details, the store link, uninstall and the list reload. They also check the detail buttons, and
 * that package broadcasts post notifications only under the matching preferences. Shared state is
 * the application context, whose package manager the helpers change.
 */
package jalnemex.wearappmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.preference.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WearAppManagerTest {

	/**
	 * Own package, known to the package manager without setup; MAPS exists only after installMaps.
	 */
	private static final String SELF = "jalnemex.wearappmanager";
	private static final String MAPS = "com.example.maps";
	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * Adds a fake package with sizes 1000, 2000 and 3000 bytes, which the detail screen shows as
	 * 1.00, 2.00 and 6.00 kB in total.
	 */
	private void installMaps(String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = MAPS;
		info.versionName = "1.2";
		info.requestedPermissions = permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = MAPS;
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		PackageStats stats = new PackageStats(MAPS);
		stats.codeSize = 1000;
		stats.dataSize = 2000;
		stats.cacheSize = 3000;
		// Passing the stats here is what the size query in MainActivity later reports.
		shadowOf(context.getPackageManager()).addPackage(info, stats);
	}

	/**
	 * Opens details directly, skipping the list, with null stats so every size is 0.
	 */
	private Activity details(String packageName) throws Exception {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent().putExtra("AppInfo", new AppInfo(pm.getPackageInfo(packageName, 0), null, pm));
		return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	private void assertText(String expected, Activity activity, int id) {
		assertEquals(expected, ((TextView) activity.findViewById(id)).getText().toString());
	}

	/**
	 * Builds the broadcast with a package: data URI, or none when packageName is null as for boot.
	 * It runs the first matching manifest receiver's onReceive directly. The returned list holds
	 * every notification posted so far, not only this call's.
	 */
	private List<Notification> deliver(String action, String packageName, boolean replacing) throws Exception {
		Intent intent = new Intent(action, packageName == null ? null : Uri.parse("package:" + packageName))
				.putExtra(Intent.EXTRA_REPLACING, replacing);
		ResolveInfo receiver = context.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
		((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(context, intent);
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void listsAppsAndShowsTheirDetailsStorePageAndWayUpUntilUninstalled() {
		installMaps("a.PERM", "b.PERM");
		ListActivity list = Robolectric.setupActivity(MainActivity.class);
		// No label is set on MAPS, so loadLabel falls back to the package name, and the row is
		// found by that string.
		shadowOf(list.getListView()).performItemClick(((ArrayAdapter<String>) list.getListAdapter()).getPosition(MAPS));
		// Running the main looper lets the size callback run and start the detail activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity details = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		assertText(MAPS, details, R.id.detailTitle);
		assertText("1.2", details, R.id.detailVersion);
		// 6000 bytes shows as "6.00 kB", so the display divides by 1000.
		assertText("6.00 kB", details, R.id.detailTotalSpace);
		assertText("1.00 kB", details, R.id.detailApplicationSpace);
		assertText("2.00 kB", details, R.id.detailDataSpace);
		assertText("a.PERM\nb.PERM", details, R.id.detailPermissions);
		details.findViewById(R.id.detailActionOpenMarket).performClick();
		Intent market = shadowOf(details).getNextStartedActivity();
		assertTrue(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MAPS)).filterEquals(market));
		assertTrue(shadowOf(details).clickMenuItem(android.R.id.home));
		assertEquals(MainActivity.class.getName(), details.getParentActivityIntent().getComponent().getClassName());

		// Removing first makes the RESULT_OK reload build a list without MAPS.
		shadowOf(context.getPackageManager()).removePackage(MAPS);
		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(-1, ((ArrayAdapter<String>) list.getListAdapter()).getPosition(MAPS));
	}

	@Test
	public void theDetailButtonsOpenOrToastAndCloseOnlyOnceUninstalled() throws Exception {
		// The phone button on this app's own package starts MainActivity, its launch activity.
		Activity self = details(SELF);
		self.findViewById(R.id.detailActionPhone).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(self).getNextStartedActivity().getComponent().getClassName());

		// No permissions leaves getPermissions null, shown as the no_permissions text.
		installMaps();
		Activity details = details(MAPS);
		assertText(context.getString(R.string.no_permissions), details, R.id.detailPermissions);
		// MAPS has no launch activity, so the button only shows a toast.
		details.findViewById(R.id.detailActionPhone).performClick();
		assertEquals(context.getString(R.string.no_phone_application), ShadowToast.getTextOfLatestToast());

		details.findViewById(R.id.detailActionUninstall).performClick();
		Intent delete = shadowOf(details).getNextStartedActivity();
		assertTrue(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + MAPS)).filterEquals(delete));
		// RESULT_OK alone does not close the screen while the package is still installed.
		shadowOf(details).receiveResult(delete, Activity.RESULT_OK, null);
		assertFalse(details.isFinishing());

		shadowOf(context.getPackageManager()).removePackage(MAPS);
		// Once the package is gone, even a cancelled result closes the screen and reports
		// RESULT_OK to the list.
		shadowOf(details).receiveResult(delete, Activity.RESULT_CANCELED, null);
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
	}

	@Test
	public void theSettingsFromTheListSwitchOnNotificationsOfInstallsAndUpdates() throws Exception {
		MainActivity list = Robolectric.setupActivity(MainActivity.class);
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		// Item 0 of the inflated main menu is the settings action.
		list.onOptionsItemSelected(menu.getItem(0));
		Intent intent = shadowOf(list).getNextStartedActivity();
		ListView settings = ((PreferenceActivity) Robolectric.buildActivity(SettingsActivity.class, intent).setup().get()).getListView();
		// The first preference row turns on install and update notifications.
		shadowOf(settings).performItemClick(0);
		deliver(Intent.ACTION_PACKAGE_ADDED, SELF, false);
		// A replacing ADDED broadcast counts as an update: it has no wearable actions, while the
		// fresh install of SELF gets a Launch action and its label in the text.
		List<Notification> posted = deliver(Intent.ACTION_PACKAGE_ADDED, MAPS, true);
		assertEquals("App installed", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Wear App Manager was installed", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Launch", new Notification.WearableExtender(posted.get(0)).getActions().get(0).title);
		assertEquals("App updated", posted.get(1).extras.getString(Notification.EXTRA_TITLE));
		assertTrue(new Notification.WearableExtender(posted.get(1)).getActions().isEmpty());

		shadowOf(settings).performItemClick(0);
		// A second click switches notifications off; the cumulative list stays at 2, so nothing
		// new was posted.
		assertEquals(2, deliver(Intent.ACTION_PACKAGE_ADDED, SELF, false).size());
	}

	@Test
	public void notifiesRemovalsOnlyUnderTheirOwnHint() throws Exception {
		// Only delete_hint is set, so install broadcasts post nothing.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("delete_hint", true).commit();
		deliver(Intent.ACTION_PACKAGE_REMOVED, MAPS, true);
		// The list is still empty here, so the replacing removal above posted nothing.
		assertTrue(deliver(Intent.ACTION_PACKAGE_ADDED, SELF, false).isEmpty());
		Notification removed = deliver(Intent.ACTION_PACKAGE_REMOVED, MAPS, false).get(0);
		assertEquals("App removed", removed.extras.getString(Notification.EXTRA_TITLE));
		// The removal text uses the package name.
		assertEquals(MAPS + " was removed", removed.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void logsTheStartOnBoot() throws Exception {
		deliver(Intent.ACTION_BOOT_COMPLETED, null, false);
		// The boot broadcast carries no package; the receiver only logs under its canonical class
		// name.
		assertEquals("Wear Apps Manager started", ShadowLog.getLogsForTag(InstallEventReceiver.class.getCanonicalName()).get(0).msg);
	}
}

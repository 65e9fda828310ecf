/*
 * Lists the labels of the installed packages, and when a row is tapped asks the package manager
 * for that package's storage stats, wraps package and stats in an AppInfo, and opens
 * DetailActivity for a result. mPackages and the adapter's labels are built in the same loop, so a
 * list position indexes straight into mPackages. A RESULT_OK from the detail screen rebuilds both,
 * and the options menu opens SettingsActivity.
 */
package jalnemex.wearappmanager;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ListActivity {

	private final static int DETAIL_REQUEST_CODE = 0;
	/**
	 * Same order as the adapter's labels; replaced as a whole on each loadApps call.
	 */
	private List<PackageInfo> mPackages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadApps();
	}

	private void loadApps() {
		PackageManager pm = getPackageManager();
		// GET_PERMISSIONS fills requestedPermissions, which AppInfo joins for display.
		mPackages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		List<String> labels = new ArrayList<>();
		for (PackageInfo packageInfo : mPackages) {
			labels.add(packageInfo.applicationInfo.loadLabel(pm).toString());
		}
		// Replacing the adapter keeps its labels in step with the new mPackages list.
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final PackageInfo packageInfo = mPackages.get(position);
		// The stats arrive asynchronously, so the detail screen opens only from inside this
		// callback, not when the row is clicked.
		getPackageManager().getPackageSizeInfo(packageInfo.packageName, new IPackageStatsObserver.Stub() {
			@Override
			public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
				Intent intent = new Intent(MainActivity.this, DetailActivity.class);
				// The tests build detail intents with the same "AppInfo" key.
				intent.putExtra("AppInfo", new AppInfo(packageInfo, stats, getPackageManager()));
				startActivityForResult(intent, DETAIL_REQUEST_CODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen finishes with RESULT_OK once its package is gone, so the reload drops
		// the removed row.
		if (requestCode == DETAIL_REQUEST_CODE && resultCode == RESULT_OK) {
			loadApps();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Snapshots one installed package's name, label, version, storage sizes and requested permissions
 * into a Serializable object so it can travel as an intent extra. Every value is computed once in
 * the constructor and only returned afterwards; the PackageManager and PackageStats are not kept.
 */
package jalnemex.wearappmanager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.text.TextUtils;

import java.io.Serializable;

public class AppInfo implements Serializable {

	private final String mPackageName;
	private final String mAppName;
	private final String mVersionName;
	private final long mApplicationSize;
	private final long mDataSize;
	private final long mTotalSize;
	private final String mPermissions;

	public AppInfo(PackageInfo packageInfo, PackageStats stats, PackageManager pm) {
		mPackageName = packageInfo.packageName;
		mAppName = packageInfo.applicationInfo.loadLabel(pm).toString();
		mVersionName = packageInfo.versionName;
		// A null stats object leaves all three size fields at 0.
		mApplicationSize = stats != null ? stats.codeSize : 0;
		mDataSize = stats != null ? stats.dataSize : 0;
		// The total also counts the cache, which has no getter of its own: codeSize 1000 +
		// dataSize 2000 + cacheSize 3000 gives 6000.
		mTotalSize = stats != null ? stats.codeSize + stats.dataSize + stats.cacheSize : 0;
		String[] permissions = packageInfo.requestedPermissions;
		// Stays null when no permissions are requested, so callers must check; {"a.PERM",
		// "b.PERM"} becomes "a.PERM\nb.PERM".
		mPermissions = permissions != null && permissions.length > 0 ? TextUtils.join("\n", permissions) : null;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getAppName() {
		return mAppName;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public long getApplicationSize() {
		return mApplicationSize;
	}

	public long getDataSize() {
		return mDataSize;
	}

	public String getPermissions() {
		return mPermissions;
	}
}

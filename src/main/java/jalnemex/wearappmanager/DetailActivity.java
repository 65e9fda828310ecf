/*
 * Shows the details of one installed app, which arrives as a serialized AppInfo extra in the
 * launching Intent: its name, version, icon, sizes and permissions. Three buttons open its store
 * page, ask the system to uninstall it, or launch it on the phone. mAppInfo is set once in
 * onCreate and read by every listener and by onActivityResult. After the uninstall dialog returns,
 * the activity closes with RESULT_OK only if the package is really gone.
 */
package jalnemex.wearappmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class DetailActivity extends Activity {

	/**
	 * Matched in onActivityResult to recognise the return from the uninstall dialog.
	 */
	private final static int DELETE_APP_REQUEST_CODE = 0;
	private AppInfo mAppInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// The extra must be present under the key "AppInfo", because later lines use mAppInfo
		// without a null check.
		mAppInfo = (AppInfo) getIntent().getSerializableExtra("AppInfo");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable logo = null;
		try {
			// If the package cannot be found, logo stays null and the layout's own image is kept.
			logo = getPackageManager().getApplicationIcon(mAppInfo.getPackageName());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.detailTitle)).setText(mAppInfo.getAppName());
		((TextView) findViewById(R.id.detailVersion)).setText(String.valueOf(mAppInfo.getVersionName()));
		if (logo != null) {
			((ImageView) findViewById(R.id.detailLogo)).setImageDrawable(logo);
		}
		((TextView) findViewById(R.id.detailTotalSpace)).setText(Formatter.formatFileSize(getApplicationContext(), mAppInfo.getTotalSize()));
		((TextView) findViewById(R.id.detailApplicationSpace)).setText(Formatter.formatFileSize(getApplicationContext(), mAppInfo.getApplicationSize()));
		((TextView) findViewById(R.id.detailDataSpace)).setText(Formatter.formatFileSize(getApplicationContext(), mAppInfo.getDataSize()));
		String permissions = mAppInfo.getPermissions();
		// When there are no permissions, the layout's default text stays in place.
		if (permissions != null) {
			((TextView) findViewById(R.id.detailPermissions)).setText(permissions);
		}
		findViewById(R.id.detailActionOpenMarket).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(String.format("market://details?id=%s", mAppInfo.getPackageName())));
				startActivity(marketIntent);
			}
		});
		findViewById(R.id.detailActionUninstall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(String.format("package:%s", mAppInfo.getPackageName()));
				Intent appIntent = new Intent(Intent.ACTION_DELETE, uri);
				startActivityForResult(appIntent, DELETE_APP_REQUEST_CODE);
			}
		});
		findViewById(R.id.detailActionPhone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns null when the package has no launchable activity, so a toast is shown
				// instead.
				Intent intent = getPackageManager().getLaunchIntentForPackage(mAppInfo.getPackageName());
				if (intent != null) {
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), getText(R.string.no_phone_application), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Reports true when PackageManager resolves the package; NameNotFoundException leaves the
	 * result false.
	 */
	private boolean isAppPresent(String packageName) {
		boolean returnVal = false;
		try {
			getApplicationContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			returnVal = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return returnVal;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored and presence is checked instead, so cancelling the dialog leaves
		// this screen open.
		if(requestCode == DELETE_APP_REQUEST_CODE) {
			if (!isAppPresent(mAppInfo.getPackageName())) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}

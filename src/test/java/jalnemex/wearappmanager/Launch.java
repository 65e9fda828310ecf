package jalnemex.wearappmanager;

import android.app.*;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Not a test: starts the app from its launch intent and prints its list (mvn -q test -Dtest=Launch). */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class comes from the manifest's launch intent, so the cast below assumes it
		// is a ListActivity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ListAdapter list = ((ListActivity) Robolectric.buildActivity(launcher, intent).setup().get()).getListAdapter();
		// Prints each row label, which is the app's loaded label.
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println(list.getItem(i));
		}
	}
}

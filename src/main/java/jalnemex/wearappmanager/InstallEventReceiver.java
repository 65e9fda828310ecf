/*
 * Turns package install, update and removal broadcasts into wearable notifications, gated by the
 * "install_hint" and "delete_hint" preferences, which default to off. onReceive picks a title and
 * text from the action and the replacing flag. It adds a launch action only when the package has a
 * launch intent, and resolves a display label. It then posts the notification through the compat
 * manager under a fresh id from NotificationId, so each event gets its own notification. Boot
 * completion only logs.
 */
package jalnemex.wearappmanager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

public class InstallEventReceiver extends BroadcastReceiver {

    private static final String TAG = InstallEventReceiver.class.getCanonicalName();

    private static final String GROUP_NOTIFICATIONS = "group_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        String intentAction = intent.getAction();

        // The action must be non-null for equalsIgnoreCase. Since && binds tighter than ||, an add
        // needs install_hint, while a removal needs delete_hint and must not be part of a replace,
        // because an update sends REMOVED and then ADDED, both with EXTRA_REPLACING true.
        if (intentAction.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d(TAG, "Wear Apps Manager started");
        } else if (intentAction.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED) && settings.getBoolean("install_hint", false) ||
                   intentAction.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) && settings.getBoolean("delete_hint", false)) {

            // Package broadcasts carry a package: URI, so the scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            PackageManager pm = context.getPackageManager();

            Log.d(TAG, String.format("Received package intent for %s", packageName));

            // Stays null for removals and for apps with no launch intent, which selects the
            // plainer notification variant below.
            PendingIntent appPendingIntent = null;
            String notificationTitle = null;
            String notificationText = null;

            if (intentAction.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
                // Here EXTRA_REPLACING separates an update of an already installed app from a
                // first install.
                boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

                if (isUpdate) {
                    notificationTitle = context.getString(R.string.app_updated_title);
                    notificationText = context.getString(R.string.app_updated_content);
                } else {
                    notificationTitle = context.getString(R.string.app_new_title);
                    notificationText = context.getString(R.string.app_new_content);
                }

                Intent viewIntent = pm.getLaunchIntentForPackage(packageName);

                if (viewIntent != null) {
                    appPendingIntent = PendingIntent.getActivity(context, 0, viewIntent, 0);
                }
            } else {
                notificationTitle = context.getString(R.string.app_deleted_title);
                notificationText = context.getString(R.string.app_deleted_content);
            }

            String humanReadableName = null;

            // After a removal the package is gone, so this lookup throws and the label stays null.
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                humanReadableName = appInfo.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // package no longer installed; the package name is used instead
            }

            if (humanReadableName == null) {
                humanReadableName = packageName;
            }

            // The resolved name fills the chosen text as its format argument. The vibration
            // pattern waits 0 ms and then vibrates for 50 ms, and the shared group key lets these
            // notifications stack together.
            Notification.Builder notification =
                new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(notificationTitle)
                    .setGroup(GROUP_NOTIFICATIONS)
                    .setVibrate(new long[]{0, 50})
                    .setContentText(String.format(notificationText, humanReadableName));

            Notification wearableNotification;

            // A launchable app gets a launch action and maximum priority, and anything else gets
            // high priority with no action. extend returns the same builder, so priority is set
            // after the wearable extras are applied.
            if (appPendingIntent != null) {
                Notification.Action action = new Notification.Action.Builder(R.drawable.ic_launcher,
                        context.getString(R.string.launch_app), appPendingIntent)
                        .build();

                wearableNotification = new Notification.WearableExtender()
                        .setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.background))
                        .setCustomSizePreset(Notification.WearableExtender.SIZE_DEFAULT)
                        .addAction(action)
                        .extend(notification)
                        .setPriority(Notification.PRIORITY_MAX)
                        .build();
            } else {
                wearableNotification = new Notification.WearableExtender()
                        .setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.background))
                        .setCustomSizePreset(Notification.WearableExtender.SIZE_DEFAULT)
                        .extend(notification)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .build();
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Each call takes a new id from the shared counter, so a later event never replaces an
            // earlier notification.
            notificationManager.notify(NotificationId.getID(), wearableNotification);
        }
    }
}

package com.jaldavia.app.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backs up the preferences file that holds the device's ids on the alerts push server, so a restore
 * on a new install keeps the same user (PushServerSubscriber asks for a backup when they change).
 */
public class BackupAgent extends BackupAgentHelper {

    public static final String prefsName = "alerts";

    @Override
    public void onCreate() {
        addHelper(prefsName, new SharedPreferencesBackupHelper(this, prefsName));
    }
}

/*
 * Forwards incoming GCM messages of type gcm to PushNotificationsService under the NOTIFY action,
 * carrying all the original extras. Messages of any other type are ignored.
 */
package com.jaldavia.app.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String messageType = GoogleCloudMessaging.getInstance(context).getMessageType(intent);
		if (messageType.equals("gcm")) {
			Intent i = new Intent(context,PushNotificationsService.class);
			i.setAction("com.jaldavia.app.NOTIFY");
			i.putExtras(intent.getExtras());
			context.startService(i);
		}
	}
}

package com.jaldavia.app.appwidget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Broadcast receiver that hands widget refreshes to [WidgetUpdateService].
 */
class RefreshWidgetsBroadcastReceiver : BroadcastReceiver()
{
    /**
     * onReceive does not compare the intent action with REFRESH.
     */
    companion object
    {
        /** The intent action to listen to. */
        const val REFRESH = "ACTION_JALDAVIA_REFRESH_WIDGETS"
    }

    /**
     * Calls on [WidgetUpdateService] if there are widgets to update.
     */
    override fun onReceive(context: Context, intent: Intent?)
    {
        // Only update the widget if there are widgets to update.
        if (WidgetUpdater.getWidgetIds(context, AppWidgetManager.getInstance(context)).isNotEmpty()) {
            WidgetUpdateService.start(context.applicationContext, intent)
        }
    }
}

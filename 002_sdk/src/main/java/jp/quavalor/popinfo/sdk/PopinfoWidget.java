/*
 * Fills every placed widget with the same view, showing an icon and the app label, and makes a tap
 * on its background open the app's launch activity. It then starts the popinfo service with the
 * widget update action.
 */
package jp.quavalor.popinfo.sdk;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * App widget showing the application icon and label.
 */
public final class PopinfoWidget extends AppWidgetProvider {
	/**
	 * Called when the app widgets need to be updated.
	 *
	 * @param   context              Context
	 * @param   appWidgetManager     AppWidget manager
	 * @param   appWidgetIds         AppWidget IDs
	 */
	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), PopinfoUtils.getResourceId(context, "popinfo_widget", "layout"));

        int iconId = PopinfoUtils.getResourceId(context, "popinfo_default_icon", "drawable");
        // A resource ID of 0 means "popinfo_default_icon" was not found, so the application's own
        // icon is used.
        if (iconId == 0) iconId = context.getApplicationInfo().icon;

        views.setImageViewResource(PopinfoUtils.getResourceId(context, "icon", "id"), iconId);
        views.setTextViewText(PopinfoUtils.getResourceId(context, "message", "id"), PopinfoUtils.getAppLabel(context));

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With request code 0 and FLAG_UPDATE_CURRENT, repeated updates reuse one PendingIntent
        // and replace its intent contents.
        views.setOnClickPendingIntent(PopinfoUtils.getResourceId(context, "background", "id"), PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // One RemoteViews is applied to all IDs at once, so every instance looks identical.
        manager.updateAppWidget(appWidgetIds, views);

        PopinfoUtils.startPopinfoService(context, "jp.quavalor.popinfo.sdk.intent.UPDATE_WIDGET");
	}
}

/*
 * Helpers for the home screen widgets, held in a lazily created singleton: drawing a colored
 * transport icon background, replacing pure white pixels of a resource image with a color, and
 * telling both favorites widgets to refresh. The icon and recolor methods return new bitmaps and
 * leave the source resource unchanged; notifyWidgets sends update broadcasts and a data change
 * notice for the list.
 */
package hu.pelradex.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.widget.WidgetFavoritesList;
import hu.pelradex.widget.WidgetFavoritesSelected;

public class WidgetHelper {

    private static WidgetHelper sInstance = null;

    /**
     * Returns the widget helper singleton.
     *
     * @return the WidgetHelper instance
     */
    public static WidgetHelper getInstance() {
        // Created on first call; the helper holds no state, so one instance serves every caller.
        if (sInstance == null) {
            sInstance = new WidgetHelper();
        }
        return sInstance;
    }

    /**
     * Creates a transport icon background with the specified color.
     *
     * @param color the color resource id
     * @return the created icon
     */
    public Bitmap createTransportIcon(int color) {
        GradientDrawable drawable = (GradientDrawable)PelraDex.getAppContext().getResources().getDrawable(R.drawable.transport_icon_background);
        // The color argument is a color resource ID, resolved here to an actual color.
        drawable.setColor(PelraDex.getAppContext().getResources().getColor(color));

        // The bitmap size comes from the transport name background dimensions, in pixels.
        Bitmap bitmap = Bitmap.createBitmap(PelraDex.getAppContext().getResources().getDimensionPixelSize(R.dimen.transport_name_bg_width),
                PelraDex.getAppContext().getResources().getDimensionPixelSize(R.dimen.transport_name_bg_height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds match the whole canvas, so the shape fills the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Changes solid white parts to a different color.
     *
     * @param context the context
     * @param resourceId the resource id
     * @param color the new color
     * @return the recolored Bitmap
     */
    public Bitmap recolorBitmap(Context context, int resourceId, int color) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        // Returns null when the resource cannot be decoded as a bitmap.
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] origPixels = new int[width*height];
        // Pixels are read row by row, with the row stride equal to the width.
        bitmap.getPixels(origPixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < origPixels.length; i++) {
            // Only exact opaque white, 0xFFFFFFFF, is replaced; near-white or partly transparent
            // pixels such as 0xFEFFFFFF keep their value.
            origPixels[i] = (origPixels[i] == Color.WHITE ? color : origPixels[i]);
        }

        // The new bitmap keeps the source's size and pixel config.
        Bitmap newBmp = Bitmap.createBitmap(width, height, bitmap.getConfig());
        newBmp.setPixels(origPixels, 0, width, 0, 0, width, height);

        return newBmp;
    }

    /**
     * Notifies all widgets that they need to update their content.
     *
     * @param activity An activity
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void notifyWidgets(Activity activity) {
        Intent updateIntent = new Intent(activity, WidgetFavoritesList.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The update broadcast carries the IDs of every placed list widget, so all of them redraw.
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(activity.getApplication()).getAppWidgetIds(new ComponentName(activity.getApplication(),
                    WidgetFavoritesList.class)));
        activity.sendBroadcast(updateIntent);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(activity);
        // Marks the list view's data as changed in every list widget, so its collection items are
        // loaded again from the factory.
        widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(new ComponentName(activity, WidgetFavoritesList.class)), R.id.widget_favorites_list);

        // The selected-favorites widget gets the same update broadcast for its own IDs, without a
        // data change notice.
        updateIntent = new Intent(activity, WidgetFavoritesSelected.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(activity.getApplication()).getAppWidgetIds(new ComponentName(activity.getApplication(),
                WidgetFavoritesSelected.class)));
        activity.sendBroadcast(updateIntent);
    }

}

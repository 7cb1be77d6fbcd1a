/*
 * Supplies the collection view data for the favorites list widget through one factory built when
 * the service is created.
 */
package hu.pelradex.services;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

import hu.pelradex.adapter.FavoritesWidgetFactory;

/**
 * The widget service for providing the data for collection views.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WidgetFavoritesListAdapterService extends RemoteViewsService
{

    private FavoritesWidgetFactory adapter;

    @Override
    public void onCreate()
    {
        super.onCreate();
        adapter = new FavoritesWidgetFactory(getApplicationContext());
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        // Every request gets the same factory instance, whatever the intent holds.
        return adapter;
    }

}

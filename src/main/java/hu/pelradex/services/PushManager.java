/*
 * Controls the device's push settings: the update push and the favorites push.
 * updateFavoritesSummary builds the text sent for favorites, and a null summary blocks enabling
 * the favorites push. handlePushToggle checks Google Play Services, shows an error dialog unless
 * silent, and reverts the switch when it cannot proceed; otherwise it starts a
 * PushRegistrationTask. The tasks read the context, prefs, summary and gcm fields directly and set
 * gcm on first registration. syncFavorites and syncPushRegistration start their tasks only when
 * the matching settings are stored as true.
 */
package hu.pelradex.services;

import android.app.Dialog;
import android.content.Context;
import android.widget.CompoundButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import hu.pelradex.activity.R;
import hu.pelradex.activity.SettingsActivity;
import hu.pelradex.view.ThemeDialog;
import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Favorite;

import java.util.List;

/**
 * The PushManager class controls push notifications for the app.
 *
 * In this app, push notifications are only used for:<br>
 * - update notification<br>
 * - favorite update notification
 */
public class PushManager
{

    /**
     * These fields are package-private because the push tasks read and update them.
     */
    Context context;
    AppPreferences prefs;
    /**
     * Null means no summary was built yet; an empty string means the favorites list was empty.
     */
    String favoritesSummary = null;
    /**
     * GCM library object, created on first registration.
     */
    GoogleCloudMessaging gcm;

    public PushManager(Context context)
    {
        this.context = context;
        prefs = AppPreferences.getInstance();
    }

    /**
     * Create a short summary of the favorites (their route short names joined
     * by ';') and store it. A null list leaves the summary null.
     *
     * @param favorites user favorites
     */
    public void updateFavoritesSummary(List<Favorite> favorites)
    {
        if (favorites == null)
        {
            favoritesSummary = null;
        }
        else if (favorites.size() == 0)
        {
            favoritesSummary = "";
        }
        else
        {
            favoritesSummary = "";
            for (Favorite favorite : favorites)
            {
                // The separator is added only once the summary is non-empty; for example, routes
                // with short names 4 and 6 give "4;6".
                favoritesSummary += ("".equals(favoritesSummary) ? "" : ";") + favorite.getRoute().getShortName();
            }
        }
    }

    /**
     * Called by user interaction with the push settings.
     */
    public void onPushToggled(CompoundButton buttonView, boolean isChecked,
                              String type, CompoundButton.OnCheckedChangeListener listener)
    {
        // User toggles are never silent, so dialogs may show.
        handlePushToggle(buttonView, buttonView.getId(), false, isChecked, type, listener);
    }

    /**
     * Enables or disables push notifications for the app.
     *
     * For the favorites push, checks if the favorites summary has already
     * been created.
     *
     * Checks if <i>push can run</i>, if not, then checks if the error is resolvable
     * (like missing Google Play Services), if yes, then displays a prompt which allows
     * the error to be resolved, otherwise an error dialog is displayed.
     *
     * @param buttonView callee button view
     * @param buttonId id of the button view
     * @param silent whether dialogs should be suppressed
     * @param isChecked button checked
     * @param type push type, "updatePush" or "favoritesPush"
     */
    private void handlePushToggle(CompoundButton buttonView, int buttonId, boolean silent,
                                  boolean isChecked, String type, CompoundButton.OnCheckedChangeListener listener)
    {
        // Check if Google Play Services are available
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS means push cannot run on this device.
        if (errorCode != ConnectionResult.SUCCESS)
        {
            if (!silent)
            {
                if (GooglePlayServicesUtil.isUserRecoverableError(errorCode))
                {
                    // The cast requires the context to be a SettingsActivity; the dialog lets the
                    // user resolve the error.
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                            (SettingsActivity)context,
                            9000);
                    dialog.show();
                }
                else
                {
                    ThemeDialog alertDialog = new ThemeDialog(context);
                    alertDialog.showDialog(R.string.error, R.string.push_not_supported, R.string.ok, null);
                }
            }

            if (buttonView != null)
            {
                // The listener is removed while the switch is set back, so reverting it does not
                // run the toggle handler again.
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked( ! isChecked);
                buttonView.setOnCheckedChangeListener(listener);
            }
        }
        else
        {
            // Only the favorites push needs a summary; the update push goes ahead without one.
            if (type.equals("favoritesPush") && favoritesSummary == null)
            {
                if (buttonView != null)
                {
                    buttonView.setOnCheckedChangeListener(null);
                    // Sets the switch back to its state before the toggle, like the branch above.
                    buttonView.setChecked(isChecked ? false : true);
                    buttonView.setOnCheckedChangeListener(listener);
                }
                if (!silent)
                {
                    ThemeDialog alertDialog = new ThemeDialog(context);
                    alertDialog.showDialog(R.string.error, R.string.push_error, R.string.ok, null);
                }
            }
            else
            {
                // in the background, register the device with the server

                new PushRegistrationTask(this, silent, type, isChecked, buttonId,
                        buttonView, listener).execute();
            }
        }
    }

    /**
     * Sync favorites with the server.
     */
    public void syncFavorites(DRouteEngine engine)
    {
        // Update the server about the user's favorites
        if (prefs.getBoolean(String.valueOf(R.id.SettingsTransportObserver), false))
        {
            // Runs only when the observer setting is stored as true, and false counts when it was
            // never set.
            new FavoritesPushTask(this, engine).execute();
        }
    }

    /**
     * Keep the server synced with the app about push registration.
     */
    public void syncPushRegistration()
    {
        if (prefs.getBoolean(String.valueOf(R.id.SettingsTransportObserver), false)
                || prefs.getBoolean(String.valueOf(R.id.SettingsAutoUpdate), false))
        {
            // Refreshes the server registration when either push setting is stored as true.
            new TokenUpdateTask(this).execute();
        }
    }
}

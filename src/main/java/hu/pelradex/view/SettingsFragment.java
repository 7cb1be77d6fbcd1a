/*
 * Settings screen built on a list. Preferences, the push manager and the adapter are created in
 * onActivityCreated. SettingsCheckedListener and StorageChoiceListener use these, so both depend
 * on that step having run. Row clicks open screens, toggle checkbox rows or start the database
 * move. That move flows from showDbLocationDialog through StorageChoiceListener to moveDatabase
 * and DbMoveTask. onStart loads engine stage 9 and refreshes the update row; when the engine is
 * ready, the favorites summary goes to the push manager.
 */
package hu.pelradex.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import hu.pelradex.activity.AboutActivity;
import hu.pelradex.activity.BaseActivity;
import hu.pelradex.activity.PremiumActivity;
import hu.pelradex.activity.R;
import hu.pelradex.activity.ThemeChooserActivity;
import hu.pelradex.adapter.SettingsAdapter;
import hu.pelradex.model.ItemType;
import hu.pelradex.model.ListItem;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.services.PushManager;
import hu.pelradex.services.UpdateChecker;
import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Favorite;

import java.util.ArrayList;

public class SettingsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView settingsList;
    /**
     * Package-visible so the listener classes can reach it; null until onActivityCreated.
     */
    AppPreferences preferences;
    PushManager pushRegistry;
    /**
     * Created with the fragment, so it exists before the adapter receives it in onActivityCreated.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new SettingsCheckedListener(this);
    /**
     * Also used by DbMoveTask, which notifies it after a successful move.
     */
    SettingsAdapter adapter;

    public static SettingsFragment newInstance(Bundle args) {
        SettingsFragment f = new SettingsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getTrackingPath() {
        return "/settings";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectMenuItem("settings");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateLayout(inflater, R.layout.settings_fragment, container, false);
        settingsList = (ListView) rootView.findViewById(R.id.settings_list);
        settingsList.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preferences = AppPreferences.getInstance();
        pushRegistry = new PushManager(getActivity());
        adapter = new SettingsAdapter(getActivity());
        adapter.setCheckedListener(checkedListener);
        settingsList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ListItem listItem = (ListItem) adapter.getItem(position);
        switch (listItem.getId()) {
            case R.id.SettingsUpdate:
                new UpdateChecker(getActivity()).startUpdate(this);
                break;
            case R.id.SettingsTransportObserver:
                if (getService().isAdvertEnabled()) {
                    // When enabled, tapping the row toggles its checkbox as if the box itself were
                    // tapped.
                    CheckBox checkBox = (CheckBox) view.findViewById(listItem.getId());
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    getActivity().startActivity(new Intent(getActivity(), PremiumActivity.class));
                }
                break;
            case R.id.SettingsTheme:
                if (getService().isAdvertEnabled()) {
                    getActivity().startActivity(new Intent(getActivity(), ThemeChooserActivity.class));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), PremiumActivity.class));
                }
                break;
            case R.id.SettingsDbLocation:
                showDbLocationDialog();
                break;
            case R.id.SettingsAbout:
                getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.SettingsAdvertisement:
                getActivity().startActivity(new Intent(getActivity(), PremiumActivity.class));
                break;
            default:
                // Any other checkbox row is toggled by a row tap; other rows ignore the click.
                if (listItem.getType() == ItemType.CHECKBOX) {
                    CheckBox checkBox = (CheckBox) view.findViewById(listItem.getId());
                    checkBox.setChecked(!checkBox.isChecked());
                }
                break;
        }
    }

    private void showDbLocationDialog() {
        ThemeDialog dialog = new ThemeDialog(getActivity());
        dialog.setTitle(R.string.db_select_storage_to_move);
        // The order matters: StorageChoiceListener reads index 0 as SD card and index 1 as phone
        // storage.
        dialog.showList(
                new String[] {
                        getString(R.string.sd_card),
                        getString(R.string.phone_storage),
                },
                new StorageChoiceListener(this)
        );
        dialog.show();
    }

    @Override
    public void onSuccess() {
        // Clears the update row's marker and asks the activity to rebuild its menu.
        adapter.updateItemType(R.id.SettingsUpdate, ItemType.NONE);
        ((BaseActivity) getActivity()).updateMenu();
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stage 9 is needed for onEngineReady, which reads the favorites.
        load(9, true);
        refreshUpdateItem();
    }

    @Override
    public void onEngineReady(DRouteEngine engine) {
        ArrayList<Favorite> favorites = new ArrayList<Favorite>();
        // The engine fills a fresh list, so the summary reflects only the current favorites.
        engine.fetchFavorites(favorites);
        pushRegistry.updateFavoritesSummary(favorites);
    }

    void moveDatabase(final boolean fromSdCard) {
        // fromSdCard names the current location, so true moves the database to internal storage.
        new DbMoveTask(this, fromSdCard).execute();
    }

    public void refreshUpdateItem() {
        // A stored "not installed" flag marks the update row with a warning; otherwise it has no
        // marker.
        final boolean updatable = preferences.getBoolean("PreferencesDbUpdateNotInstalled", false);
        adapter.updateItemType(R.id.SettingsUpdate, updatable ? ItemType.WARNING : ItemType.NONE);
        adapter.notifyDataSetChanged();
    }
}

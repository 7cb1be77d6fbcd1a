/*
 * Base for the app's screens: it applies the saved theme, builds a custom action bar and a
 * drop-down navigation menu, and shows push messages. onCreate applies the theme before the
 * activity is created, then makes the themed inflater, the billing hooks and the action bar.
 * onCreateOptionsMenu builds the menu popup later, so the menu fields stay null on screens whose
 * showsMoreMenu returns false. onResume restarts the screen if the theme or the advert flag
 * changed since creation; otherwise it registers the push receiver and shows any stored push text.
 * updateMenu keeps the badge and menu width in step with the pending count.
 */
package hu.pelradex.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.R;
import hu.pelradex.adapter.MenuAdapter;
import hu.pelradex.callback.LoadStateListener;
import hu.pelradex.callback.ResultCallback;
import hu.pelradex.services.ActivityHooks;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.services.PushDialogReceiver;
import hu.pelradex.services.UpdateChecker;
import hu.pelradex.util.AppUtils;
import hu.pelradex.util.ThemeHelper;
import hu.pelradex.view.BaseFragment;
import hu.pelradex.view.SettingsFragment;
import hu.pelradex.view.ThemeDialog;

import java.util.List;

public abstract class BaseActivity extends Activity implements ResultCallback {

    private View actionBarView;
    private ImageView upButton, homeButton;
    private TextView titleView, warningBadge;
    /**
     * Action view of the more item, set only in onCreateOptionsMenu. It stays pressed while the
     * popup is open.
     */
    View moreButton;
    /**
     * Null until onCreateOptionsMenu runs with showsMoreMenu true. handleMenuKey and updateMenu
     * check for null before using it.
     */
    PopupWindow menuPopup;

    MenuAdapter menuAdapter;
    /**
     * Negative height of the top shadow, so the drop-down is lifted by that amount when shown.
     */
    private int menuYOffset;

    /**
     * Inflater cloned into the theme helper's context. getLayoutInflater returns it once it is
     * set.
     */
    private LayoutInflater themedInflater;
    
    protected ThemeHelper themeManager;
    /**
     * Theme name read at creation. onResume compares it with the saved preference to detect a
     * theme change.
     */
    private String themeName;
    /**
     * Close transition animations from the theme's window animation style, or 0 when the style
     * defines none. They are used when the screen restarts itself in onResume.
     */
    protected int closeEnterAnimation, closeExitAnimation;

    protected ActivityHooks billing;
    /**
     * Advert flag at creation. A different value in onResume forces a restart.
     */
    private boolean wasSubscribed;

    /**
     * Kept only when the more menu is shown, so onSearchRequested can find the search item.
     */
    private Menu optionsMenu;

    /**
     * Set by onUpdateCheckFinished. It decides whether the download button checks for an update at
     * once or waits behind a progress dialog.
     */
    boolean updateCheckDone = false;

    private PushDialogReceiver pushReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the window and views created from
        // here on use it.
        applyTheme();
        
        super.onCreate(savedInstanceState);

        // themedInflater is still null at this point, so getLayoutInflater returns the platform
        // inflater, and that inflater is cloned into the themed context.
        themedInflater = getLayoutInflater().cloneInContext(themeManager.getThemedContext());
        
        billing = new ActivityHooks(this);
        wasSubscribed = billing.isAdvertEnabled();
        
        // Needs themedInflater and themeManager, which are both set above.
        setupActionBar();
        
        pushReceiver = new PushDialogReceiver(this);
    }

    /**
     * Hook called at the end of setupActionBar, after the title, up and home views exist, so
     * subclasses can adjust them.
     */
    protected void onActionBarSetup() { }
    
    @Override
    protected void onDestroy() {
        // Releases the billing hooks created in onCreate.
        billing.close();
        super.onDestroy();
    }
    
    private void applyTheme() {
        // The style is looked up by name as the prefix plus the saved theme name; for example,
        // Dark gives PelraDex.Dark.
        themeName = AppPreferences.getInstance().getString("PreferencesSelectedTheme", "");
        setTheme(getResources().getIdentifier("PelraDex." + themeName, "style", getPackageName()));
        themeManager = new ThemeHelper(this);
        
        TypedValue typedValue = new TypedValue();
        
        Resources.Theme theme = getTheme();
        // Reads the close animations from the theme's window animation style, so that a restart in
        // onResume plays them.
        theme.resolveAttribute(android.R.attr.windowAnimationStyle, typedValue, true);
        TypedArray a = theme.obtainStyledAttributes(typedValue.data, new int[] {
                android.R.attr.activityCloseEnterAnimation,
                android.R.attr.activityCloseExitAnimation,
        });
        try {
            closeEnterAnimation = a.getResourceId(0, 0);
            closeExitAnimation = a.getResourceId(1, 0);
        
        } finally {
            // The TypedArray is recycled even if reading fails.
            a.recycle();
        }
    }
    
    /**
     * Subclasses return false to skip the more menu. onCreateOptionsMenu then builds no popup, and
     * the menu fields stay null.
     */
    protected boolean showsMoreMenu() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the result first; only results it does not handle reach the default
        // handling.
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // A changed theme or advert flag needs a fresh screen. The current one finishes, the same
        // intent starts again, and the close animations play.
        if (!AppPreferences.getInstance().getString("PreferencesSelectedTheme", "").equals(themeName) || wasSubscribed != billing.isAdvertEnabled()) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            overridePendingTransition(closeEnterAnimation, closeExitAnimation);
            // The new screen registers the receiver and shows a stored push text.
            return;
        }
        
        // Registered here and unregistered in onPause, so push dialogs reach this screen only
        // while it is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.push_dialog_action));
        registerReceiver(pushReceiver, filter);
        
        AppPreferences.getInstance().putBoolean("PreferencesAppInForeground", true);
        // A stored push value is handed to onResult and then cleared, so each stored text is shown
        // at most once. An empty string means there is none.
        if (!AppPreferences.getInstance().getString("PreferencesPushNotificationValue", "").equals("")) {
            onResult(AppPreferences.getInstance().getString("PreferencesPushNotificationValue", ""));
            AppPreferences.getInstance().putString("PreferencesPushNotificationValue", "");
        }
        
        updateMenu();
    }
    
    @Override
    protected void onPause() {
        super.onPause();

        // unregisterReceiver throws when the receiver is not registered. That is the case after
        // onResume took the restart path and returned before registering.
        try {
            unregisterReceiver(pushReceiver);
        } catch (Exception e) { com.a.a.d.a(e); }
        AppPreferences.getInstance().putBoolean("PreferencesAppInForeground", false);
    }

    @Override
    public void onResult(String push) {
        // The fixed text NewVersionMessage asks about an update; any other text is shown as a
        // watch list message.
        if (push.equals("NewVersionMessage")) {
            ThemeDialog simpleDialog = new ThemeDialog(this);
            simpleDialog.setTitle(R.string.ask_update_download_title);
            simpleDialog.setMessage(R.string.ask_update_download_message);
            simpleDialog.setPositiveButton(R.string.download, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the background update check has finished, the update starts now.
                    // Otherwise a waiting dialog opens, and onUpdateCheckFinished continues once
                    // the check ends.
                    if (updateCheckDone) {
                        checkForUpdate();
                    } else {
                        showUpdateCheck();
                    }
                }
            });
            simpleDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining lets each SettingsFragment listed by the fragment manager refresh
                    // its update entry.
                    FragmentManager manager = getFragmentManager();
                    List<Fragment> fragments = null;
                    if (manager != null) {
                        fragments = manager.getFragments();
                    }
                    if (fragments != null) {
                        for (Fragment part : fragments) {
                            if (part instanceof SettingsFragment) {
                                ((SettingsFragment) part).refreshUpdateItem();
                            }
                        }
                    }
                }
            });

            simpleDialog.inflateMessage();
            // Not cancelable, so the user has to pick one of the buttons.
            simpleDialog.setCancelable(false);
            simpleDialog.show();

        } else {
            // Other push texts are shown only while the advert flag is on; otherwise nothing is
            // shown, but the menu still refreshes below.
            if (billing.isAdvertEnabled()) {
                ThemeDialog simpleDialog = new ThemeDialog(this);
                simpleDialog.setTitle(R.string.menu_watchlist);
                simpleDialog.setMessage(push);
                simpleDialog.setPositiveButton(R.string.visit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(BaseActivity.this, WatchListActivity.class));
                    }
                });
                simpleDialog.setNegativeButton(R.string.later, null);
                simpleDialog.inflateMessage();
                simpleDialog.setCancelable(false);
                simpleDialog.show();
            }
        }
        // Runs for every push, shown or not, so the badge and menu width follow the pending count.
        updateMenu();
    }

    /**
     * Non-null only while the waiting dialog from showUpdateCheck is open. onUpdateCheckFinished
     * uses it to tell whether a download was requested.
     */
    private ThemeDialog checkUpdateDialog = null;

    private void showUpdateCheck() {
        checkUpdateDialog = new ThemeDialog(this);
        checkUpdateDialog.setTitle(R.string.check_update_title);
        checkUpdateDialog.setMessage(R.string.check_update_message);
        checkUpdateDialog.showWaiting();
        checkUpdateDialog.show();
    }

    /**
     * Fragments and the menu refresh when the update succeeds. Nothing is done when it fails.
     */
    final void checkForUpdate() {
        UpdateChecker checker = new UpdateChecker(this);
        checker.startPushUpdate(new LoadStateListener() {
            @Override
            public void onSuccess() {
                refreshFragments();
                updateMenu();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Asks each BaseFragment listed by the fragment manager to refresh; other fragment types are
     * skipped.
     */
    final void refreshFragments() {
        FragmentManager manager = getFragmentManager();
        List<Fragment> fragments = null;
        if (manager != null) {
            fragments = manager.getFragments();
        }
        if (fragments != null) {
            for (Fragment part : fragments) {
                if (part instanceof BaseFragment) {
                    ((BaseFragment) part).refresh();
                }
            }
        }
    }

    /**
     * Menu items are string keys from MenuAdapter. Three fixed keys open their screens and reuse
     * an existing instance through REORDER_TO_FRONT; any other key is passed as a route type to a
     * transport list.
     */
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            String menuData = (String) menuAdapter.getItem(position);
            
            Intent intent = new Intent();
            if (menuData.equals("favorites")) {
                intent.setClass(BaseActivity.this, FavoritesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            } else if (menuData.equals("watchlist")) {
                // Without the advert flag, the watch list item opens the premium screen instead.
                intent.setClass(BaseActivity.this, (billing.isAdvertEnabled() ? WatchListActivity.class : PremiumActivity.class));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            } else if (menuData.equals("settings")) {
                intent.setClass(BaseActivity.this, SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                
            } else {
                intent.setClass(BaseActivity.this, TransportListActivity.class);
                // No reorder flag is added here, so each route type starts its own list screen.
                intent.putExtra("hu.pelradex.ROUTE.type", menuData);
            }

            startActivity(intent);
            // Dismissing fires the dismiss listener, which clears the more button's pressed state.
            // onMenuNavigated then lets subclasses react.
            menuPopup.dismiss();
            onMenuNavigated();
        }
    };
    
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        // Hides the platform home icon, title and logo, so that only the custom view inflated
        // below is shown.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setIcon(R.drawable.actionbar_empty_logo);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Inflated with the themed inflater so that its attributes follow the selected theme.
        actionBarView = themedInflater.inflate(R.layout.action_bar_view, null);
        // Must come after inflation because it sets the background on actionBarView.
        applyButtonBackground(themeName);
        // A tap anywhere on the custom bar counts as the home action.
        actionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHomePressed();
            }
        });
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        upButton = (ImageView) actionBarView.findViewById(R.id.up);
        // Icons are tinted by multiplying them with the theme's quaternary color.
        upButton.getDrawable().setColorFilter(themeManager.getQuaternaryColor(), PorterDuff.Mode.MULTIPLY);
        homeButton = (ImageView) actionBarView.findViewById(R.id.home);
        homeButton.getDrawable().setColorFilter(themeManager.getQuaternaryColor(), PorterDuff.Mode.MULTIPLY);
        
        titleView = (TextView) actionBarView.findViewById(R.id.title);
        titleView.setTypeface(PelraDex.fontRegular);
        titleView.setTextColor(themeManager.getQuaternaryColor());
        
        // Goes through the overridden setters, which only take effect now that homeButton and
        // titleView are set.
        setHomeDrawable(R.drawable.actionbar_empty_logo);
        setTitle("");
        onActionBarSetup();
        
    }

    private void setupMenuPopup() {
        menuAdapter = new MenuAdapter(BaseActivity.this, getThemeManager());
        ListView listView = (ListView) themedInflater.inflate(R.layout.menu, null);
        // Tints the list background with the theme's base color.
        listView.getBackground().setColorFilter(getThemeManager().getBaseColor(), PorterDuff.Mode.MULTIPLY);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(menuItemClickListener);
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return event.getAction() == KeyEvent.ACTION_DOWN && handleMenuKey(keyCode, event);
            }
        });
                
        menuPopup = new PopupWindow(BaseActivity.this);
        Drawable menuShadow = getResources().getDrawable(R.drawable.menu_shadow);
        menuShadow.setColorFilter(getThemeManager().getAlpha96Color(), PorterDuff.Mode.MULTIPLY);
        menuPopup.setBackgroundDrawable(menuShadow);
        // A pending count above zero selects the wider width; updateMenu repeats this check later.
        menuPopup.setWidth(getResources().getDimensionPixelSize(AppUtils.getInstance().getPendingCount() == 0 ? R.dimen.menu_width : R.dimen.menu_width_with_warning));
        // The height stays 0 until the first layout pass of the action bar, because
        // computeMenuHeight needs the action bar height and the visible frame.
        menuPopup.setHeight(0);
        // Focusable, so key events reach the list. Its key listener sends ACTION_DOWN events to
        // handleMenuKey, which lets the menu and back keys close the popup while it has focus.
        menuPopup.setFocusable(true);
        menuPopup.setContentView(listView);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreButton.setPressed(false);
            }
        });

        // The listener removes itself after the first pass, so the height is computed once for
        // each popup that is built.
        getActionBar().getCustomView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                menuPopup.setHeight(computeMenuHeight());
                getActionBar().getCustomView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        menuYOffset = -getResources().getDimensionPixelOffset(R.dimen.menu_shadow_top);
    }
    
    /**
     * Hook that runs after a menu item has started its screen and the popup has closed.
     */
    protected void onMenuNavigated() {
    }
    
    /**
     * The height is all items plus the top and bottom shadows, capped by the visible frame minus
     * the action bar and a bottom margin. For example, take 6 items of 48 px, shadows of 8 px
     * each, a 1000 px frame, a 56 px bar and a 16 px margin: 6 × 48 + 8 + 8 = 304, and 1000 − 56 −
     * 16 = 928, so the result is 304. With a 300 px frame, the cap of 228 wins.
     */
    final int computeMenuHeight() {
        int menuHeight = (menuAdapter.getCount() * getResources().getDimensionPixelSize(R.dimen.menu_item_height)) 
                         + getResources().getDimensionPixelSize(R.dimen.menu_shadow_top) 
                         + getResources().getDimensionPixelSize(R.dimen.menu_shadow_bottom);

        Rect visibleFrame = new Rect();

        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

        int availableHeight = visibleFrame.height() - getActionBar().getHeight() - getResources().getDimensionPixelSize(R.dimen.menu_bottom_margin);

        return availableHeight <= menuHeight ? availableHeight : menuHeight;
    } 
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The more menu and its popup are built only here.
        if (showsMoreMenu()) {
            this.optionsMenu = menu;
            
            getMenuInflater().inflate(R.menu.action, menu);
            // The popup is built before the more button gets the listener that opens it.
            setupMenuPopup();

            MenuItem item = menu.findItem(R.id.action_more);

            moreButton = item.getActionView();
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuPopup.isShowing()) {
                        menuPopup.dismiss();
                    } else {
                        showMenuPopup();
                    }
                }
            });
            ((ImageView) moreButton.findViewById(R.id.menu_more_button_dots)).getDrawable().setColorFilter(themeManager.getQuaternaryColor(), PorterDuff.Mode.MULTIPLY);
            warningBadge = (TextView) moreButton.findViewById(R.id.menu_more_button_warning);

            // Shows the badge straight away with the current pending count.
            updateMenu();
        }
        // Returns true even without the more menu, so the options menu is still displayed.
        return true;
    }
    
    final void showMenuPopup() {
        // The pressed state stays on until the dismiss listener clears it.
        moreButton.setPressed(true);
        menuPopup.showAsDropDown(moreButton, 0, menuYOffset);
    }

    /**
     * Can be called before the menu exists, because each part is skipped while it is null. The
     * badge shows the pending count, so 3 shows "3", and it is hidden at 0.
     */
    public void updateMenu() {
        if (menuPopup != null) {
            menuPopup.setWidth(getResources().getDimensionPixelSize(AppUtils.getInstance().getPendingCount() == 0 ? R.dimen.menu_width : R.dimen.menu_width_with_warning));
        }
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
        if (warningBadge != null) {
            int warningCount = AppUtils.getInstance().getPendingCount();
            if (warningCount == 0) {
                warningBadge.setVisibility(View.GONE);
            } else {
                warningBadge.setText("" + warningCount);
                warningBadge.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Order matters. The popup takes the menu and back keys first, then the first BaseFragment
        // that handles the key, and only then the default handling, so back closes an open popup
        // without leaving the screen.
        return handleMenuKey(keyCode, event) 
                || dispatchKeyToFragments(keyCode) 
                || super.onKeyDown(keyCode, event);
    }

    private boolean handleMenuKey(int keyCode, KeyEvent event) {
        boolean handled = true;
        
        // Long presses of the menu key are ignored, and back is consumed only while the popup is
        // open.
        if (keyCode == KeyEvent.KEYCODE_MENU && menuPopup != null && !event.isLongPress()) {
            if (menuPopup.isShowing()) {
                menuPopup.dismiss();
            } else {
                showMenuPopup();
            }

        } else if (keyCode == KeyEvent.KEYCODE_BACK && menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
            
        } else { 
            handled = false;
        }
        
        return handled;
    }
    
    public void selectMenuItem(String key) {
        if (menuAdapter != null) {
            menuAdapter.setSelected(key);
        }
    }
    
    @Override
    public boolean onSearchRequested() {
        // Toggles the search action view when the menu has one, then still passes the request on.
        if (optionsMenu != null) {
            MenuItem search = optionsMenu.findItem(R.id.action_search);
            if (search != null) {
                if (search.isActionViewExpanded()) {
                    search.collapseActionView();
                } else {
                    search.expandActionView();
                }
            }
        }
        return super.onSearchRequested();
    }
    
    /**
     * Stops at the first BaseFragment whose onKeyDown returns true for the key, so later fragments
     * are not asked.
     */
    private boolean dispatchKeyToFragments(int keyCode) {
        FragmentManager manager = getFragmentManager();
        List<Fragment> fragments = null;
        if (manager != null) {
            fragments = manager.getFragments();
        }
        if (fragments != null) {
            for (Fragment part : fragments) {
                if (part instanceof BaseFragment && ((BaseFragment) part).onKeyDown(keyCode)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public ThemeHelper getThemeManager() {
        return themeManager;
    }
    
    public ActivityHooks getBilling() {
        return billing;
    }
    
    @Override
    public LayoutInflater getLayoutInflater() {
        // Until onCreate sets themedInflater, callers get the platform inflater.
        return themedInflater != null ? themedInflater : super.getLayoutInflater();
    }

    /**
     * Clones the caller's inflater into the themed context, so that views inflated through it get
     * the selected theme.
     */
    public View inflateThemed(LayoutInflater inflater, int resId, ViewGroup root, boolean attachToRoot) {
        Context themedContext = themeManager.getThemedContext();
        return inflater.cloneInContext(themedContext).inflate(resId, root, attachToRoot);
    }

    /**
     * Only the custom title view is updated, and the window title is not set. Calls made before
     * the action bar exists are ignored.
     */
    @Override
    public void setTitle(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
    
    /**
     * The drawable is tinted even when homeButton does not exist yet, but it is only displayed
     * once it does.
     */
    public void setHomeDrawable(int resId) {
        Drawable d = getResources().getDrawable(resId);
        if (d != null) {
            d.setColorFilter(themeManager.getQuaternaryColor(), PorterDuff.Mode.MULTIPLY);
        }
        if (homeButton != null) {
            homeButton.setImageDrawable(d);
        }
    }
    
    protected void onHomePressed() { finish(); }

    public ImageView getUpButton() {
        return upButton;
    }
    
    public TextView getTitleView() {
        return titleView;
    }
    
    public ImageView getHomeButton() {
        return homeButton;
    }

    public void applyButtonBackground(String themeName) {
        // The drawable is picked by name. An empty theme name uses the default suffix and any
        // other name its lower-cased form, so Dark gives action_button_selector_background_dark.
        // getIdentifier yields 0 for an unknown name, which clears the background.
        int backgroundResId = getResources().getIdentifier("action_button_selector_background_" + (themeName.equals("") ? "default" : themeName.toLowerCase()), "drawable", getPackageName());
        actionBarView.setBackgroundResource(backgroundResId);
    }

    /**
     * INVISIBLE keeps the up button's space. Hiding it also clears the bar's background; showing
     * it again leaves that alone until applyButtonBackground is called.
     */
    public void setUpVisible(Boolean visible) {
        upButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (!(visible)) {
            actionBarView.setBackgroundResource(0);
        }
    }

    /**
     * Marks the background check as done. If a download is waiting behind the progress dialog,
     * that dialog closes and the update starts.
     */
    public void onUpdateCheckFinished() {
        updateCheckDone = true;
        if (checkUpdateDialog != null) {
            checkUpdateDialog.dismiss();
            checkUpdateDialog = null;
            checkForUpdate();
        }
    }
}

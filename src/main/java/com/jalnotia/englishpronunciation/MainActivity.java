/*
 * Runs the app's main screen: a slide-in side menu over one fragment container whose content
 * switches between pronunciation lists, favorites and settings. onCreate connects the menu views
 * to onClick, builds the toolbar and menu, picks the first fragment from the launch intent,
 * schedules the learning alarms, and may later ask about notifications or open the remove-ads
 * screen. A menu click toggles the menu at once and runs its action 300 ms later, on a Timer
 * thread or a main-thread Handler. Fragment switches pass through typeChangeFragment and
 * handerChangeFragment, so the transaction itself runs on the main thread. Each onStart refreshes
 * a downloaded app list, and finish may open an ad or rating screen before closing.
 */
package com.jalnotia.englishpronunciation;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.jalnotia.englishpronunciation.base.BaseActionBarActivity;
import com.jalnotia.englishpronunciation.common.Def;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.common.Util;
import com.jalnotia.englishpronunciation.fragment.FavoriteFragment;
import com.jalnotia.englishpronunciation.fragment.PronunciationFragment;
import com.jalnotia.englishpronunciation.fragment.SettingFragment;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import mivavo.lib.awabeapp.AdmodJalnotiaAppActivity;
import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.JalnotiaAppActivity;
import mivavo.lib.awabeapp.RatingJalnotiaAppActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.controler.ReferenceControl;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import other.extras.toolbar.BaseActivityHelper;
import other.extras.toolbar.MaterialMenuIconToolbar;

public class MainActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Shared loader set by initImageLoader on every onCreate; it stays null until the first call,
     * so other code reading it must run after that.
     */
    public static ImageLoader imageloader;
    private static final int MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS = 100;
    /**
     * Menu icon drawn on the toolbar; it is created in setUpMenu, and its state is saved in
     * onSaveInstanceState and restored in onPostCreate.
     */
    private MaterialMenuIconToolbar materialMenu;
    /**
     * Opens and closes the side menu. It is null until setUpMenu runs, but the header listeners
     * read it only when clicked, so setting it up after setUpHeader is fine.
     */
    protected BaseActivityHelper helper;
    Toolbar toolbar;
    /**
     * Favorite position from the launch intent, or -1 when none was given; initFragment sets it,
     * so it is only meaningful after that call in onCreate.
     */
    int posReminder = -1;
    /** Runs the delayed menu actions on one thread, which ends when the screen is destroyed. */
    private final Timer menuTimer = new Timer();

    public int getTypeChangeFragment() {
        return typeChangeFragment;
    }

    public void setTypeChangeFragment(int typeChangeFragment) {
        this.typeChangeFragment = typeChangeFragment;
    }

    /**
     * The menu timer thread writes this value just before it sends a message, and
     * handerChangeFragment reads it when the message is handled on the main thread.
     */
    int typeChangeFragment = Def.TYPE_CHANGE_FRAGMENT_LV; // 0=sv, 1=lv, 2=dvs, 3=vc, 4=vlc,
    // 5=oc, 6=fav, 7=setting

    Handler handerChangeFragment = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The message content is ignored; only the last stored type decides the screen. Each
            // pronunciation case passes its own string key to PronunciationFragment.newInstance,
            // and unknown values do nothing.
            switch (getTypeChangeFragment()) {
                case Def.TYPE_CHANGE_FRAGMENT_SV:
                    changeFragment(PronunciationFragment.newInstance("s"));
                    break;
                case Def.TYPE_CHANGE_FRAGMENT_LV:
                    changeFragment(PronunciationFragment.newInstance("l"));
                    break;
                case Def.TYPE_CHANGE_FRAGMENT_DVS:
                    changeFragment(PronunciationFragment.newInstance("d"));
                    break;
                case Def.TYPE_CHANGE_FRAGMENT_VC:
                    changeFragment(PronunciationFragment.newInstance("ced"));
                    break;
                case Def.TYPE_CHANGE_FRAGMENT_VLC:
                    changeFragment(PronunciationFragment.newInstance("less"));
                    break;
                case Def.TYPE_CHANGE_FRAGMENT_OC:
                    changeFragment(PronunciationFragment.newInstance("o"));
                    break;
                case Def.TYPE_CHANGE_FRAGMENT_FAV:
                    changeFragment(new FavoriteFragment());
                    break;
                case Def.TYPE_CHANGE_FRAGMENT_SETTING:
                    changeFragment(new SettingFragment());
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; that does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Also tied to the main looper, so the quick dictionary starts on the main thread with an
     * empty string, even though the menu action is triggered from the timer thread.
     */
    Handler handerQuickDict = new Handler(msg -> {
        Util.transEnglishWithDict(MainActivity.this, "");
        return false;
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView, so the layout inflates with the chosen language's
        // resources.
        UtilLanguage.updateLanguage(this);

        // The hardware volume keys adjust the music stream, which the app's audio plays on, even
        // when nothing is playing yet.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);

        findViewById(R.id.menu_header).setOnClickListener(this);
        findViewById(R.id.menu_sv).setOnClickListener(this);
        findViewById(R.id.menu_lv).setOnClickListener(this);
        findViewById(R.id.menu_dvs).setOnClickListener(this);
        findViewById(R.id.menu_vc).setOnClickListener(this);
        findViewById(R.id.menu_vlc).setOnClickListener(this);
        findViewById(R.id.menu_oc).setOnClickListener(this);
        findViewById(R.id.menu_quick_dict).setOnClickListener(this);
        findViewById(R.id.menu_channel).setOnClickListener(this);
        findViewById(R.id.menu_app_jalnotia).setOnClickListener(this);
        findViewById(R.id.menu_fav).setOnClickListener(this);
        findViewById(R.id.menu_rating).setOnClickListener(this);
        findViewById(R.id.menu_mail).setOnClickListener(this);
        findViewById(R.id.menu_share).setOnClickListener(this);
        findViewById(R.id.menu_setting).setOnClickListener(this);
        findViewById(R.id.menu_remove_ads).setOnClickListener(this);

        // setUpHeader must come before setUpMenu, because setSupportActionBar has to install the
        // toolbar before the menu icon attaches to R.id.toolbar.
        setUpHeader();
        setUpMenu();
        // Runs before the prompt logic below, because that logic reads posReminder, which this
        // call fills in.
        initFragment();

        // set alarm for learn
        Util.setAlarmLearndaily(this, Def.NUM_DAY_ALARM_LEARN_DAILY);
        // The same two alarms are scheduled again in onRequestPermissionsResult once notifications
        // are granted.
        Util.setAlarmLearnWordFav(this);

        initImageLoader(this);

        // show dialog request notification permission with API 33+
        if (ReferenceControl.isProActive(this)) { // level Pro
            // Pro users never see the remove-ads item, and they never get the random remove-ads
            // screen.
            findViewById(R.id.menu_remove_ads).setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // The 1.5 s delay lets the first screen appear before the dialog; showAskNotify
                // checks again that the activity is still alive.
                new Handler().postDelayed(this::showAskNotify, 1500);
            }
        } else { // Level Normal
            // The remove-ads screen opens only when the random value is below 2 and the app was
            // not started with a favorite position from a reminder. If it does not open, normal
            // users get the same notification prompt as Pro users.
            if (UtilRandom.random(0, 9) < 2 && posReminder == -1) {
                new Handler().postDelayed(this::startRemoveAdsActivity, 1500);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                new Handler().postDelayed(this::showAskNotify, 1500);
            }
        }
    }

    /**
     * Opens the same screen as the remove-ads menu item, but without closing the menu.
     */
    private void startRemoveAdsActivity() {
        Intent intent = new Intent(this, RemoveAdsActivity.class);
        startActivity(intent);
    }

    /**
     * Asks the user to turn on notifications. OK opens the system settings page rather than the
     * runtime permission request.
     */
    public void showAskNotify() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_ask_notify);

        // The width is 87% of the screen, using Util.getSreenWidth, and the height fits the
        // content. The transparent window background lets the layout's own background show
        // through.
        dialog.getWindow().setLayout(Util.getSreenWidth(this, 0.87), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.findViewById(R.id.btn_ok).setOnClickListener(view -> {
            dialog.dismiss();
            openNotificationSettings();
        });

        // The call is posted 1.5 s after onCreate, so the activity may already be closing; showing
        // a dialog on a finishing or destroyed window would fail.
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * On API 26+ this opens the app's own notification settings page, which needs the package
     * extra. Older versions have no such page, so it opens the app details screen using a
     * "package:" URI.
     */
    private void openNotificationSettings() {
        Intent settingIntent = new Intent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settingIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settingIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            settingIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settingIntent.setData(Uri.parse("package:" + getPackageName()));
        }

        startActivity(settingIntent);
    }

    /**
     * With no extra the default is -1, which shows the default pronunciation list. Any other
     * value, for example 5, opens FavoriteFragment.newInstance(5) at that favorite.
     */
    private void initFragment() {
        Intent intent = getIntent();
        posReminder = intent.getIntExtra(DefMessage.EXTRA_PHRASE_ENTRY_POS, -1);

        if (posReminder == -1) {
            changeFragment(new PronunciationFragment());
        } else {
            changeFragment(FavoriteFragment.newInstance(posReminder));
        }
    }

    private void setUpHeader() {
        // Makes the toolbar the action bar. The toolbar navigation icon and the separate ic_menu
        // view both toggle the menu by passing the helper's current state back to changeStatus.
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> {
            helper.changeStatus(helper.getState());
        });

        findViewById(R.id.ic_menu).setOnClickListener(view -> {
            helper.changeStatus(helper.getState());
        });

        findViewById(R.id.ic_translate).setOnClickListener(view -> {
            UtilFunction.startComboTranslate(MainActivity.this);
        });
    }

    private void setUpMenu() {
        // Update menu
        materialMenu = new MaterialMenuIconToolbar(this, Color.WHITE,
                MaterialMenuDrawable.Stroke.THIN) {
            @Override
            public int getToolbarViewId() {
                return R.id.toolbar;
            }
        };
        // The menu color comes from a resource, overriding the white passed to the constructor.
        materialMenu.setNeverDrawTouch(false);
        materialMenu.setColor(getResources().getColor(R.color.main_jalnotia_title));
        helper = new BaseActivityHelper();
        // The helper is given the whole decor view, so it can find the menu and toolbar views
        // itself.
        helper.init(getWindow().getDecorView(), materialMenu);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        View view = findViewById(R.id.menu);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = displayMetrics.widthPixels;
        // Landscape is checked first, so a tablet in landscape also gets 55%. For example, a 1080
        // px wide phone in portrait gets (int)(1080 * 0.77) = 831 px.
        if (UtilFunction.isLandScape(this)) {
            layoutParams.width = (int) (displayMetrics.widthPixels * 0.55);
        } else if (UtilFunction.isTablet(this)) {
            layoutParams.width = (int) (displayMetrics.widthPixels * 0.66);
        } else {
            layoutParams.width = (int) (displayMetrics.widthPixels * 0.77);
        }
        view.setLayoutParams(layoutParams);

        findViewById(R.id.menu_english10).setOnClickListener(v -> {
            helper.changeStatus(helper.getState());
            // These two items use a main-thread Handler instead of menuTimer, but they use the
            // same 300 ms delay after the menu toggles.
            new Handler().postDelayed(() -> {
                Util.openClassEnglishApp(MainActivity.this, 10);
            }, 300);
        });

        findViewById(R.id.menu_english12).setOnClickListener(v -> {
            helper.changeStatus(helper.getState());
            new Handler().postDelayed(() -> {
                Util.openClassEnglishApp(MainActivity.this, 12);
            }, 300);
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        materialMenu.syncState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The menu icon stores its state in the same bundle before the framework saves its own.
        materialMenu.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    // change fragment
    private void changeFragment(Fragment fragment) {
        // The new fragment replaces whatever is in R.id.main_fragment, always with the tag
        // "fragment", and fades in. commit is asynchronous, so the swap happens on a later
        // main-loop pass.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, fragment, "fragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_header:
                // The header only toggles the menu; it schedules no action.
                helper.changeStatus(helper.getState());
                break;
            case R.id.menu_sv:
                helper.changeStatus(helper.getState());
                // The menu is toggled at once, and the chosen action runs 300 ms later on the
                // menuTimer thread. Every menu item below follows this same pattern.
                menuTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_SV);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, 300);

                break;
            case R.id.menu_lv:
                helper.changeStatus(helper.getState());
                menuTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_LV);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, 300);
                break;
            case R.id.menu_dvs:
                helper.changeStatus(helper.getState());
                menuTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_DVS);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, 300);
                break;
            case R.id.menu_vlc:
                helper.changeStatus(helper.getState());
                menuTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_VLC);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, 300);
                break;
            case R.id.menu_vc:
                helper.changeStatus(helper.getState());
                menuTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_VC);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, 300);
                break;
            case R.id.menu_oc:
                helper.changeStatus(helper.getState());
                menuTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_OC);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, 300);
                break;
            case R.id.menu_quick_dict:
                helper.changeStatus(helper.getState());
                menuTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // No type is stored here; the handler only opens the quick dictionary.
                        handerQuickDict.sendEmptyMessage(0);
                    }
                }, 300);
                break;
            case R.id.menu_fav:
                helper.changeStatus(helper.getState());
                menuTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_FAV);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, 300);
                break;
            case R.id.menu_setting:
                helper.changeStatus(helper.getState());
                menuTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_SETTING);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, 300);
                break;
            case R.id.menu_channel:
                helper.changeStatus(helper.getState());
                menuTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Opens the channel page in whatever app handles ACTION_VIEW for that web
                        // address.
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.youtube.com/channel/CHANNEL_ID"));
                        startActivity(i);
                    }
                }, 300);
                break;
            case R.id.menu_share:
                helper.changeStatus(helper.getState());
                menuTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Shares the app name with the app description as its text.
                        UtilFunction.share(MainActivity.this, getString(R.string.app_name),
                                getString(R.string.app_des));
                    }
                }, 300);
                break;
            case R.id.menu_mail:
                helper.changeStatus(helper.getState());
                menuTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        UtilFunction.sendFeedback(MainActivity.this, getString(R.string.app_name),
                                getString(R.string.email_deverloper));
                    }
                }, 300);
                break;
            case R.id.menu_rating:
                helper.changeStatus(helper.getState());
                menuTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Opens the store page for this app's own package name.
                        UtilFunction.gotoAppMarket(MainActivity.this, getPackageName());
                    }
                }, 300);
                break;
            case R.id.menu_app_jalnotia:
                helper.changeStatus(helper.getState());
                menuTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Shows the list of other apps, the same list the onStart download
                        // refreshes.
                        Intent intent = new Intent(MainActivity.this, JalnotiaAppActivity.class);
                        startActivity(intent);
                    }
                }, 300);
                break;
            case R.id.menu_remove_ads:
                helper.changeStatus(helper.getState());
                menuTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, RemoveAdsActivity.class);
                        startActivity(intent);
                    }
                }, 300);

                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes an open side menu first; it leaves the activity only when the menu is
        // already closed.
        if (helper.isOpen()) {
            helper.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Static, so it configures the process-wide ImageLoader singleton and then stores it in
     * imageloader. It is called on every onCreate.
     */
    public static void initImageLoader(Context context) {
        // Create global configuration and initialize ImageLoader with this
        // configuration

        DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(500)).delayBeforeLoading(50)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .handler(new Handler())
                .build();

        // Uses two worker threads just below normal priority, handling tasks first in, first out,
        // with one memory size per image and a 1 MiB (1024 * 1024 bytes) LRU memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(2)
                .threadPriority(Thread.NORM_PRIORITY - 1).tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(1024 * 1024))
                // Can change memory cache size
                .memoryCacheSize(1024 * 1024).memoryCacheSizePercentage(13).imageDownloader(new BaseImageDownloader(context))
                .defaultDisplayImageOptions(options).build();
        // Initialize ImageLoader with configuration
        ImageLoader.getInstance().init(config);
        imageloader = ImageLoader.getInstance();
    }

    @Override
    public void finish() {

        // Offline, the activity closes at once with no extra screens.
        if (!UtilFunction.isOnline(this)) {
            super.finish();
        } else {
            // For normal users, the ad entry from the inherited getAppEntryAdmod is shown when
            // there is one; otherwise the rating screen opens if the app is not yet rated. Pro
            // users go straight to super.finish.
            if (!ReferenceControl.isProActive(this)) { // show ads
                AppEntry result = getAppEntryAdmod();
                if (result != null) {
                    Intent intent = new Intent(this, AdmodJalnotiaAppActivity.class);
                    intent.putExtra("EXTRA_APP_ENTRY", result);
                    startActivity(intent);
                } else {
                    // show rating
                    if (!ReferenceControl.isRatedApp(this)) {
                        Intent intent = new Intent(this, RatingJalnotiaAppActivity.class);
                        startActivity(intent);
                    }

                }
            }
            // The extra screen is started before super.finish, so it opens while this activity
            // closes.
            super.finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getJalnotiaAppDB();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending menu tasks and ends the timer thread. A cancelled Timer throws if
        // asked to schedule again, so menuTimer cannot be used after this.
        menuTimer.cancel();
        super.onDestroy();
    }

    /**
     * Runs on every onStart. It needs a storage directory under "com.jalnotia" with at least 2 MiB
     * free (1024 * 1024 * 2 = 2,097,152 bytes). If there is no such directory, or the device is
     * offline, nothing happens.
     */
    private void getJalnotiaAppDB() {
        // check path storage
        File root = UtilStorage.getStorageDirByMinFreeSpace(this, "com.jalnotia", 1024 * 1024 * 2L, true);

        // Check online and network connection
        if (UtilFunction.isOnline(this) && root != null) {
            // The directory was found with at least 2 MiB free, and the file is saved into it
            // under the name from a string resource.
            String dirPath = root.getAbsolutePath();

            // The tag names this request in the networking library, and medium priority places it
            // in that library's queue. The progress callback is left empty.
            AndroidNetworking.download(getResources().getString(R.string.url_database_jalnotia_app), dirPath,
                            getResources().getString(R.string.sdcard_jalnotia_db_new)).setTag("downloadJalnotiaApp")
                    .setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new DownloadProgressListener() {

                        @Override
                        public void onProgress(long bytesDownloaded, long totalBytes) {
                        }
                    }).startDownload(new DownloadListener() {

                        @Override
                        public void onDownloadComplete() {
                            // The inherited getAppList runs after a finished download and also
                            // after an error, so the app list is loaded whether or not the refresh
                            // succeeded.
                            getAppList();
                        }

                        @Override
                        public void onError(ANError error) {
                            getAppList();
                        }
                    });
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 100 is handled. The permission is checked again directly rather than read from
        // grantResults, and when it is granted the alarms from onCreate are scheduled once more.
        if (requestCode == MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                Util.setAlarmLearndaily(this, Def.NUM_DAY_ALARM_LEARN_DAILY);
                Util.setAlarmLearnWordFav(this);
            }
        }
    }
}

package mivavo.lib.awabeapp;

import java.util.ArrayList;

/**
 * The maker's app list shared by all screens; filled by JalnotiaAppController through getAppList.
 */
public class DefJalnotiaApp {
    public static ArrayList<AppEntry> appList;
}

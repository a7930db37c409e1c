package mivavo.lib.awabeapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.englishpronunciation.MainActivity;
import com.mivavo.library.R;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

/**
 * Promotes one of the maker's apps (EXTRA_APP_ENTRY) with install and close. Showing it raises
 * the count stored under the app's package, so getAppEntryAdmod skips that app from then on.
 */
public class AdmodJalnotiaAppActivity extends BaseActivity {
    private AppEntry appEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appEntry = (AppEntry) getIntent().getSerializableExtra("EXTRA_APP_ENTRY");
        if (appEntry == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_admod_jalnotia_app);

        ((TextView) findViewById(R.id.admod_jalnotia_app_name)).setText(appEntry.getName());
        ((TextView) findViewById(R.id.admod_jalnotia_app_description)).setText(appEntry.getDescription());
        ImageView icon = findViewById(R.id.admod_jalnotia_app_icon);
        if (MainActivity.imageloader != null && !TextUtils.isEmpty(appEntry.getIcon())) {
            MainActivity.imageloader.displayImage(appEntry.getIcon(), icon);
        }

        String pkg = appEntry.getStrpackage();
        ReferenceControl.setIntValue(this, pkg, ReferenceControl.getIntValue(this, pkg) + 1);

        findViewById(R.id.admod_jalnotia_app_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilFunction.gotoAppMarket(AdmodJalnotiaAppActivity.this, appEntry.getStrpackage());
                finish();
            }
        });
        findViewById(R.id.admod_jalnotia_app_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

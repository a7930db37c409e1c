package mivavo.lib.awabeapp;

import android.os.Bundle;
import android.view.View;

import com.mivavo.library.R;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

/**
 * Asks the user to rate this app. Rate opens its store page and stores the rated flag that
 * ReferenceControl.isRatedApp reads; later just closes.
 */
public class RatingJalnotiaAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_jalnotia_app);

        findViewById(R.id.rating_jalnotia_app_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilFunction.gotoAppMarket(RatingJalnotiaAppActivity.this, getPackageName());
                ReferenceControl.setRatedApp(RatingJalnotiaAppActivity.this, true);
                finish();
            }
        });
        findViewById(R.id.rating_jalnotia_app_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

package mivavo.lib.awabeapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.englishpronunciation.MainActivity;
import com.mivavo.library.R;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;

import java.util.ArrayList;

/**
 * Lists the maker's apps (DefJalnotiaApp.appList). A tap opens an installed app, or else its
 * store page.
 */
public class JalnotiaAppActivity extends BaseActivity {
    private final ArrayList<AppEntry> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jalnotia_app);

        if (DefJalnotiaApp.appList != null) {
            data.addAll(DefJalnotiaApp.appList);
        }

        ListView listView = findViewById(R.id.jalnotia_app_list);
        listView.setAdapter(new AppAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String pkg = data.get(position).getStrpackage();
                if (UtilFunction.isAppInstall(JalnotiaAppActivity.this, pkg)) {
                    UtilFunction.openApp(JalnotiaAppActivity.this, pkg);
                } else {
                    UtilFunction.gotoAppMarket(JalnotiaAppActivity.this, pkg);
                }
            }
        });

        findViewById(R.id.jalnotia_app_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(JalnotiaAppActivity.this)
                        .inflate(R.layout.item_jalnotia_app, parent, false);
            }
            AppEntry entry = data.get(position);
            ((TextView) convertView.findViewById(R.id.item_jalnotia_app_name)).setText(entry.getName());
            ((TextView) convertView.findViewById(R.id.item_jalnotia_app_description)).setText(entry.getDescription());
            ImageView icon = convertView.findViewById(R.id.item_jalnotia_app_icon);
            if (MainActivity.imageloader != null && !TextUtils.isEmpty(entry.getIcon())) {
                MainActivity.imageloader.displayImage(entry.getIcon(), icon);
            } else {
                icon.setImageResource(android.R.drawable.sym_def_app_icon);
            }
            return convertView;
        }
    }
}

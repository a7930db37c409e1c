/*
 * Shows the settings screen for app language, reminder sound and reminder interval, plus a
 * shortcut to notification settings when that permission is missing. Values are read from and
 * written to ReferenceControl and UtilLanguage. updateUI loads the option arrays and shows the
 * current choices, and the two dialogs reuse those arrays, so updateUI must run before either
 * dialog opens. Choosing a language recreates the activity so the whole screen is rebuilt.
 */
package com.jalnotia.englishpronunciation.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jalnotia.englishpronunciation.R;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.controler.ReferenceControl;

public class SettingFragment extends Fragment implements View.OnClickListener {
    View fragment;
    LinearLayout lnChooseLanguage;
    TextView tvLanguage, tvSoundRemind, tvIntervalReminder;
    String[] arrSoundRemind;
    String[] arrIntervalRemind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_setting, container, false);
        String version;
        // The version is added to the host activity's title; if the package info cannot be found
        // the title shows only the menu name.
        try {
            PackageInfo pInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
            version = pInfo.versionName;
            TextView tv_title = requireActivity().findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.menu_setting) + " - " + getString(R.string.version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            TextView tv_title = requireActivity().findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.menu_setting));
        }
        lnChooseLanguage = fragment.findViewById(R.id.ln_choose_language);
        tvLanguage = fragment.findViewById(R.id.tv_language);
        tvSoundRemind = fragment.findViewById(R.id.tv_sound_remind);
        tvIntervalReminder = fragment.findViewById(R.id.tv_interval_remind);

        // All three rows share this fragment's onClick, which dispatches on the view id.
        lnChooseLanguage.setOnClickListener(this);
        fragment.findViewById(R.id.ln_sound_remind).setOnClickListener(this);
        fragment.findViewById(R.id.ln_interval_remind).setOnClickListener(this);
        updateUI();
        UtilFunction.fadeInView(fragment, 400);
        return fragment;
    }

    private void updateUI() {
        tvLanguage.setText(UtilLanguage.getLanguage(getActivity()));

        arrSoundRemind = getResources().getStringArray(R.array.sound_remind);
        // The stored sound setting is a zero-based index into the sound array.
        tvSoundRemind.setText(arrSoundRemind[ReferenceControl.getSoundRemind(getActivity())]);

        arrIntervalRemind = getResources().getStringArray(R.array.interval_remind);
        // The interval is stored one-based, so a stored 1 shows the first array item.
        tvIntervalReminder.setText(arrIntervalRemind[ReferenceControl.getIntervalHaftHourReminder(requireActivity()) - 1]);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ln_choose_language) {
            //choose language
            UtilLanguage.chooseLanguage(getActivity(), v -> {
                UtilLanguage.updateLanguage(getActivity());
                updateUI();
                requireActivity().recreate();
            }, true);
        } else if (id == R.id.ln_sound_remind) {
            chooseSoundRemind();
        } else if (id == R.id.ln_interval_remind) {
            chooseIntervalRemind();
        }
    }

    private void chooseSoundRemind() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.sound_remind);
        // The saved index preselects the current choice; picking one saves it, updates the label
        // and closes the dialog.
        builder.setSingleChoiceItems(arrSoundRemind, ReferenceControl.getSoundRemind(getActivity()), (di, index) -> {
            ReferenceControl.setSoundRemind(getActivity(), index);
            tvSoundRemind.setText(arrSoundRemind[index]);
            di.cancel();
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
        // Tapping outside the dialog closes it without changing the setting.
        dialog.setCanceledOnTouchOutside(true);
    }

    private void chooseIntervalRemind() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(),
                android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.reminder_interval);
        // Converts the stored one-based value to a zero-based position and back, e.g. stored 3
        // preselects position 2, and picking position 2 stores 3.
        builder.setSingleChoiceItems(arrIntervalRemind, ReferenceControl.getIntervalHaftHourReminder(requireActivity()) - 1, (di, index) -> {
            ReferenceControl.setIntervalHaftHourReminder(getActivity(), index + 1);
            tvIntervalReminder.setText(arrIntervalRemind[index]);
            di.cancel();
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // POST_NOTIFICATIONS is a runtime permission from Android 13 (TIRAMISU); on older versions
        // the row keeps its layout visibility. Checking on each resume hides the row once the user
        // comes back from system settings with the permission granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                fragment.findViewById(R.id.ln_enable_notify).setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.ln_enable_notify).setOnClickListener(view -> {
                    // Opens this app's notification page in the system settings.
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().getPackageName());
                    startActivity(intent);

                });
            } else {
                fragment.findViewById(R.id.ln_enable_notify).setVisibility(View.GONE);
            }
        }
    }
}

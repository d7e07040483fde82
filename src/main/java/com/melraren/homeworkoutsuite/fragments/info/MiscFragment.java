package com.melraren.homeworkoutsuite.fragments.info;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.base.BaseActivity;
import com.melraren.homeworkoutsuite.fragments.base.BaseFragment;

import java.util.Calendar;
import java.util.Locale;

public class MiscFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_misc, container, false);

        // pInfo stays null if the package lookup throws, and then version stays null too.
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = null;
        if (pInfo != null) {
            version = pInfo.versionName;
        }
        TextView textView = v.findViewById(R.id.misc_text);

        if (version != null) {
            textView.setText(String.format(Locale.getDefault(), getString(R.string.app_version), version));
        }
        textView.append("\n");
        // The year comes from the device clock at the moment the view is inflated.
        textView.append(String.format(Locale.getDefault(), getString(R.string.copyright), Calendar.getInstance().get(Calendar.YEAR)));

        // Both click handlers cast the host to BaseActivity, so this fragment must live in a
        // BaseActivity subclass.
        v.findViewById(R.id.misc_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).openPlayStore(getPrivacy());
            }
        });
        v.findViewById(R.id.misc_legal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).openPlayStore(getEULA());
            }
        });
        // Setting a null listener still makes the root view clickable, so touches on it are
        // consumed instead of reaching views underneath.
        v.setOnClickListener(null);
        return v;
    }

    private String getEULA() {
        return "http://apps.example/Apps/5%20Minute%20Abs_EULA.html";
    }

    private String getPrivacy() {
        return "http://apps.example/Apps/5%20Minute%20Abs_Privacy.html";
    }
}

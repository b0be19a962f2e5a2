/*
 * On create, lists every activity that answers the launcher intent, sorts them case-insensitively
 * by label, and shows label and package name in a plain ListView. The apps field and the rows list
 * are filled in the same order, so a tapped row's position indexes straight into apps to find the
 * chosen app.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the launchable apps, sorted by label. A tap returns RESULT_OK with the extras PACKAGENAME
 * and DISPLAYNAME and closes the list; Back leaves the default RESULT_CANCELED.
 */
public class AppPickerActivity extends Activity {

    private final List<ResolveInfo> apps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Flag 0 adds no extra match filtering, and an app with several launcher activities
        // appears once per activity.
        this.apps.addAll(pm.queryIntentActivities(launcher, 0));
        // The sort must come before the rows are built, because row positions are later used as
        // indices into apps.
        Collections.sort(this.apps, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                // Labels are loaded from the package manager on every comparison, not cached.
                return a.loadLabel(pm).toString().compareToIgnoreCase(b.loadLabel(pm).toString());
            }
        });

        List<String> rows = new ArrayList<>();
        for (ResolveInfo info : this.apps) {
            // Each row is two lines: the label, a newline, then the package name.
            rows.add(info.loadLabel(pm) + "\n" + info.activityInfo.packageName);
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo info = AppPickerActivity.this.apps.get(position);
                Intent data = new Intent();
                data.putExtra("PACKAGENAME", info.activityInfo.packageName);
                data.putExtra("DISPLAYNAME", info.loadLabel(pm).toString());
                // The result is set before finish so that the calling activity receives it.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }
}

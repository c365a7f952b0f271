/*
 * Reads the chosen province from the launch intent, fills areas from the raw file in loadAreas
 * before the adapter is built, and returns the tapped entry joined to the province. The adapter
 * and the click handler share the areas list, so each row position maps directly to its entry.
 */
package com.app.hero.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Picks an area inside the province chosen on the province screen ("provinceName" extra) and
 * returns "Province Area" as "areaName", as the profile editor splits it. The areas come from res/raw/province.txt, whose lines are
 * "Province" or "Province:Area1,Area2,..."; a province listed without areas is itself the one
 * choice.
 */
public class TalentSelectAreaCityActivity extends SwipeBackActivity {

    private final ArrayList<String> areas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_select_area_city_layout);
        String provinceName = getIntent().getStringExtra("provinceName");
        ((TextView) findViewById(R.id.titleTV)).setText(provinceName);
        loadAreas(provinceName);

        ListView listView = (ListView) findViewById(R.id.lvCity);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, areas));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            // Province "P" with area "A" returns "P A". When the file gave no areas, the only
            // entry is the province itself, so the result is "P P".
            result.putExtra("areaName", provinceName + " " + areas.get(position));
            setResult(Activity.RESULT_OK, result);
            finish();
        });
    }

    private void loadAreas(String provinceName) {
        // With no province there is no lookup and no fallback entry, so the list stays empty.
        if (provinceName == null) {
            return;
        }
        try (InputStream is = getResources().openRawResource(R.raw.province);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // Takes the whole line when there is no colon, or else the text before it, trimmed
                // before comparing.
                String province = (colon < 0 ? line : line.substring(0, colon)).trim();
                if (!province.equals(provinceName)) {
                    continue;
                }
                if (colon >= 0) {
                    // "P: A, B,," yields A and B; blank pieces from doubled or trailing commas are
                    // dropped.
                    for (String area : line.substring(colon + 1).split(",")) {
                        if (area.trim().length() > 0) {
                            areas.add(area.trim());
                        }
                    }
                }
                // Only the first line naming the province is used.
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached after a read error, so whenever a province was given, the list is never
        // empty.
        if (areas.isEmpty()) {
            areas.add(provinceName);
        }
    }
}

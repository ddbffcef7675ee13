/*
 * Shows one site's ARPM zones in a vertical RecyclerView and opens the figures of a tapped zone.
 * onCreate reads the site id extra, wires the adapter's click to openZone, then subscribes to
 * ArpmManager's area task and hands the resulting list to the adapter. openZone subscribes to the
 * zone task for the tapped zone, skips records without an area index, and converts the rest with
 * toEntry before calling ARPMActivity.open. Errors from either task are only logged.
 */
package ad.helper.openbidding.initialize.testtool.view.arpm;

import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.R;
import ad.helper.openbidding.initialize.testtool.model.arpm.ArpmAreaAdapter;
import ad.helper.openbidding.initialize.testtool.model.arpm.ArpmInventoryData;
import ad.helper.openbidding.initialize.testtool.model.arpm.ArpmManager;
import ad.helper.openbidding.initialize.testtool.model.arpm.ArpmZoneItemData;
import ad.helper.openbidding.initialize.testtool.model.arpm.ZoneItemClickListener;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatec.sdk.arpm.ARPMActivity;
import com.prilatec.sdk.arpm.model.ARPMEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the ARPM zones of the site (extra "sid") grouped by ad type. A zone tap loads that zone's
 * figures and opens them in ARPMActivity.
 */
public class ArpmAreaActivity extends Activity {
    /**
     * Prefix of every log line this activity writes through OBHLog.
     */
    private final String TAG = "TestTools ArpmAreaActivity";

    private ArpmAreaAdapter areaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arpm_area);

        // Null when the extra is missing; it is passed to arpmAreaTask unchanged.
        String sid = getIntent().getStringExtra("sid");

        RecyclerView areaView = findViewById(R.id.rv_arpm_area);
        areaView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        areaAdapter = new ArpmAreaAdapter();
        areaAdapter.setItemClickListener(new ZoneItemClickListener() {
            @Override
            public void onItemClick(ArpmZoneItemData data, int position) {
                openZone(data);
            }
        });
        areaView.setAdapter(areaAdapter);

        findViewById(R.id.iv_arpm_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Until the task emits, the adapter has no list. When it does, the whole list is replaced
        // at once, so every row is redrawn.
        new ArpmManager().arpmAreaTask(sid).subscribe(
                list -> {
                    areaAdapter.setItems(list);
                    areaAdapter.notifyDataSetChanged();
                },
                err -> OBHLog.write(TAG, "arpmAreaTask Error : " + err.getMessage())
        );
    }

    private void openZone(ArpmZoneItemData data) {
        // The zone is requested by the area name and zone id of the tapped row.
        new ArpmManager().arpmZoneTask(data.getAreaname(), data.getZoneid()).subscribe(
                inventory -> {
                    // ArpmManager emits a record even when the reply lacks the zone's area_info;
                    // such a record has no figures to show.
                    if (inventory.getAreaidx() == null) {
                        OBHLog.write(TAG, "arpmZoneTask no data for zone " + data.getZoneid());
                        return;
                    }
                    // The activity serves as both of the first two arguments to ARPMActivity.open.
                    ARPMActivity.open(this, this, toEntry(inventory));
                },
                err -> OBHLog.write(TAG, "arpmZoneTask Error : " + err.getMessage())
        );
    }

    /**
     * Copies the zone's figures into the entry ARPMActivity shows, as an admin entry so the zone,
     * mediation and publisher rows show too. The date range goes to nd as "start ~ end".
     */
    private ARPMEntry toEntry(ArpmInventoryData data) {
        ARPMEntry entry = new ARPMEntry();
        entry.setAdmin(true);
        entry.setTotalEcpm(data.getTotal_ecpm());
        entry.setTotalRev(data.getTotal_rev());
        // Whatever the getters return is turned into text with String.valueOf, so a figure of 1500
        // becomes "1500".
        entry.setImp(String.valueOf(data.getImp()));
        entry.setImpValue(String.valueOf(data.getImpvalue()));
        entry.setEcpm(String.valueOf(data.getEcpm()));
        entry.setEcpmValue(String.valueOf(data.getEcpmvalue()));
        entry.setRev(String.valueOf(data.getRev()));
        entry.setRevValue(String.valueOf(data.getRevvalue()));
        // Text fields are copied as they are, nulls included.
        entry.setRegion(data.getRegion());
        entry.setAreaIdx(data.getAreaidx());
        entry.setAreaNm(data.getAreanm());
        entry.setType(data.getType());
        entry.setCiTier(data.getCitier());
        entry.setCiSiteNm(data.getCisitenm());
        entry.setSiteNm(data.getSitenm());
        entry.setOpType(data.getOptype());
        // Each list becomes a fresh list of strings, and a null list becomes an empty one.
        entry.setAdOrder(toStrings(data.getAdorder()));
        entry.setAdEcpm(toStrings(data.getAdecpm()));
        entry.setAdFill(toStrings(data.getAdfill()));
        // With sd S and ed E, nd becomes "S ~ E"; string concatenation shows a null date as the
        // word null.
        entry.setNd(data.getSd() + " ~ " + data.getEd());
        return entry;
    }

    /**
     * The lists hold the raw JSON elements (numbers or text), so each is turned into text.
     */
    private List<String> toStrings(List<?> values) {
        List<String> list = new ArrayList<>();
        // A null list gives an empty result instead of failing.
        if (values != null) {
            for (Object value : values) {
                // Each element's own text form is used, so a null element becomes "null".
                list.add(String.valueOf(value));
            }
        }
        return list;
    }
}

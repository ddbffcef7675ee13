/*
 * Shows one ARPMEntry's impression, eCPM and revenue figures with change arrows, totals and a
 * reference date, plus inventory details for admin entries only. open() passes the entry as a
 * serializable extra under LABELKEY. onCreate reads it from the intent or, after recreation, from
 * the state saved in onSaveInstanceState, and finishes at once if it is absent. bindLayout then
 * looks up the views before initLayout parses the entry's strings into text, tints and click
 * handlers. Closing by button or by back finishes the screen with a fade.
 */
package com.prilatec.sdk.arpm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatec.sdk.R;
import com.prilatec.sdk.arpm.adapter.MyAdapterRecyclerView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.arpm.model.Item;

import java.util.Map;

public class ARPMActivity extends Activity {
    /**
     * The same key serves the intent extra and the saved-state bundle, so the entry survives
     * activity recreation.
     */
    private static final String LABELKEY = "mEntry";
    private String MANAGER = "ANDROID_ARPM";
    /**
     * Filled from the entry's area index in onCreate and copied to the clipboard when an admin
     * taps the zone id.
     */
    private String ZONE_ID;

    private Map<String, Item> mItemMap;
    private Context mContext;
    private ARPMEntry mEntry;
    private ItemTouchHelper touchHelper;
    private RecyclerView mRecyclerView;
    private MyAdapterRecyclerView myAdapterRecyclerView;

    TextView inventoryZoneIdText;
    View inventoryZoneIdDesc;
    TextView mediationTypeText;
    TextView mediationTypeDesc;
    TextView inventoryNameText;
    TextView inventoryNameDesc;
    TextView inventoryTypeText;
    TextView inventoryTypeDesc;
    TextView publisherTypeText;
    TextView publisherTypeDesc;

    TextView impPercent;
    TextView impValue;
    TextView ecpmPercent;
    TextView ecpmValue;
    TextView revPercent;
    TextView revValue;

    TextView tv_date_value;
    TextView ecpmRevInfoText;

    ImageView adopIconView;
    View closeButton;
    View mediationOrderLayout;

    View adminVertical;
    View inventoryNameLayout;

    LinearLayout impLayout, ecpmLayout, revLayout;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen; the separate activity
     * only supplies the fade transition.
     */
    public static void open(Context context, Activity activity, ARPMEntry entry) {
        Intent intent = new Intent(context, ARPMActivity.class);
        intent.putExtra(LABELKEY, entry);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Here context must itself be an Activity, or the cast below throws ClassCastException after
     * the start request has already been sent.
     */
    public static void open(Context context, ARPMEntry entry) {
        Intent intent = new Intent(context, ARPMActivity.class);
        intent.putExtra(LABELKEY, entry);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Activity activity = (Activity) context;
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Back finishes the screen and replaces the default exit animation with a fade; the close
     * button routes here too.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Saving the entry lets onCreate restore it from the bundle instead of the intent after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(LABELKEY, mEntry);
    }


    private void initLayout() {

        // Requires bindLayout to have run, since every field view used below is assigned there.
        mItemMap = mEntry.getItemMap();

        adopIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon opens the dashboard page in whatever app handles ACTION_VIEW
                // for that URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dashboard.example/label"));
                startActivity(browserIntent);
            }
        });

        LinearLayout zoneLayout = findViewById(R.id.zoneIdLayout);

        // SRC_ATOP tints each background drawable with a solid color while keeping its shape.
        zoneLayout.getBackground().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#563888"), PorterDuff.Mode.SRC_ATOP));
        impLayout.getBackground().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#875fc0"), PorterDuff.Mode.SRC_ATOP));
        ecpmLayout.getBackground().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#7acabd"), PorterDuff.Mode.SRC_ATOP));
        revLayout.getBackground().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#eb4985"), PorterDuff.Mode.SRC_ATOP));


        TextView ecpmTotal = findViewById(R.id.tv_desc_1_1);
        TextView revTotal = findViewById(R.id.tv_desc_1_2);

        ecpmTotal.getBackground().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#5672c5"), PorterDuff.Mode.SRC_ATOP));
        revTotal.getBackground().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#5672c5"), PorterDuff.Mode.SRC_ATOP));


        mEntry.getRegion();
        // A null or empty total leaves the text as laid out. The currency symbol must sit after
        // index 0 and the text before it is dropped, so "Total $12" shows "$12"; a leading or
        // missing symbol shows "-".
        if (mEntry.getTotalEcpm() != null && mEntry.getTotalEcpm().length() > 0) {
            String totalEcpm = mEntry.getTotalEcpm();
            if (totalEcpm.indexOf("$") > 0) {
                totalEcpm = totalEcpm.substring(totalEcpm.indexOf("$"), totalEcpm.length());
                ecpmTotal.setText(totalEcpm);
            } else if (totalEcpm.indexOf("₩") > 0) {
                totalEcpm = totalEcpm.substring(totalEcpm.indexOf("₩"), totalEcpm.length());
                ecpmTotal.setText(totalEcpm);
            } else {
                ecpmTotal.setText("-");
            }
        }

        String totalRevDate = "";
        String totalRev = "";

        TextView tv_desc_1_2_date = findViewById(R.id.tv_desc_1_2_date);

        // The revenue total is split at the currency symbol. The part before it, minus the one
        // character just ahead of the symbol, goes to the date view and the rest to the amount, so
        // "X $5" gives "X" and "$5".
        if (mEntry.getTotalRev() != null && mEntry.getTotalRev().length() > 0) {
            totalRev = mEntry.getTotalRev();
            if (totalRev.indexOf("$") > 0) {
                totalRevDate = totalRev.substring(0, totalRev.indexOf("$") - 1);
                totalRev = totalRev.substring(totalRev.indexOf("$"), totalRev.length());
            } else if (totalRev.indexOf("₩") > 0) {
                totalRevDate = totalRev.substring(0, totalRev.indexOf("₩") - 1);
                totalRev = totalRev.substring(totalRev.indexOf("₩"), totalRev.length());
            } else {
                totalRevDate = "-";
                totalRev = "-";
            }

            tv_desc_1_2_date.setText(totalRevDate);
            revTotal.setText(totalRev);
        }

        ImageView arrow_img_impl = findViewById(R.id.iv_arrow_1);
        ImageView arrow_img_ecpm = findViewById(R.id.iv_arrow_2);
        ImageView arrow_img_rev = findViewById(R.id.iv_arrow_3);


        // The percentage is shown as given, before the check below.
        impPercent.setText(mEntry.getImp() + "%");

        // "-" marks missing data, which is shown raw with no arrow. Otherwise both strings must
        // parse as int or NumberFormatException is thrown. The value gets grouping separators, so
        // 1234567 becomes "1,234,567".
        if (mEntry.getImp() != null && !mEntry.getImp().equals("-")) {
            String result = String.format("%,d", Integer.parseInt(mEntry.getImpValue()));
            // Within this block, this local int shadows the TextView field of the same name.
            int impPercent = Integer.parseInt(mEntry.getImp());
            // Zero hides the arrow. A positive percent prefixes "+" to the value and keeps the
            // layout's arrow. A negative one leaves the value as is and switches to the down
            // arrow, so -5 with value 300 shows "300" and a down arrow.
            if (impPercent == 0) {
                arrow_img_impl.setVisibility(View.GONE);
            } else if (impPercent >= 0) {
                result = "+" + result;
            } else {
                result = "" + result;
                arrow_img_impl.setImageResource(R.drawable.icon_arrow_down);
            }


            impValue.setText(result);
        } else {
            impValue.setText(mEntry.getImpValue());
            arrow_img_impl.setVisibility(View.GONE);
        }

        ecpmPercent.setText(mEntry.getEcpm() + "%");
        // Same rules as the impression block: "-" shows the raw value, zero hides the arrow,
        // positive adds "+", negative switches to the down arrow.
        if (mEntry.getEcpm() != null && !mEntry.getEcpm().equals("-")) {
            String result = String.format("%,d", Integer.parseInt(mEntry.getEcpmValue()));

            int ecpmPercent = Integer.parseInt(mEntry.getEcpm());
            if (ecpmPercent == 0) {
                arrow_img_ecpm.setVisibility(View.GONE);
            } else if (ecpmPercent >= 0) {
                result = "+" + result;
            } else {
                result = "" + result;
                arrow_img_ecpm.setImageResource(R.drawable.icon_arrow_down);
            }


            ecpmValue.setText(result);

        } else {
            ecpmValue.setText(mEntry.getEcpmValue());
            arrow_img_ecpm.setVisibility(View.GONE);
        }

        revPercent.setText(mEntry.getRev() + "%");
        // Same rules again for revenue; the value string must parse as int unless the percent is
        // "-".
        if (mEntry.getRev() != null && !mEntry.getRev().equals("-")) {
            String result = String.format("%,d", Integer.parseInt(mEntry.getRevValue()));
            int revPercent = Integer.parseInt(mEntry.getRev());
            if (revPercent == 0) {
                arrow_img_rev.setVisibility(View.GONE);
            } else if (revPercent >= 0) {
                result = "+" + result;
            } else {
                result = "" + result;
                arrow_img_rev.setImageResource(R.drawable.icon_arrow_down);
            }


            revValue.setText(result);
        } else {

            revValue.setText(mEntry.getRevValue());
            arrow_img_rev.setVisibility(View.GONE);
        }

        View tip = findViewById(R.id.layout_date);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog uses the activity context stored in onCreate and formats the entry's
                // pd and nd into the string resource; its OK button only dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getString(R.string.title_arpm_alert_title));
                builder.setMessage(String.format(getString(R.string.title_arpm_sub), mEntry.getPd(), mEntry.getNd()));

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //clicked Yes.
                    }
                });
                builder.show();
            }
        });

        String nd = mEntry.getNd();
        String baseDate = "";
        if (nd != null && nd.length() > 0) {
            // Keeps the text starting two characters after '~', skipping the '~' and one following
            // character, so "A ~ B" gives "B". With no '~', indexOf returns -1 and only the first
            // character is dropped.
            baseDate = nd.substring(nd.indexOf('~') + 2, nd.length());
            tv_date_value.setText(baseDate + " 기준");
        } else {
            tv_date_value.setText("-");
        }


        // Admin entries get the mediation, inventory and publisher rows filled and a tap-to-copy
        // zone id; for other entries those rows, the zone id and the divider are hidden.
        if (mEntry.isAdmin()) {
            mediationTypeDesc.setText(getMediationType(mEntry.getOpType()));

            String nm = mEntry.getAreaNm();
            // A name of one character or less keeps the layout's default text.
            if (nm != null && nm.length() > 1) inventoryNameDesc.setText(nm);
            inventoryTypeDesc.setText(getInventoryType(mEntry.getType()));
            publisherTypeDesc.setText(getPublilsherType(mEntry.getCiTier()));

            //zoneID 복사
            inventoryZoneIdDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies ZONE_ID, not the text shown in the view, as a plain-text clip labeled
                    // "zoneId".
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("zoneId", ZONE_ID);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(ARPMActivity.this, "Zone Id Copy Complete.", Toast.LENGTH_SHORT).show();
                }
            });


        } else {
            mediationTypeText.setVisibility(View.GONE);
            mediationTypeDesc.setVisibility(View.GONE);
            inventoryNameLayout.setVisibility(View.GONE);
            inventoryTypeText.setVisibility(View.GONE);
            inventoryTypeDesc.setVisibility(View.GONE);
            publisherTypeText.setVisibility(View.GONE);
            publisherTypeDesc.setVisibility(View.GONE);

            inventoryZoneIdText.setVisibility(View.GONE);
            inventoryZoneIdDesc.setVisibility(View.GONE);
            adminVertical.setVisibility(View.GONE);
        }


        // The close button reuses onBackPressed, so both exits share the finish and the fade.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Must run after setContentView, since findViewById searches the inflated layout.
     */
    private void bindLayout() {


        adopIconView = findViewById(R.id.adopIconView);
        impPercent = findViewById(R.id.impPercent);
        impValue = findViewById(R.id.impValue);
        impLayout = findViewById(R.id.impLayout);
        ecpmPercent = findViewById(R.id.ecpmPercent);
        ecpmValue = findViewById(R.id.ecpmValue);
        ecpmLayout = findViewById(R.id.ecpmLayout);
        revPercent = findViewById(R.id.revPercent);
        revValue = findViewById(R.id.revValue);
        revLayout = findViewById(R.id.revLayout);
        tv_date_value = findViewById(R.id.tv_date_value);


        mediationTypeText = findViewById(R.id.mediationTypeText);
        mediationTypeDesc = findViewById(R.id.mediationTypeDesc);
        inventoryNameText = findViewById(R.id.inventoryNameText);
        inventoryNameDesc = findViewById(R.id.inventoryNameDesc);
        inventoryNameLayout = findViewById(R.id.inventoryNameLayout);
        inventoryTypeText = findViewById(R.id.inventoryTypeText);
        inventoryTypeDesc = findViewById(R.id.inventoryTypeDesc);
        publisherTypeText = findViewById(R.id.publisherTypeText);
        publisherTypeDesc = findViewById(R.id.publisherTypeDesc);
        inventoryZoneIdText = findViewById(R.id.zoneIdText);
        inventoryZoneIdDesc = findViewById(R.id.zoneIdDesc);

        adminVertical = findViewById(R.id.adminVertical);

        closeButton = findViewById(R.id.adopARPMCloseBtn);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_arpm);

        // A fresh start reads the entry from the intent; a recreated activity reads it from the
        // bundle saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mEntry = (ARPMEntry) intent.getSerializableExtra(LABELKEY);
        } else {
            mEntry = (ARPMEntry) savedInstanceState.getSerializable(LABELKEY);
        }

        // Without an entry nothing can be shown, so the screen closes before any view is bound.
        if (mEntry == null) {
            Toast.makeText(mContext, "entry load failed", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ZONE_ID = mEntry.getAreaIdx();
        MANAGER = mEntry.getAdId();

        // Order matters: initLayout dereferences the fields that bindLayout assigns.
        bindLayout();
        initLayout();
    }

    /**
     * Maps inventory codes to labels, such as "NAW" to "Ad Weight (NoFrame)". Any other code gives
     * "none", and a null code makes the String switch throw NullPointerException.
     */
    public String getInventoryType(String name) {
        String typeStr = "none";
        switch (name) {
            case "W":
                typeStr = "Waterfall";
                break;
            case "AW":
                typeStr = "Ad Weight";
                break;
            case "NW":
                typeStr = "Waterfall (NoFrame)";
                break;
            case "NAW":
                typeStr = "Ad Weight (NoFrame)";
                break;

        }
        return typeStr;
    }

    /**
     * "A" maps to Automated and "M" to Manual. Other codes give "none", and null throws
     * NullPointerException from the switch.
     */
    public String getMediationType(String opType) {
        String typeStr = "none";
        switch (opType) {
            case "A":
                typeStr = "Automated";
                break;
            case "M":
                typeStr = "Manual";
                break;
        }
        return typeStr;
    }

    /**
     * "D" maps to Direct and "S" to Syndication. Other tiers give "none", and null throws
     * NullPointerException from the switch.
     */
    public String getPublilsherType(String tier) {
        String typeStr = "none";
        switch (tier) {
            case "D":
                typeStr = "Direct";
                break;
            case "S":
                typeStr = "Syndication";
                break;
        }
        return typeStr;
    }


}

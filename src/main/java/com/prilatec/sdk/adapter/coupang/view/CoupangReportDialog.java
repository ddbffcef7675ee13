/*
 * Shows a dialog that lets the user tick one or both of two displayed products and then opens a
 * report web page naming the ticked products. The constructor inflates the layout and finds the
 * views, so the images can be set before show(). onCreate, run on the first show, wires the close
 * button, the checkboxes and the report link. The link stays grey and unclickable until at least
 * one box is checked, and the back key is ignored.
 */
package com.prilatec.sdk.adapter.coupang.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.adapter.coupang.R;
import com.prilatec.sdk.adapter.coupang.model.CoupangEntry;

public class CoupangReportDialog extends Dialog {

    private ImageView adImageOne;
    private ImageView adImageTwo;
    private CheckBox checkBoxOne;
    private CheckBox checkBoxTwo;
    private ImageButton closeButton;
    private TextView landingTxt;
    /**
     * Product entries used to build the report parameters; index 0 backs checkbox one and index 1
     * backs checkbox two.
     */
    private CoupangEntry[] coupangEntry;
    /**
     * Must be an Activity, because the report link casts it to one to start the browser.
     */
    private Context mContext;

    public CoupangReportDialog(Context context, CoupangEntry[] entryData) {
        super(context);
        mContext = context;
        // Content is set before setInitUI because findViewById only finds views once the layout is
        // inflated.
        setContentView(R.layout.coupang_dialog_report);
        coupangEntry = entryData;
        setInitUI();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These listeners are attached on the first show rather than in the constructor; the views
        // already exist from the constructor.
        setCloseButton();
        setSelectedImageListener();
        setLandingInfoClickEvent();
    }

    /**
     * Left empty so the back key never closes the dialog; only the close button or the report link
     * dismiss it.
     */
    @Override
    public void onBackPressed() {
        // dialog 종료를 막음.(back 버튼 무효화)
    }

    private void setSelectedImageListener() {
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Both boxes share this listener, so it reads both boxes instead of the isChecked
                // argument and enables the link whenever either is ticked.
                if (checkBoxOne.isChecked() || checkBoxTwo.isChecked()) {
                    landingTxt.setTextColor(Color.parseColor("#0100FF"));
                    landingTxt.setClickable(true);
                } else {
                    landingTxt.setTextColor(Color.parseColor("#efefef"));
                    landingTxt.setClickable(false);
                }
            }
        };

        checkBoxOne.setOnCheckedChangeListener(checkedChangeListener);
        checkBoxTwo.setOnCheckedChangeListener(checkedChangeListener);
    }

    private void setCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void setLandingInfoClickEvent() {
        landingTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK opens the report page in its own task, separate from the calling
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String baseUrl = "https://report-cdn.example/app-report/index.html?";
                String params = makeParamString();
                intent.setData(Uri.parse(baseUrl + params));
                ((Activity) mContext).startActivity(intent);
                // The dialog closes once the browser has been asked to open the page.
                dismiss();
            }
        });
        // setOnClickListener makes the text clickable; it stays disabled until a box is checked.
        landingTxt.setClickable(checkBoxOne.isChecked() || checkBoxTwo.isChecked());
    }

    /**
     * Builds the query from the ticked boxes: both ticked gives "product1=<url0>&product2=<url1>",
     * while only box two gives "product1=<url1>". It returns null when nothing is ticked, a case
     * the disabled link keeps from being reached.
     */
    private String makeParamString() {
        String params = null;
        if (checkBoxOne.isChecked()) {
            params = "product1=" + coupangEntry[0].getProduct_url();
        }

        if (checkBoxTwo.isChecked()) {
            if (params != null) {
                params = params + "&product2=" + coupangEntry[1].getProduct_url();
            } else {
                params = "product1=" + coupangEntry[1].getProduct_url();
            }
        }
        return params;
    }

    private void setInitUI() {
        adImageOne = findViewById(R.id.iv_report_dialog_one);
        adImageTwo = findViewById(R.id.iv_report_dialog_two);
        checkBoxOne = findViewById(R.id.cb_report_dialog_one);
        checkBoxTwo = findViewById(R.id.cb_report_dialog_two);
        closeButton = findViewById(R.id.btn_report_dialog_close);
        landingTxt = findViewById(R.id.tv_report_dialog_move_to_url);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not cancel it, which matches the disabled back key.
        setCanceledOnTouchOutside(false);
        landingTxt.setTextColor(Color.parseColor("#efefef"));
        landingTxt.setClickable(false);
    }

    /**
     * Callable before show() because the views are bound in the constructor; the image is fitted
     * inside the view without cropping.
     */
    public void setAdImageOne(Bitmap bitmap) {
        adImageOne.setImageBitmap(bitmap);
        adImageOne.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setAdImageTwo(Bitmap bitmap) {
        adImageTwo.setImageBitmap(bitmap);
        adImageTwo.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
}

// Stand-in for Google UMP: the screen the consent form shows on (the SDK's own form activity).
package com.google.android.ump;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConsentFormActivity extends Activity {
    static final String EXTRA_KEY = "com.google.android.ump.FORM_KEY";

    private ConsentForm form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        form = ConsentForm.take(getIntent().getStringExtra(EXTRA_KEY));
        if (form == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        // The form's text is fixed here, unlike Google UMP, whose form shows the message set up
        // for the app.
        text.setText("This app and its partners ask for your consent to use your data for personalised ads.");
        root.addView(text);
        root.addView(choice("Consent", true));
        root.addView(choice("Do not consent", false));
        setContentView(root);
    }

    private Button choice(String label, final boolean consent) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                form.info.recordChoice(consent);
                finish();
            }
        });
        return button;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (form != null && form.listener != null) form.listener.onConsentFormDismissed(null);
        form = null;
    }
}

/*
 * Shows the wancms_up_version layout. Its confirm view opens qdurl with an ACTION_VIEW intent
 * started from the given Activity. The dialog is not dismissed on confirm, so it stays on screen
 * after the link is opened.
 */
package com.selroza.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selroza.sdk.util.MResource;

public class UpVersionDialog extends AlertDialog {

    private TextView sure;
    private String qdurl;
    /**
     * Kept as an Activity so the view intent is started from it rather than from the dialog's own
     * context.
     */
    private Activity context;

    public UpVersionDialog(Activity context, String qdurl) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.qdurl = qdurl;
        this.context = context;
    }

    private void initview() {

        sure = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "sure"));

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(qdurl));
                // FLAG_ACTIVITY_NEW_TASK starts the target in a separate task from the caller.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(), "layout", "wancms_up_version"));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        initview();
    }
}

/*
 * Shows a gift's usage note in a dialog with a single close button. settext stores the note, and
 * init writes it into the layout once, when the dialog is first created.
 */
package com.selroza.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selroza.sdk.util.MResource;

public class GiftDIalog extends AlertDialog implements View.OnClickListener {
    private View view;
    private TextView dialog_text;
    private String usageNote;
    private Context context;
    private TextView dialog_sure;

    public GiftDIalog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Writes the note once. If settext was not called before the dialog was created, the text ends
     * in "null", and later settext calls do not update what is shown.
     */
    public void init() {
        dialog_text = (TextView) findViewById(MResource.getIdByName(context, "id", "dialog_text"));
        dialog_sure = (TextView) findViewById(MResource.getIdByName(context, "id", "dialog_sure"));
        dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog_text.setText("使用说明:" + usageNote);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the layout's root layout parameters are not applied before
        // setContentView.
        view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "dialog_gift_get"), null);
        setContentView(view);
        init();
    }

    /**
     * Must be called before the dialog is first shown, because the note is only read in onCreate.
     */
    public void settext(String usageNote) {
        this.usageNote = usageNote;
    }
}

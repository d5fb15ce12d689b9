/*
 * Shows the fixed stop_dialog layout in the customDialog style, with no text set in code and no
 * click handling.
 */
package com.selroza.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.selroza.sdk.util.MResource;

public class StopDialog extends AlertDialog {

    private Context context;
    private View view;

    public StopDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated with the context passed to the constructor and kept in a field
        // after it is set as the content.
        view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "stop_dialog"), null);
        setContentView(view);
    }
}

/*
 * Builds a form with name and number fields as a LinearLayout and submits the entries in the
 * background. create always makes a fresh InputDialog, replacing the static instance and view, and
 * returns that view. On result code 1 it copies isRz and age into SdkConfig, tells message true
 * and removes the newest sub-window. Any other code shows the returned data as a toast.
 */
package aiqu.ui;

import aiqu.config.SdkConfig;
import aiqu.util.ApiClient;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InputDialog implements View.OnClickListener {

    private HamePageMessage message;

    private EditText numberEdit;
    private EditText nameEdit;

    private LayoutInflater inflater;

    private static InputDialog instance;
    /**
     * Static, so each create overwrites it; bindViews and create both work on the view from the
     * most recent create.
     */
    private static LinearLayout view;

    private Context context;

    InputDialog(Context base, HamePageMessage message) {
        this.context = base;
        this.message = message;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_real"), null);

        // this is passed as the title-bar listener, and onClick handles the back and close ids.
        SdkUtils.initTitleBar(context, view, "实名认证", this);

        bindViews();
    }

    /**
     * Both branches end with a new InputDialog; the else branch only clears the old statics first.
     */
    public static LinearLayout create(Context context, HamePageMessage message) {
        if (view == null) {
            instance = new InputDialog(context, message);
        } else {
            instance = null;
            view = null;
            instance = new InputDialog(context, message);
        }

        return view;
    }

    private void bindViews() {
        nameEdit = (EditText) view.findViewById(MResource.getIdByName(context, "id", "name_et"));
        numberEdit = (EditText) view.findViewById(MResource.getIdByName(context, "id", "number_et"));

        view.findViewById(MResource.getIdByName(context, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {

        // The request runs off the main thread, and onPostExecute then handles the ResultCode on
        // the main thread.
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject json = new JSONObject();
                try {
                    // Keys i, r, id and g carry the username, the name text, the number text and
                    // appId as the checkId body.
                    json.put("i", SdkConfig.wancmsUserInfo.username);
                    json.put("r", nameEdit.getText().toString());
                    json.put("id", numberEdit.getText().toString());
                    json.put("g", SdkConfig.appId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(context).checkId(json.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                Toast toast;
                if (resultCode.code == 1) {
                    SdkConfig.wancmsUserInfo.isRz = resultCode.isRz;
                    SdkConfig.wancmsUserInfo.age = resultCode.age;
                    message.sendMessage(true);
                    // Removes only the newest sub-window, so the home panel stays open after a
                    // success.
                    DialogHelper.reset();
                    toast = Toast.makeText(context, "认证成功", Toast.LENGTH_SHORT);
                } else {
                    // For any other code, resultCode.data is shown as text; a null data appears as
                    // "null" through string concatenation.
                    toast = Toast.makeText(context, resultCode.data + "", Toast.LENGTH_SHORT);
                }
                toast.show();
            }

        }.execute();
    }

    /**
     * The two checks are independent: back removes the newest sub-window only, while close removes
     * every sub-window and the home panel.
     */
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(context, "id", "back")) {
            DialogHelper.reset();
        }
        if (v.getId() == MResource.getIdByName(context, "id", "close")) {
            DialogHelper.dismiss();
        }
    }
}

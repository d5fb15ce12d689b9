/*
 * Presents a real-name verification form. Submitting posts the entered name and ID number, with
 * the current username and app id, as a JSON string to ApiClient.checkId on an AsyncTask. Success
 * updates the shared SdkConfig.wancmsUserInfo and is reported through RealNameCallback, while
 * failure only shows a toast. Closing is left to the callback owner, because this class never
 * removes its own view.
 */
package aiqu.account;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import aiqu.config.SdkConfig;
import aiqu.ui.HomePageWindow;
import aiqu.util.ApiClient;

public class RealNameView implements View.OnClickListener{
    private Context context;
    private LayoutInflater inflater;
    public LinearLayout view;

    private EditText nameInput, numberInput;

    /**
     * Optional. When it is null, verification still updates SdkConfig but nobody is told, and the
     * back button does nothing.
     */
    private RealNameCallback callback;

    RealNameView(Context context){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "view_real"), null);
        SdkUtils.initBackTitle(context, view, "实名认证", this);
        initViews();
    }

    public static RealNameView create(Context context){
        return new RealNameView(context);
    }

    private void initViews() {
        nameInput = (EditText) view.findViewById(MResource.getIdByName(context, "id", "name_et"));
        numberInput = (EditText) view.findViewById(MResource.getIdByName(context, "id", "number_et"));
        view.findViewById(MResource.getIdByName(context, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitVerify();
            }
        });
    }

    private void submitVerify() {
        HomePageWindow.getInstance(context).showLoading();
        new AsyncTask<Void, Void, ResultCode>(){

            @Override
            protected ResultCode doInBackground(Void... voids) {
                // If a JSONException is thrown, the fields not yet added are simply missing, and
                // the request is still sent with the rest.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("i", SdkConfig.wancmsUserInfo.username);
                    jsonObject.put("r", nameInput.getText().toString());
                    jsonObject.put("id", numberInput.getText().toString());
                    jsonObject.put("g", SdkConfig.appId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApiClient apiClient = ApiClient.getInstance(context);
                return apiClient.checkId(jsonObject.toString());
            }

            @Override
            protected void onPostExecute(ResultCode integerResult) {
                super.onPostExecute(integerResult);
                HomePageWindow.getInstance(context).hideLoading();
                // A code of 1 means verified, and the age from the response replaces the stored
                // one. onVerified is only ever called with true here, so a failed attempt leaves
                // the form open for another try.
                if (integerResult.code == 1) {
                    //ok
                    SdkConfig.wancmsUserInfo.isRz = true;
                    SdkConfig.wancmsUserInfo.age = integerResult.age;
                    if(callback != null)
                        callback.onVerified(view, true);
                    Toast.makeText(context,"认证成功", Toast.LENGTH_SHORT).show();
                } else {
                    // Concatenating with an empty string turns a null msg into the text null
                    // instead of throwing.
                    Toast.makeText(context, ""+integerResult.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Returns this so the callback can be set in the same expression that reads view, as
     * SettingsView does.
     */
    public RealNameView setCallback(RealNameCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == MResource.getIdByName(context, "id", "back")){
            if(callback != null)
                callback.onBack(this.view);
        }
    }

    /**
     * Both methods receive this screen's root view so the owner can remove it. SettingsView passes
     * it to HomeView.removeOverlay in each.
     */
    public interface RealNameCallback{
        public void onBack(View v);
        public void onVerified(View v, boolean success);
    }
}

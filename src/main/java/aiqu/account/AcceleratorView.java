package aiqu.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.toolbox.AiquToolboxBridge;

import aiqu.config.SdkConfig;
import aiqu.floatwindow.SpeedPanel;
import aiqu.util.PrefUtils;

public class AcceleratorView implements View.OnClickListener {
    public static AcceleratorView instance ;
    private ImageView addButton, reduceButton, startButton, endButton, quickOpenButton, quickCloseButton;
    private Context context;
    private LayoutInflater inflater;
    public RelativeLayout rootView;
    private SeekBar speedBar;
    private TextView speedText;

    /**
     * Lazily created singleton. Only the first caller's context is kept, and later contexts are
     * ignored.
     */
    public static AcceleratorView getInstance(Context context) {
        if(instance == null) instance = new AcceleratorView(context);
        return instance;
    }
    AcceleratorView(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (RelativeLayout) inflater.inflate(MResource.getIdByName(context, "layout", "view_jiasuqi"), null);
        SdkUtils.initBackTitle(context,rootView,"加速器",this);
        initViews();
    }

    private void initViews() {
        startButton = rootView.findViewById(MResource.getIdByName(context, "id", "tv_start"));
        endButton = rootView.findViewById(MResource.getIdByName(context, "id", "tv_end"));
        reduceButton = rootView.findViewById(MResource.getIdByName(context, "id", "iv_reduce"));
        addButton = rootView.findViewById(MResource.getIdByName(context, "id", "iv_add"));
        quickOpenButton = rootView.findViewById(MResource.getIdByName(context, "id", "iv_quick_open"));
        quickCloseButton = rootView.findViewById(MResource.getIdByName(context, "id", "iv_quick_close"));
        speedBar = rootView.findViewById(MResource.getIdByName(context, "id", "sb_speed"));
        speedText = rootView.findViewById(MResource.getIdByName(context, "id", "tv_speed"));

        startButton.setOnClickListener(v -> startAccelerator(v));
        endButton.setOnClickListener(v -> stopAccelerator(v));
        addButton.setOnClickListener(v -> increaseSpeed(v));
        reduceButton.setOnClickListener(v -> decreaseSpeed(v));
        quickOpenButton.setOnClickListener(v -> showFloat(v));
        quickCloseButton.setOnClickListener(v -> hideFloat(v));
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 is labelled "X0.5", while any other value n is labelled "Xn". Label,
                // speed and saved preference change only when the toolbox accepts the value.
                if (i==0){
                    if (AiquToolboxBridge.setSpeed(0)){
                        speedText.setText("X0.5");
                        SdkConfig.gmInfo.speed = 0;
                        PrefUtils.put(context, "GM_speed", 0);
                    }
                }else {
                    if (AiquToolboxBridge.setSpeed(i)){
                        speedText.setText("X"+i);
                        SdkConfig.gmInfo.speed = i;
                        PrefUtils.put(context, "GM_speed", i);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
    private void startAccelerator(View v) {
        // A return of false means failure. Only on success do the flag and buttons flip and the
        // floating speed panel update to match.
        if (!AiquToolboxBridge.startSpeed()){
            Toast.makeText(context, "加速失败", Toast.LENGTH_SHORT).show();
        }else {
            SdkConfig.gmInfo.isSpeed = true;
            startButton.setVisibility(View.GONE);
            endButton.setVisibility(View.VISIBLE);
            SpeedPanel.getInstance(context).updateButtons();
        }
    }
    private void stopAccelerator(View v) {
        if (!AiquToolboxBridge.stopSpeed()){
            Toast.makeText(context, "停止加速失败", Toast.LENGTH_SHORT).show();
        }else {
            SdkConfig.gmInfo.isSpeed = false;
            startButton.setVisibility(View.VISIBLE);
            endButton.setVisibility(View.GONE);
            SpeedPanel.getInstance(context).updateButtons();
        }
    }

    /**
     * Caps at 10, e.g. 10 stays 10. setProgress fires the listener when the value changes, and
     * that listener applies the speed to the toolbox.
     */
    private void increaseSpeed(View v) {
        SdkConfig.gmInfo.speed = SdkConfig.gmInfo.speed+1;
        if (SdkConfig.gmInfo.speed>=10) SdkConfig.gmInfo.speed=10;
        PrefUtils.put(context, "GM_speed", SdkConfig.gmInfo.speed);

        speedBar.setProgress(SdkConfig.gmInfo.speed);
    }
    /**
     * Floors at 0, which the listener shows as "X0.5".
     */
    private void decreaseSpeed(View v) {
        SdkConfig.gmInfo.speed = SdkConfig.gmInfo.speed-1;
        if (SdkConfig.gmInfo.speed<=0) SdkConfig.gmInfo.speed=0;
        PrefUtils.put(context, "GM_speed", SdkConfig.gmInfo.speed);

        speedBar.setProgress(SdkConfig.gmInfo.speed);
    }
    /**
     * The flag is kept both in SdkConfig and in preferences under "GM_isShowFloat". The buttons
     * swap so only the close action shows.
     */
    private void showFloat(View v) {
        SdkConfig.gmInfo.isShowFloat = true;
        PrefUtils.put(context, "GM_isShowFloat", true);
        SpeedPanel.getInstance(context).show2();
        quickCloseButton.setVisibility(View.VISIBLE);
        quickOpenButton.setVisibility(View.GONE);
    }
    private void hideFloat(View v) {
        SdkConfig.gmInfo.isShowFloat = false;
        PrefUtils.put(context, "GM_isShowFloat", false);
        SpeedPanel.getInstance(context).dismiss();
        quickCloseButton.setVisibility(View.GONE);
        quickOpenButton.setVisibility(View.VISIBLE);
    }

    /**
     * The singleton view can be stale when reopened, so state is reloaded from SdkConfig.gmInfo.
     * It returns this so the caller can take rootView in one expression.
     */
    public AcceleratorView refresh(){
        // A changed progress triggers the seek-bar listener, which reapplies the speed.
        speedBar.setProgress(SdkConfig.gmInfo.speed);
        if (SdkConfig.gmInfo.isSpeed){
            startButton.setVisibility(View.GONE);
            endButton.setVisibility(View.VISIBLE);
        }else {
            startButton.setVisibility(View.VISIBLE);
            endButton.setVisibility(View.GONE);
        }
        //限制最大加速
        speedBar.setMax(SdkConfig.gmInfo.maxSpeed);
        if (SdkConfig.gmInfo.isShowFloat){
            quickCloseButton.setVisibility(View.VISIBLE);
            quickOpenButton.setVisibility(View.GONE);
        }else {
            quickCloseButton.setVisibility(View.GONE);
            quickOpenButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Removes itself from the container of the most recently created HomeView.
        if (v.getId()==MResource.getIdByName(context, "id", "back")){
            HomeView.instance.removeOverlay(rootView);
        }
    }
}

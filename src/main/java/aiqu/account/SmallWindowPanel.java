/*
 * Shows a panel with a back title and one button that opens the mini window through
 * AndroidToolbox, passing the context cast to Activity, so the context given to create must be an
 * Activity. Tapping back removes rootView from HomeView.instance's overlays.
 */
package aiqu.account;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.toolbox.AndroidToolbox;

/**
 * Panel with a single button that opens the game in the mini window. The back control pops rootView.
 */
public class SmallWindowPanel implements View.OnClickListener {


    private LayoutInflater inflater;
    private Context context;
    public RelativeLayout rootView;//根视图
    private TextView openButton;

    SmallWindowPanel(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The layout is resolved by name through MResource at runtime, and it is inflated with no
        // parent so the caller decides where rootView is attached.
        rootView = (RelativeLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "view_xiaochuang"), null);
        // Registers this object as the click listener for the back title, which is why onClick
        // below checks for the back id.
        SdkUtils.initBackTitle(this.context, rootView, "小窗模式", this);
        bindOpenButton();

    }

    public static SmallWindowPanel create(Context context) {
        return new SmallWindowPanel(context);
    }

    private void bindOpenButton(){
        openButton=rootView.findViewById(MResource.getIdByName(context,"id","tv_open"));
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast throws ClassCastException when the panel was created with a context
                // that is not an Activity.
                AndroidToolbox.openMiniWindow((Activity) context);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == MResource.getIdByName(context, "id", "back")) {
            HomeView.instance.removeOverlay(rootView);
        }
    }
}

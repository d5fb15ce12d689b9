/*
 * Shows a small popup at the top-end corner with a share image and a button that copies the game's
 * share link to the clipboard. Tapping the window dismisses it. The constructor builds the window
 * and binds its views, and show and hide act only when the window is not already in the wanted
 * state.
 */
package aiqu.floatwindow;

import aiqu.config.SdkConfig;
import aiqu.popup.PopupBuilder;
import aiqu.window.WindowParams;
import aiqu.util.ClipboardHelper;
import aiqu.util.DensityUtil;
import aiqu.util.PageType;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;

public class ShareGamePanel implements View.OnClickListener {
    /**
     * Created lazily without locking, and again when a different Context is passed. The Context
     * is kept and must be an Activity.
     */
    private static ShareGamePanel instance;
    private final Context context;


    private LayoutInflater inflater;
    private int orientation;
    private Configuration configuration;


    private PopupBuilder window;


    private LinearLayout container;
    private ImageView closeButton;

    private ImageView codeImage;
    private TextView copyButton;

    /**
     * initWindow must run first, because bindViews looks up views inside the window's view.
     */
    ShareGamePanel(Context context) {
        this.context = context;
        initWindow();
        bindViews();
    }

    public static ShareGamePanel getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new ShareGamePanel(context);
        }
        return instance;
    }


    private void onCloseClick(PopupBuilder<?> popup, View view) {
        hide();
    }


    private void initWindow() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        configuration = this.context.getResources().getConfiguration();
        orientation = configuration.orientation;
        WindowParams params = new WindowParams();
        // Same bounds and placement as the gift panel: 184 by 40 dp, 100 dp in and 20 dp down from
        // the top-end corner.
        params.setRect(new Rect(0, 0, DensityUtil.dpToPx(context, 184), DensityUtil.dpToPx(context, 40)));
        window = PopupBuilder.create((Activity) context)
                .setLayout(MResource.getIdByName(context, "layout", "window_share_game"))
                .setPageType(PageType.WINDOW_SHARE_GAME.getPath())
                .setAnimStyle(MResource.getIdByName(context, "style", "RightAnimStyle"))
                .setGravity(Gravity.END | Gravity.TOP)
                .setOffsetX(DensityUtil.dpToPx(context, 100))
                .setOffsetY(DensityUtil.dpToPx(context, 20))
                .setParams(params)
                .setOnWindowClick((popup, view) -> onCloseClick(popup, view));
        // The layout's root view must be a LinearLayout for this cast.
        container = (LinearLayout) window.getView();



    }

    private void bindViews() {
        closeButton = (ImageView) container.findViewById(MResource.getIdByName(context, "id", "iv_close"));
        codeImage = (ImageView) container.findViewById(MResource.getIdByName(context, "id", "iv_code"));
        copyButton = (TextView) container.findViewById(MResource.getIdByName(context, "id", "tv_copy"));

        // The image is read only here, so a share image set after construction shows only on a
        // rebuilt panel. An empty value leaves the view as the layout defines it.
        if (!TextUtils.isEmpty(SdkConfig.gameInfo.shareGameImage)) {
            SdkUtils.loadImage(SdkConfig.gameInfo.shareGameImage, codeImage, 0);
        }

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read at click time, so it follows later changes. An empty link
                // copies nothing.
                if (!TextUtils.isEmpty(SdkConfig.gameInfo.shareGameUrl)) {
                    ClipboardHelper.copyText(context, SdkConfig.gameInfo.shareGameUrl);
                }
            }
        });

    }


    public void hide() {
        // Checking isShowing makes repeated hide or show calls do nothing.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }


    }

    public void show() {
        if (window != null && !window.isShowing()) {
            window.show();
        }

    }


    @Override
    public void onClick(View v) {

    }


}

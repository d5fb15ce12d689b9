/*
 * Keeps one draggable floating icon window per host Activity and controls how it looks.
 * getInstance rebuilds the singleton when a different Activity is passed and removes the old
 * window first; init builds the EasyWindow with a spring-back draggable whose callbacks set shared
 * flags. A drag restores the icon to full opacity and sets isMoving. When the spring-back ends at
 * an edge, the side is stored in currentDiection, and 1.5 s later the icon slides partly off that
 * edge and dims to 50% unless a drag or animation is running. Tapping the icon hides it and opens
 * the home menu, whose callback shows it again.
 */
package com.selroza.sdk.floatwindow;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.sideview.WindowHomePage;
import com.selroza.sdk.util.AppUtil;
import aiqu.util.DensityUtil;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;
import aiqu.util.PrefUtils;
import aiqu.util.PageType;
import com.selroza.sdk.util.viewanimator.AnimationListener;
import com.selroza.sdk.util.viewanimator.ViewAnimator;
import com.selroza.sdk.util.window.EasyWindow;
import com.selroza.sdk.util.window.draggable.BaseDraggable;
import com.selroza.sdk.util.window.draggable.SpringBackDraggable;

public class FloatWindowManager {
	
	
	/**
	 * Shared by all callers; getInstance replaces it when the host Activity changes.
	 */
	private static FloatWindowManager INSTANCE = null;
	
	private final Context mContext;
	
	/**
	 * The running dim-out animation, kept so alphaFloat1 can cancel it when a drag starts.
	 */
	private ViewAnimator currentAnimator;
	
    private int  width,height;
    
    /**
     * Distance the icon slides toward the edge when it dims: 25 dp converted by
     * DensityUtil.dip2px.
     */
    private float imageViewWidth2;
    
     
    // 屏幕的方向  
    private int orientation;  
    
    private EasyWindow floatWindow;
    private Configuration mConfiguration;
	
	/**
	 * 	底部关闭窗口的区域高度
	 */
	private int closeAreaHeight = 0;
	
	private Handler handler;
    
    /**
     * The edge the icon last snapped to, "left" or "right"; it picks the slide direction and the
     * window animation style.
     */
    private String currentDiection = "left";
    
    /**
     * True from the start of a drag until the spring-back animation ends; the delayed dimming is
     * skipped while it is set.
     */
    private boolean isMoving = false;
    
    /**
     * Set while a dim-out animation runs and cleared in its onStop, so a second dim-out is not
     * started on top of it.
     */
    private boolean isAnimating = false;
    
    private boolean canClose = false;
    
    /**
     * Holds the "shareprefs_libao" preference as last read in initFloatView.
     */
    private boolean isShowLIbao = true;
    
    
    /**
     * 单例模式 获取对象实例
     * @param context
     * @return
     */
    public static FloatWindowManager getInstance(Context context){
		// A new instance is built when none exists or when an Activity other than the stored one
		// is passed; a non-Activity context reuses an existing instance. The context that builds
		// an instance must be an Activity, because init casts it.
		if (INSTANCE == null || (context instanceof Activity && INSTANCE.mContext != context)) {
            synchronized (FloatWindowManager.class) {
            	// The previous window is recycled before the instance is replaced.
            	if (INSTANCE != null) INSTANCE.removeFloatView();
            	INSTANCE = new FloatWindowManager(context);
            }
        }
		return INSTANCE;
    }
    
    
    
    /**
     * 构造函数
     * @param context
     */
    private FloatWindowManager( Context context) 
    { 
    	mContext = context;
        this.init();
    }
    
    /**
     * 初始化
     */
	private void init() 
	{
		Logger.msg("初始化悬浮窗");
		Log.e("ll", "init st---");
		handler = new Handler();
		width = DensityUtil.getScreenWidth(mContext);
		height = DensityUtil.getScreenHeight(mContext);
		imageViewWidth2 = (float) (DensityUtil.dip2px(mContext, 25));
		closeAreaHeight = DensityUtil.dip2px(mContext, 160);
		//获取方向
		mConfiguration = mContext.getResources().getConfiguration(); //获取设置的配置信息
		// Orientation is read once here and only sets the starting Y offset: 50 dp in landscape,
		// 280 dp otherwise.
		orientation = mConfiguration.orientation ;
		if (floatWindow == null ) {
			SpringBackDraggable draggingDraggable = new SpringBackDraggable();
			draggingDraggable.setDraggingCallback(new BaseDraggable.DraggingCallback()  {
				@Override
				public void onStartDragging( EasyWindow<?> easyWindow) {
					BaseDraggable.DraggingCallback.super.onStartDragging(easyWindow);
					// A new drag cancels any dim-out and shows the icon fully opaque in its normal
					// position before isMoving is set.
					alphaFloat1();
					isMoving = true;
				}
				@Override
				public void onExecuteDragging(EasyWindow<?> easyWindow) 
				{
					BaseDraggable.DraggingCallback.super.onExecuteDragging(easyWindow);
				}
				
				@Override
				public void onStopDragging(EasyWindow<?> easyWindow) {
					BaseDraggable.DraggingCallback.super.onStopDragging(easyWindow);
				}
				
				
			});
			draggingDraggable.setSpringBackAnimCallback(new SpringBackDraggable.SpringBackAnimCallback() {

				@Override
				public void onSpringBackAnimationStart(EasyWindow<?> easyWindow, Animator animator) {
				}

				@Override
				public void onSpringBackAnimationEnd(EasyWindow<?> easyWindow, Animator animator) {
					// Snap finished: isMoving is cleared, the animation style is matched to the
					// side, and the delayed dimming is scheduled.
					isMoving = false;
					setFloatAnimate();
					alphaFloat();
				}

				@Override
				public void onSpringBackDirection(String direction) {
					
					// Only these two values change the side; any other value keeps the previous
					// one.
					if (direction.equals("left")) {
						currentDiection = "left";
					}
					if (direction.equals("right")) {
						currentDiection = "right";
					}
				}
			});
	        // The window is tagged, anchored top-start, and wired so that a click on iv_float runs
	        // change2Menu.
	        this.floatWindow = EasyWindow.with((Activity) mContext)  
	        .setTag(PageType.WINDOW_WANCMS_VIEW_FLOAT.getPath())  
	        .setContentView(MResource.getIdByName(mContext, "layout", "window_float"))  
	        .setAnimStyle(MResource.getIdByName(mContext, "style","LeftAnimStyle"))
            .setGravity(Gravity.START| Gravity.TOP)
            .setYOffset(orientation == Configuration.ORIENTATION_LANDSCAPE ? DensityUtil.dip2px(mContext, 50):DensityUtil.dip2px(mContext, 280))
            .setDraggable(draggingDraggable)
            .setOnClickListener(MResource.getIdByName(mContext, "id", "iv_float"), new EasyWindow.OnClickListener<View>() {
                @Override
                public void onClick(EasyWindow<?> easyWindow, View view) {
                	change2Menu();
                }
            });
		}
		initFloatView();
		Log.e("ll", "init end---");
	}
	
	/**
	 * 更改全局悬浮窗资源 切换礼包与显示状态
	 */
	private void initFloatView() {
		if (floatWindow != null) {
			ImageView imageView = (ImageView) floatWindow.getContentView().findViewById(MResource.getIdByName(mContext, "id", "iv_float"));
			// An empty icon address falls back to the bundled drawable; otherwise the image is
			// loaded from gameInfo.sdkXfcIcon.
			if (TextUtils.isEmpty(WancmsSDKAppService.gameInfo.sdkXfcIcon))
				imageView.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_fload"));
			else AppUtil.loadImage(WancmsSDKAppService.gameInfo.sdkXfcIcon, imageView, 1);
			TextView tv_float_libao = (TextView) floatWindow.getContentView().findViewById(MResource.getIdByName(mContext, "id", "tv_float_libao"));
			isShowLIbao = PrefUtils.getBoolean(mContext, "shareprefs_libao", true);
			// The badge shows only while the preference is still true (it defaults to true) and
			// the game has a coupon or a gift; the coupon label wins when both exist.
			if (isShowLIbao && (WancmsSDKAppService.gameInfo.haveCoupon || WancmsSDKAppService.gameInfo.haveGift )) {
				tv_float_libao.setVisibility(View.VISIBLE);
				tv_float_libao.setText(WancmsSDKAppService.gameInfo.haveCoupon ? "领券" : "礼包");
			} else {
				tv_float_libao.setVisibility(View.GONE);
			} 
		}
	}



	/**
	 * 切换到菜单页面并隐藏悬浮窗
	 */
	private void change2Menu() {
		// Opening the menu clears the badge preference, but initFloatView reads it only when the
		// window is built, so the badge disappears at the next build.
		PrefUtils.put(mContext, "shareprefs_libao", false);
		// The menu's sendMessage callback shows the icon again whatever value isFull has.
		WindowHomePage.getInstance(mContext, new HamePageMessage() {
			
			@Override
			public void sendMessage(boolean isFull) {
				showFloatView();
			}
		});
		hideFloatView();
	}
	

	
	/**
	 * 加载描点窗透明状态
	 */
	private void alphaFloat() {
		// Both branches check the flags and the side again when the 1500 ms delay ends, so a drag
		// or a side change in the meantime stops the dimming.
		if (currentDiection.equals("left")) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isMoving && !isAnimating && currentDiection.equals("left")) {
						// The dim-out is skipped when the view is already at half alpha; 0.5 is
						// exact in float, so the check matches the animation's end value.
						if (floatWindow != null && floatWindow.getContentView().getAlpha() != 0.5) {
							isAnimating = true;
							// Slides the icon left by imageViewWidth2 and fades it from 1 to 0.5
							// over 300 ms.
							currentAnimator = ViewAnimator.animate(floatWindow.getContentView()).translationX(0, -imageViewWidth2).alpha(1, 0.50F).duration(300).onStop(new AnimationListener.Stop() {
								
								@Override
								public void onStop() {
									isAnimating = false;
								}
							}).start();
						}
					}
						
				}
			}, 1500);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isMoving && !isAnimating && currentDiection.equals("right")) {
						if (floatWindow != null && floatWindow.getContentView().getAlpha() != 0.5) {
							isAnimating = true;
							// Same as the left case, but the positive translation moves the icon
							// toward the right edge.
							currentAnimator = ViewAnimator.animate(floatWindow.getContentView()).translationX(0, imageViewWidth2).alpha(1, 0.50F).duration(300).onStop(new AnimationListener.Stop() {
								
								@Override
								public void onStop() {
									isAnimating = false;
								}
							}).start();
						}
					}
						
				}
			}, 1500);
		} 
	}
	
	/**
	 * 恢复悬浮窗不透明状态，取消动画
	 */
	private void alphaFloat1() {
		// The animator is cancelled only when a dim-out is flagged as running; the reset below
		// runs either way and needs floatWindow to be non-null.
		if (isAnimating) {
			if (currentAnimator != null) {
				currentAnimator.cancel();
			}
		} 
		floatWindow.getContentView().setAlpha(1);
		floatWindow.getContentView().setTranslationX(0);
		
	}
	
	/**
	 * 设置悬浮窗动画
	 */
	private void setFloatAnimate() {
		if (currentDiection.equals("left")) {
			// Chooses the left or right animation style resource according to the stored side.
			floatWindow.setAnimStyle(MResource.getIdByName(mContext, "style","LeftAnimStyle"));
		} else {
			floatWindow.setAnimStyle(MResource.getIdByName(mContext, "style", "RightAnimStyle"));
		}
	}

	
	/** 
     * 隐藏悬浮图标
     */  
    public void hideFloatView() 
    {  
        if (this.floatWindow != null) 
        {  
            // cancel keeps the window object for a later show, while removeFloatView recycles it
            // and sets it to null.
            this.floatWindow.cancel();  
        }
    }
    
    
    /** 
     * 销毁悬浮图标
     */  
    public void removeFloatView() 
    {  
        if (this.floatWindow != null) 
        {
        	this.floatWindow.recycle(); 
        	floatWindow = null;
        }
    }
    
    /** 
     * 显示悬浮图标
     */  
    public  void showFloatView() 
    {  
    	
    	// A window removed by removeFloatView is rebuilt through init before it is shown.
    	if (this.floatWindow == null) {
    		init();
    	}
        
    	// Shows the icon only if it is not already visible and the global hide flag is off, then
    	// resets it to opaque and schedules the dimming.
    	if (!this.floatWindow.isShowing() && !WancmsSDKAppService.isHidFloat)
        {  	
        	this.floatWindow.show();
        	alphaFloat1();
        	alphaFloat();
        }
    }

	

}

/*
 * Finds the view in an activity's content area that renders the game, and records its place in the
 * hierarchy along with its layout and transform values. The search runs depth-first from the
 * content root and takes the first visible view whose type is a recognised render view. It skips
 * this package's own views and any excluded class names. capture may fall back to the first valid
 * direct child of the content root, while captureRenderTarget never does. The result is a
 * CapturedView snapshot of the view's parent, index, layout params, size and transform at capture
 * time.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;
import java.util.Locale;

final class GameViewCapture {

    private GameViewCapture() {
    }

    static CapturedView capture(Activity activity, List<String> excludeClassNames) {
        return captureInternal(activity, excludeClassNames, true);
    }

    static CapturedView captureRenderTarget(Activity activity, List<String> excludeClassNames) {
        return captureInternal(activity, excludeClassNames, false);
    }

    /**
     * Returns null in four cases: there is no window, the content root is not a ViewGroup, nothing
     * qualifies, or the chosen view's parent is not a ViewGroup.
     */
    private static CapturedView captureInternal(Activity activity, List<String> excludeClassNames, boolean allowFallback) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            return null;
        }

        ViewGroup contentGroup = (ViewGroup) content;
        View target = findPreferredView(contentGroup, excludeClassNames);
        // The fallback runs only when no render view was found. With allowFallback false, the
        // caller gets null rather than an arbitrary child.
        if (target == null && allowFallback && contentGroup.getChildCount() > 0) {
            target = firstValidContentChild(contentGroup, excludeClassNames);
        }
        if (target == null || target.getParent() == null || !(target.getParent() instanceof ViewGroup)) {
            return null;
        }

        ViewGroup parent = (ViewGroup) target.getParent();
        // Index and layout params record the view's exact slot in its parent.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        CapturedView captured = new CapturedView(target, parent, index, params, targetType(target));
        AiquSpeedDebug.d("GameViewCapture.capture activity=" + activity.getClass().getName()
                + " package=" + activity.getPackageName()
                + " view=" + captured.className
                + " type=" + captured.type
                + " allowFallback=" + allowFallback
                + " parent=" + parent.getClass().getName()
                + " index=" + index
                + " size=" + target.getWidth() + "x" + target.getHeight()
                + " measured=" + target.getMeasuredWidth() + "x" + target.getMeasuredHeight());
        return captured;
    }

    private static View firstValidContentChild(ViewGroup root, List<String> excludeClassNames) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (isValidTarget(child, excludeClassNames)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Pre-order search. An invisible or excluded view hides its whole subtree, and a matching view
     * is returned without looking at its children. Siblings are tried in child order. Example:
     * content, then FrameLayout, then [hidden SurfaceView, TextureView] returns the TextureView.
     */
    private static View findPreferredView(View view, List<String> excludeClassNames) {
        if (!isValidTarget(view, excludeClassNames)) {
            return null;
        }
        if (isPreferredRenderView(view)) {
            return view;
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = findPreferredView(group.getChildAt(i), excludeClassNames);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean isPreferredRenderView(View view) {
        return targetType(view) != TargetType.FALLBACK;
    }

    /**
     * Checks run in order and the first match wins. A GLSurfaceView, which is a SurfaceView
     * subclass, is COCOS_GL rather than SURFACE, and a Laya-named SurfaceView becomes LAYA_SURFACE
     * before the generic SURFACE case. Names are checked on the runtime class only, except in the
     * Flutter check, which walks superclasses.
     */
    private static TargetType targetType(View view) {
        String name = view.getClass().getName();
        if (isFlutterRenderView(view)) {
            return TargetType.FLUTTER;
        }
        if (view instanceof GLSurfaceView || name.endsWith(".Cocos2dxGLSurfaceView")) {
            return TargetType.COCOS_GL;
        }
        if (view instanceof SurfaceView && isLayaRenderViewName(name)) {
            return TargetType.LAYA_SURFACE;
        }
        if (view instanceof SurfaceView) {
            return TargetType.SURFACE;
        }
        if (view instanceof TextureView) {
            return TargetType.TEXTURE;
        }
        if (view instanceof WebView || "com.tencent.smtt.sdk.WebView".equals(view.getClass().getName())) {
            return TargetType.WEB_VIEW;
        }
        if (name.endsWith(".UnityPlayer")) {
            return TargetType.UNITY;
        }
        return TargetType.FALLBACK;
    }

    private static boolean isFlutterRenderView(View view) {
        Class<?> clazz = view == null ? null : view.getClass();
        while (clazz != null) {
            String name = clazz.getName();
            if ("io.flutter.embedding.android.FlutterView".equals(name)
                || "io.flutter.view.FlutterView".equals(name)
                || "io.flutter.embedding.android.FlutterSurfaceView".equals(name)
                || "io.flutter.embedding.android.FlutterTextureView".equals(name)
                || "io.flutter.embedding.android.FlutterImageView".equals(name)) {
                return true;
            }
            clazz = clazz.getSuperclass();
        }
        return false;
    }

    /**
     * Matches the class name without regard to case, lowered with Locale.US so the result does not
     * depend on the device locale.
     */
    private static boolean isLayaRenderViewName(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.US);
        return lower.startsWith("layaair.")
                || lower.contains(".laya")
                || lower.contains("layabox")
                || lower.contains("conch");
    }

    /**
     * Only VISIBLE views qualify; INVISIBLE and GONE are rejected. Exclusions compare each trimmed
     * entry to the exact runtime class name, and null or blank entries are ignored.
     */
    private static boolean isValidTarget(View view, List<String> excludeClassNames) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        String name = view.getClass().getName();
        if (name.startsWith("com.selroza.toolbox.")) {
            return false;
        }
        if (excludeClassNames != null) {
            for (String excluded : excludeClassNames) {
                if (excluded != null && !excluded.trim().isEmpty() && name.equals(excluded.trim())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Snapshot taken at capture time. The size and transform fields are not refreshed if the view
     * changes later.
     */
    static final class CapturedView {
        final View view;
        final ViewGroup parent;
        final int index;
        final ViewGroup.LayoutParams layoutParams;
        final TargetType type;
        final String className;
        final int capturedWidth;
        final int capturedHeight;
        final float originalScaleX;
        final float originalScaleY;
        final float originalTranslationX;
        final float originalTranslationY;
        final float originalPivotX;
        final float originalPivotY;

        CapturedView(View view, ViewGroup parent, int index, ViewGroup.LayoutParams layoutParams, TargetType type) {
            this.view = view;
            this.parent = parent;
            this.index = index;
            this.layoutParams = layoutParams;
            this.type = type;
            this.className = view.getClass().getName();
            // getWidth and getHeight read 0 if the view has not been laid out yet.
            this.capturedWidth = view.getWidth();
            this.capturedHeight = view.getHeight();
            this.originalScaleX = view.getScaleX();
            this.originalScaleY = view.getScaleY();
            this.originalTranslationX = view.getTranslationX();
            this.originalTranslationY = view.getTranslationY();
            this.originalPivotX = view.getPivotX();
            this.originalPivotY = view.getPivotY();
        }
    }

    enum TargetType {
        GL_SURFACE,
        COCOS_GL,
        FLUTTER,
        LAYA_SURFACE,
        SURFACE,
        TEXTURE,
        WEB_VIEW,
        UNITY,
        FALLBACK
    }
}

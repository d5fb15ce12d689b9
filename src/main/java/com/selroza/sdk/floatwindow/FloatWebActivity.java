/*
 * Shows a web page in a full-screen WebView, taking the address and header text from the launching
 * Intent's "url" and "title" extras. onCreate wires the page: the chrome client stores the page's
 * file-chooser callback in uploadMessage or uploadMessageAboveL and opens an image picker, and
 * onActivityResult later hands the picked URIs back through that stored callback and clears it.
 * The web client keeps http and https pages inside the WebView and turns some other schemes into
 * dial, clipboard or app-launch actions. The back key and the back label step through web history
 * before closing the screen.
 */
package com.selroza.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.CloseWindowJavaScriptInterface;
import com.selroza.sdk.util.MResource;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@SuppressLint("JavascriptInterface")
public class FloatWebActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "FloatWebActivity";
	private String url;
	private String title;
	
	private WebView wv;
	
	private TextView tv_back;
	private TextView tv_charge_title;
	
	/**
	 * Callback from the openFileChooser overloads; holds at most one pending pick and is set to
	 * null once answered.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Callback from onShowFileChooser; when set, onActivityResult answers it instead of
	 * uploadMessage.
	 */
	private ValueCallback<Uri[]> uploadMessageAboveL;
	/**
	 * Request code that ties the picker result in onActivityResult to the chooser started by
	 * openImageChooserActivity.
	 */
	private final static int FILE_CHOOSER_RESULT_CODE = 10000;
	
	/**
	 * Returns true when the package manager finds the hard-coded package; NameNotFoundException is
	 * the only case that yields false.
	 */
	public boolean isQQClientAvailable(Context context) {   
        final PackageManager packageManager = context.getPackageManager();  
        try {  
            packageManager.getPackageInfo("com.tencent.mobileqq", 0);    
            return true;  
        } catch (PackageManager.NameNotFoundException e) {
            return false;  
        }  
    } 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == FILE_CHOOSER_RESULT_CODE) {
			// Results that arrive with no pending callback are ignored, for example a repeat
			// delivery after the callback was already answered.
			if (null == uploadMessage && null == uploadMessageAboveL)
				return;
			// A cancelled pick or a missing Intent yields null, which the single-URI callback
			// receives as "nothing chosen".
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();  
			// The array callback gets its own path so that several URIs from a multi-select can be
			// passed back.
			if (uploadMessageAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, intent);
				return;
			}
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(result);
				// Set to null so a later stray result hits the early return above instead of
				// calling an answered callback.
				uploadMessage = null;
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {  
			return;
		}
		// Stays null on cancel or when no data comes back; a null array tells the WebView the
		// chooser closed without a file.
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();  
				ClipData clipData = intent.getClipData();
				// Multi-select pickers return their items in ClipData, giving one URI per item.
				if (clipData != null) {  
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);  
						results[i] = item.getUri();
					}
				}
				// A single data URI replaces the clip list, so when both are present only that one
				// URI is delivered.
				if (dataString != null)
					results = new Uri[]{Uri.parse(dataString)};
			}
		}
		uploadMessageAboveL.onReceiveValue(results);
		uploadMessageAboveL = null;
	}
	
	private void openImageChooserActivity() {
		// Asks for any openable image; the chooser wrapper lets the user pick the app, and the
		// result returns under FILE_CHOOSER_RESULT_CODE.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are resolved at run time by type and name through MResource.
		setContentView(MResource.getIdByName(this.getApplication(), "layout", "wancms_sdk_float_web"));
		Intent i = getIntent();
		url = i.getStringExtra("url");
		title = i.getStringExtra("title");
		
		wv = (WebView) findViewById(MResource.getIdByName(this.getApplication(), "id", "wv_content"));
		
		tv_back = (TextView) findViewById(MResource.getIdByName(this.getApplication(), "id", "tv_back"));
		tv_charge_title = (TextView) findViewById(MResource.getIdByName(this.getApplication(), "id", "tv_charge_title"));
		tv_charge_title.setText(title);
		tv_back.setOnClickListener(this);
		
		WebSettings webSettings = wv.getSettings();
		webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		webSettings.setJavaScriptEnabled(true);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				uploadMessageAboveL = filePathCallback;
				openImageChooserActivity();
				return true;
			}
			
			// These three openFileChooser overloads carry no @Override; each one stores the
			// single-URI callback and opens the same image picker.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				uploadMessage = uploadMsg;
				openImageChooserActivity();
			}
			
			@SuppressWarnings("rawtypes")
			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				uploadMessage = uploadMsg;
				openImageChooserActivity();
			}
			
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				uploadMessage = uploadMsg;
				openImageChooserActivity();
			}
		});
		
		wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	view.loadUrl(url);
                return true;
            }
        });
		
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		wv.getSettings().setAppCacheEnabled(false);
		wv.getSettings().setDomStorageEnabled(true);
		// The ctx field is pointed at this activity before the object is exposed to page scripts
		// under the name ttw_w.
		CloseWindowJavaScriptInterface ttw_w = new CloseWindowJavaScriptInterface();
		ttw_w.ctx = FloatWebActivity.this;
		wv.addJavascriptInterface(ttw_w, "ttw_w");
		
        wv.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Returning false lets the WebView load http and https itself; every other scheme
        		// ends at the final return true, so unmatched schemes are consumed without
        		// loading.
        		if (url.startsWith("http:")) {
        			return false;
        		} else if (url.startsWith("https:")) {
        			return false;
        		} 
        		else if (url.startsWith("weixin://")) {
        			// Hands the link to whichever app handles the scheme, then steps the WebView
        			// back from the navigation that triggered it.
        			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        			wv.goBack();
        			return true;
        		} 
        		else if (url.startsWith("tel:")) {
        			try {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));  
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
        		} 
        		else if (url.startsWith("wancopy://?")) {
					url = toUrlDecoder(url);
					ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData mClipData = ClipData.newPlainText("simple text", url.substring(11, url.length()));
					Toast.makeText(FloatWebActivity.this, url.substring(11, url.length()) + "", Toast.LENGTH_SHORT).show();
					cm.setPrimaryClip(mClipData);
        		}else if(url.startsWith("mqq:")){
					if(isQQClientAvailable(FloatWebActivity.this)){
						final String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + url.substring(6, url.length());
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}else{
						Toast.makeText(FloatWebActivity.this,"未安装手机qq",Toast.LENGTH_SHORT).show();
					}
				}
		        return true;
        	}
        	
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
        	}
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        	}
        });
		// The extra's address is loaded only after both clients and the script interface are
		// registered.
		wv.loadUrl(this.url);
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first walks web history; only on the first page does the default key handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 按下的如果是BACK
            if (wv.canGoBack()) {
            	wv.goBack();
            	return true;
            }else{
            	return super.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Reads the string's bytes in the platform default charset back as UTF-8, then percent-decodes
     * it. A malformed escape such as "%zz" raises IllegalArgumentException, and the undecoded
     * string is returned instead.
     */
    public static String toUrlDecoder(String str) {
		String decodedStr = "";
		try {
			decodedStr = new String(str.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			return decodedStr;
		}
		try {
			return URLDecoder.decode(decodedStr, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
		}
		return decodedStr;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		FloatWebActivity.this.finish();
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FloatWebActivity.this.finish();
	}

	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back label behaves like the back key: it goes back in web history if it can, and
		// otherwise closes the activity.
		if (id == tv_back.getId()) {
			if (!wv.canGoBack()) {
				FloatWebActivity.this.finish();
			} else {
				wv.goBack();
			}
		}
	}
	
}

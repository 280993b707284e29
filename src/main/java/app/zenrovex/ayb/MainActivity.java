/*
 * Hosts the app's Cordova web view and routes the Back key into the page. onCreate loads the
 * launch URL and then stores the view in a static field, which the static evaljs method uses to
 * run script from outside the activity.
 */
package app.zenrovex.ayb;

import android.os.Bundle;
import android.view.KeyEvent;

import com.zenlenix.erp5.ZenlenixCordovaActivity;

import org.apache.cordova.CordovaWebView;

public class MainActivity extends ZenlenixCordovaActivity {

	 @Override
	 protected void onStart() {
		 super.onStart();
	 }
	
	 /**
	  * Both the down and the up events of Back are consumed by returning true, so the parent never
	  * handles them; onBackPressed runs only on key up, so one press makes one call.
	  */
	 public boolean dispatchKeyEvent(KeyEvent event) {  
		    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  
		        if (event.getAction() == KeyEvent.ACTION_UP) {
		        	onBackPressed();
		        } 
		        return true;  
		    }  
		    return super.dispatchKeyEvent(event);  
		}  
	 

	    @Override  
	    public void onBackPressed() {
		  // The page's windowHistoryBack function decides what Back does, so the activity is not
		  // closed here.
		  appView.loadUrl("javascript:windowHistoryBack();");
	    } 
	    
	    public static CordovaWebView static_appView;
	    
	    /**
	     * 回调JS代码
	     * @param jsCode 要执行的JS代码
	     */
	    public static void evaljs(String jsCode) {
	    	// This works only after onCreate has assigned static_appView, and the null callback
	    	// discards whatever the script returns.
	    	static_appView.getEngine().evaluateJavascript(jsCode,null);
	    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
        static_appView = appView;
    }
}

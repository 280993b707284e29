/*
 * Short-lived activity that turns a deep-link URI into a WeChat share request and then always
 * finishes. onCreate reads the method query parameter: text sends a plain text message, and
 * webpage copies every query parameter into a map, builds a thumbnail through getThumbnail,
 * getBitmap and getFileInputStream, and sends a web page message. Both branches send through
 * Wechat.getWxAPI, tag the request with a millisecond timestamp, and pick the chat scene when to
 * is other and the timeline otherwise. The event-handler callbacks only log responses or close on
 * incoming requests.
 */
package com.zenlenix.erp5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import xu.li.cordova.wechat.Util;
import xu.li.cordova.wechat.Wechat;

public class ZenlenixWXshsare extends Activity implements IWXAPIEventHandler {
    /**
     * When a thumb value starts with this prefix, getFileInputStream replaces it with the external
     * storage root path.
     */
    public static final String EXTERNAL_STORAGE_IMAGE_PREFIX = "external://";
    public static final String KEY_ARG_MESSAGE_MEDIA = "media";
    public static final String KEY_ARG_MESSAGE_MEDIA_WEBPAGEURL = "webpageUrl";
    /**
     * Longest edge in pixels that getThumbnail allows before getBitmap scales the image down.
     */
    public static final int    MAX_THUMBNAIL_SIZE = 320;
    public static final String KEY_ARG_MESSAGE_THUMB = "thumb";
    /**
     * The sends in onCreate obtain their API object from Wechat.getWxAPI rather than from this
     * field.
     */
    IWXAPI wxAPI;
    public IWXAPI getWxAPI() {
        return wxAPI;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 网络访问只记录日志，不中断（缩略图可能需要下载）
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
        // The thread policy above only logs disk and network use on the main thread, where the
        // thumbnail download in getFileInputStream runs; this VM policy ends the process when a
        // closable or SQLite object leaks.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());

        Intent intent = getIntent();
        Uri uri = intent.getData();
        System.out.println("***zenlenix***  uri-------------------"+(uri != null ? uri.getQuery() : null));
        // The empty default keeps the switch from receiving null when the URI or the parameter is
        // absent; it then matches no case and goes straight to finish.
        String method = "";
        if(uri!=null && uri.getQueryParameter("method")!=null){
            method = uri.getQueryParameter("method");
        }
        System.out.println("***zenlenix***  method-------------------"+method);
        WXMediaMessage msg  = new WXMediaMessage();
        boolean res = false;
        switch(method){
            // 纯文本
            case "text":{
                WXTextObject textObj = new WXTextObject();
                // method is non-empty only when uri was non-null, so uri is safe to use here; a
                // missing text parameter leaves the text null.
                textObj.text = uri.getQueryParameter("text");
                msg.description = textObj.text;
                msg.mediaObject = textObj;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // Only the exact value other selects the chat session; any other value, or none,
                // posts to the timeline.
                if("other".equals(uri.getQueryParameter("to"))){
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                System.out.println("***zenlenix***  ZenlenixWXshsare 8 text-------------------"+msg.toString());
                IWXAPI api = Wechat.getWxAPI(this.getApplicationContext());
                // The send result is only logged, and the activity finishes whatever it returns.
                res = api.sendReq(req);
                System.out.println("***zenlenix***  ZenlenixWXshsare 9 text-------------------"+res);
                break;
            }

            // 分享网页
            case "webpage":{
                msg.title = uri.getQueryParameter("title");
                msg.description = uri.getQueryParameter("description");
                HashMap<String,String> arg = new HashMap<String, String>();
                // getQueryParameter returns the first decoded value, so a repeated name such as
                // two title parameters keeps only the first one in the map.
                for(String para:uri.getQueryParameterNames()){
                    arg.put(para, uri.getQueryParameter(para));
                }
                System.out.println("***zenlenix***  webpage 4 -------------------"+arg);
                Bitmap thumb = getThumbnail(arg, KEY_ARG_MESSAGE_THUMB);
                if(null != thumb){
                    msg.setThumbImage(thumb);
                    // The bitmap is recycled right after it is handed to the message, so it must
                    // not be used past this line.
                    thumb.recycle();
                }

                // 设置网页分享信息
                msg.mediaObject = new WXWebpageObject(arg.get(KEY_ARG_MESSAGE_MEDIA_WEBPAGEURL));

                // 设置发送微信分享请求
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // The scene is read from the copied map, with the same other-or-timeline rule as
                // the text branch.
                if("other".equals(arg.get("to"))){
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                System.out.println("***zenlenix***  webpage 8 -------------------"+msg.toString());
                // Only this branch catches exceptions from sending; on failure, res stays false.
                try {
                    res = Wechat.getWxAPI(this.getApplicationContext()).sendReq(req);
                }catch(Exception e){
                    System.out.println("***zenlenix***  webpage 81 分享失败");
                    e.printStackTrace();
                }
                System.out.println("***zenlenix***  webpage 9 -------------------"+res);
                break;
            }
        }
        // finish is reached on every path, including unknown methods, so this activity never stays
        // on screen.
        this.finish();
    }
    /**
     * Get thumbnail image from data, with max size of MAX_THUMBNAIL_SIZE.
     */
    protected Bitmap getThumbnail(HashMap<String, String> data, String key) {
        // All thumbnails share the single MAX_THUMBNAIL_SIZE limit.
        return getBitmap(data, key, MAX_THUMBNAIL_SIZE);
    }

    /**
     * Get bitmap from data
     */
    protected Bitmap getBitmap(HashMap<String, String> data, String key, int maxSize) {
        Bitmap thumb = null;
        try {
            // Without a thumb entry, the message is sent with no thumbnail.
            if (!data.containsKey(key)) {
                // no thumbnail
                return null;
            }

            InputStream is = getFileInputStream(data.get(key));
            if (null == is) {
                // inputstream is not found, return null
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding fills options.outWidth and outHeight, and the size check below reads them.
            thumb = BitmapFactory.decodeStream(is, null, options);
            if (maxSize > 0 && (options.outWidth > maxSize || options.outHeight > maxSize)) {
                System.err.println(String.format("Bitmap was decoded, dimension: %d x %d, max allowed size: %d.",
                        options.outWidth, options.outHeight, maxSize));
                int originalWidth = options.outWidth;
                int originalHeight = options.outHeight;
                int width = maxSize;
                int height = maxSize;
                // The longer side becomes maxSize and the other keeps the ratio with integer
                // division: 1280x720 with 320 gives width 320 and height 720*320/1280 = 180, while
                // 640x640 takes the else branch and gives 320x320.
                if (originalWidth > originalHeight) {
                    height = originalHeight * maxSize / originalWidth;
                }
                else {
                    width = originalWidth * maxSize / originalHeight;
                }

                // Filtering smooths the downscale; the full-size bitmap is recycled, so only the
                // scaled copy is returned.
                Bitmap newThumb = Bitmap.createScaledBitmap(thumb, width, height, true);
                thumb.recycle();
                thumb = newThumb;
            }
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure yields null, which the caller treats as no thumbnail.
            thumb = null;
        }

        return thumb;
    }

    /**
     * @param file            相对路径，HTTP路径，或者external://
     */
    protected InputStream getFileInputStream(String file) {
        InputStream is = null;

        try {
            // The checks run in a fixed order: web URLs, then data URIs, then the external prefix,
            // then absolute paths; anything left is treated as an asset name.
            if (URLUtil.isHttpUrl(file) || URLUtil.isHttpsUrl(file)) {
                System.out.println("***zenlenix*** url:"+file);
                // Image under internet
                System.out.println("***zenlenix***  this.getApplicationContext():"+this.getApplicationContext());
                // The download goes through the plugin's cache helper; a null result ends the
                // lookup with null.
                File tempFile = Util.downloadAndCacheFile(this.getApplicationContext(), file);
                if (null == tempFile) {
                    System.err.println(String.format("File could not be downloaded " + "from %s.", file));
                    // file not found, return null
                    return null;
                }
                file = tempFile.getAbsolutePath();
                is = new FileInputStream(tempFile);
                System.err.println(String.format("File was downloaded and cached to %s.", file));
            }
            else if(file.startsWith("data:image")){
                // cut off the unrequired information
                final String pureBase64Encoded = file.substring(file.indexOf(",")  + 1);
                byte[] imageAsBytes = Base64.decode(pureBase64Encoded.getBytes(), Base64.DEFAULT);
                is = new ByteArrayInputStream(imageAsBytes);
                System.err.println("Image is in base64 format.");
            }
            else if (file.startsWith(EXTERNAL_STORAGE_IMAGE_PREFIX)) {
                // Image under external storage
                file = Environment.getExternalStorageDirectory().getAbsolutePath() + file.substring(EXTERNAL_STORAGE_IMAGE_PREFIX.length());
                is = new FileInputStream(file);
                System.err.println(String.format("File is located on external storage "
                        + "at %s.", file));
            } else if (file.startsWith("/")) {
                // Absolute path
                is = new FileInputStream(file);
                System.err.println(String.format("File is located at %s.", file));
            } else {
                // Image under resources
                is = this.getApplicationContext().getAssets().open(file);
                // Relative names are opened from the app's bundled assets.
                System.err.println(String.format("File is located in assets "
                        + "folder at %s.", file));
            }

        } catch (FileNotFoundException e) {
            // A missing file or a read error is only printed, and the method returns null, which
            // getBitmap turns into no thumbnail.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return is;
    }
    @Override
    public void onResp(BaseResp resp) {
        // Responses are only logged; nothing is reported back to the page from here.
        Log.d("Cordova.Plugin.Wechat", resp.toString());
    }
    @Override
    public void onReq(BaseReq req) {
        // Any incoming request simply closes this activity.
        this.finish();
    }
    protected void startMainActivity() {
        // The intent names only the package and adds FLAG_ACTIVITY_NEW_TASK, which is needed
        // because it is started from the application context rather than from an activity.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(getApplicationContext().getPackageName());
        getApplicationContext().startActivity(intent);

    }
    protected void auth(BaseResp resp) {

        // The response must be a SendAuth.Resp, since any other type fails this cast with a
        // ClassCastException.
        final SendAuth.Resp authResp = (SendAuth.Resp) resp;
        Log.d("Cordova.Plugin.Wechat", authResp.toString());

        final JSONObject json = new JSONObject();

        // If a put throws, the error is logged and json keeps only the fields added before it.
        try {
            json.put("code", authResp.code);
            json.put("state", authResp.state);
            json.put("country", authResp.country);
            json.put("lang", authResp.lang);
        } catch(JSONException e) {
            Log.e("Cordova.Plugin.Wechat", e.getMessage());
        }

        // The collected fields are passed to the callback context returned by
        // Wechat.getCurrentCallbackContext.
        Wechat.getCurrentCallbackContext().success(json);

    }
}

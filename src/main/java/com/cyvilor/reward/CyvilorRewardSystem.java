/*
 * Shows a full-screen web page overlay on the host activity and sends two HTTP requests whose JSON
 * replies are reduced to a yes or no. onCreated must run first: it keeps the activity in static
 * fields and builds the overlay views once, hidden. ShowRewardView loads the page with query
 * parameters, then waits for the page to navigate to a result URL; that hides the overlay and
 * fires the stored callback, and the close button or back key also hide it. RequestEventEnable and
 * RequestCouponIssued each run on a new thread and call back from that thread.
 */
package com.cyvilor.reward;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CyvilorRewardSystem
{
	public static interface BooleanStringCallback {
		public void onResult(boolean success, String value);
	}

  private static final String TAG = CyvilorRewardSystem.class.getSimpleName();
  /**
   * Starts in test mode, so every request goes to the test addresses until SetRealMode is called.
   */
  static boolean bTest = true;
  static boolean bLog = true;
  private static String RewardViewTestURL = "http://coupon.reward-service.example/link-test/coupon.aspx";
  private static String RewardViewURL = "http://coupon.reward-service.example/link/coupon.aspx";
  private static String EventEnableTestURL = "http://coupon.reward-service.example/link-test/event_rel.aspx";
  private static String EventEnableURL = "http://coupon.reward-service.example/link/event_rel.aspx";
  private static String RequestCouponTestURL = "http://coupon.reward-service.example/link-test/coupon_con.aspx";
  private static String RequestCouponURL = "http://coupon.reward-service.example/link/coupon_con.aspx";
  
  /**
   * The context, activity and views are shared by all callers; onCreated replaces them, and each
   * makeUI call creates a fresh view tree.
   */
  private static Context mContext = null;

  private static WebView selectWebview = null;
  private static ImageButton closeButton = null;
  private static ImageView titleBar = null;
  private static LinearLayout fullView = null;
  private static FrameLayout titleArea = null;

  private static Activity mActivity = null;
  
  /**
   * Only one callback is held. A later ShowRewardView call replaces it, even when the overlay is
   * already showing and no page is reloaded.
   */
  private static BooleanStringCallback mRewardCallback = null;
  
  public static void SetTestMode()
  {
	  bTest = true;
  }
  
  public static void SetRealMode() {
	  bTest = false;
  }
  public static void SetEnableLog() {
		bLog = true;
	}
	public static void SetDisableLog() {
		bLog = false;
	}
	
	/**
	 * ctx must be an Activity. Calling this again adds a second overlay to the activity's content.
	 */
	public static void onCreated(Context ctx) {
		mContext = ctx;
		mActivity = (Activity)ctx;
		makeUI();
	}
	
  public static boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return onBackKeyDown();
    }
    return false;
  }

  /**
   * isShown is true only while fullView and all its ancestors are visible and attached to a
   * window.
   */
  public static boolean onBackKeyDown()
  {
    boolean result = false;
    if (fullView.isShown()) {
      HideRewardView();
      result = true;
    }
    else {
      result = false;
    }
    return result;
  }

  /**
   * Builds a grey vertical layout whose one-pixel padding frames the content. Inside it sit a
   * title strip, holding a title image on the left and a close button on the right, and below it
   * the web view. The whole tree starts hidden.
   */
  private static void makeUI() {
    fullView = new LinearLayout(mContext);
    fullView.setBackgroundColor(Color.rgb(182, 182, 182));
    fullView.setOrientation(LinearLayout.VERTICAL);
    fullView.setPadding(1, 1, 1, 1);
    LinearLayout.LayoutParams fullViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    // addContentView layers the overlay above the activity's existing content instead of replacing
    // it.
    mActivity.addContentView(fullView, fullViewParams);

    titleArea = new FrameLayout(mContext);
    titleArea.setBackgroundDrawable(getDrawableResource("reward/title_bg.png"));
    LinearLayout.LayoutParams titleAreaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    fullView.addView(titleArea, titleAreaParams);

    titleBar = new ImageView(mContext);
    titleBar.setImageBitmap(getBitmapResource("reward/tit.png"));
    titleBar.setScaleType(ImageView.ScaleType.FIT_CENTER);
    FrameLayout.LayoutParams titleBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    titleBarParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    titleBarParams.leftMargin = 10;
    titleArea.addView(titleBar, titleBarParams);

    closeButton = new ImageButton(mContext);
    closeButton.setImageBitmap(getBitmapResource("reward/x.png"));
    closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if (CyvilorRewardSystem.bLog) {
          Log.i(CyvilorRewardSystem.TAG, "closeButton clicked");
        }
        // Closing by hand reports (false, null), the same result as a page that returns no coupon.
        HideRewardView();
        if(mRewardCallback != null)
        	mRewardCallback.onResult(false, null);
      }
    });
    FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    closeButtonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    titleArea.addView(closeButton, closeButtonParams);

    
    selectWebview = new WebView(mContext);
    
   WebSettings ws  = selectWebview.getSettings();
    ws.setCacheMode(WebSettings.LOAD_DEFAULT);
    ws.setJavaScriptCanOpenWindowsAutomatically(true);
    ws.setJavaScriptEnabled(true);
    
    selectWebview.setWebViewClient(new WebViewClient()
    {
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        if (CyvilorRewardSystem.bLog) {
          Log.i(CyvilorRewardSystem.TAG, "URL : " + url);
        }
        // The reward page reports its outcome by navigating to a "result..." URL
        if (url.startsWith("result")) {
          Uri uri = Uri.parse(url);
          String couponId = uri.getQueryParameter("coupon");
          if (CyvilorRewardSystem.bLog) {
            Log.i(CyvilorRewardSystem.TAG, "couponId=" + couponId);
          }
          HideRewardView();

          if(mRewardCallback != null) {
	          if(couponId != null) {
	        	  mRewardCallback.onResult(true,couponId);
	          } else {
	        	  mRewardCallback.onResult(false,null);
	          }
          }
          return true;
        }
        // Any URL not starting with "result" loads normally in the web view.
        return false;
      }
    });
    selectWebview.setWebChromeClient(new WebChromeClient()
    {
    });
    // Reuses the match-parent params, so the web view fills the space left below the title strip.
    fullView.addView(selectWebview, fullViewParams);
    // This listener fires only while fullView holds key focus; otherwise back presses arrive
    // through onKeyDown from the activity.
    fullView.setOnKeyListener(new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
		      return CyvilorRewardSystem.onKeyDown(keyCode, event);
		}
	});

    
    // A new view reports VISIBLE, so this call posts the hide and the overlay starts out
    // invisible.
    HideRewardView();
  }

  /**
   * Returns null only for a null name. A missing image still produces a drawable, wrapping a null
   * bitmap.
   */
  private static Drawable getDrawableResource(String resourceURI)
  {
    if (resourceURI != null) {
      return new BitmapDrawable(null, getBitmapResource(resourceURI));
    }
    return null;
  }
  
  private static Bitmap getBitmapResource(String resourceURI) {
    if (resourceURI != null) {
      return loadImage(resourceURI);
    }
    return null;
  }

  /**
   * Reads the image as a class-loader resource under /assets/, not through the Android asset
   * manager. If the resource is missing, the stream is null, decodeStream returns null, and the
   * failure is logged.
   */
  private static Bitmap loadImage(String fileName)
  {
    String finalName = "/assets/" + fileName;
    InputStream in = mContext.getClass().getResourceAsStream(finalName);
    Bitmap bitmap = BitmapFactory.decodeStream(in);
    if (in != null) {
      try {
        // A failure to close is ignored, because the bitmap has already been decoded.
        in.close();
      } catch (IOException e) {
      }
    }
    if ((bitmap == null) && (bLog)) {
      Log.i(TAG, "loadImage failed fileName: " + finalName);
    }
    return bitmap;
  }

  /**
   * Query values come from the Bundle in a fixed order and are URL-encoded, so "g 1" is sent as
   * "g%201". A missing key encodes to null and is sent as the text "null".
   */
  public static void ShowRewardView(final Bundle arg, final BooleanStringCallback cb)
  {
    if (bLog) {
      Log.i(TAG, "ShowRewardView called");
    }
    mRewardCallback = cb;
    // The visibility check runs on the calling thread, before the UI work is posted.
    if (!fullView.isShown()) {
      // View changes and page loads must happen on the activity's UI thread.
      mActivity.runOnUiThread(new Runnable()
      {
        public void run() {
          if (CyvilorRewardSystem.bLog) {
            Log.d(CyvilorRewardSystem.TAG, "Show Start");
          }
          if (CyvilorRewardSystem.selectWebview != null) {
            CyvilorRewardSystem.selectWebview.setVisibility(View.VISIBLE);
          }
          if (CyvilorRewardSystem.closeButton != null)
            CyvilorRewardSystem.closeButton.setVisibility(View.VISIBLE);
          if (CyvilorRewardSystem.titleBar != null) {
            CyvilorRewardSystem.titleBar.setVisibility(View.VISIBLE);
          }
          if (CyvilorRewardSystem.fullView != null) {
            CyvilorRewardSystem.fullView.setVisibility(View.VISIBLE);
          }
          if (CyvilorRewardSystem.titleArea != null) {
            CyvilorRewardSystem.titleArea.setVisibility(View.VISIBLE);
          }
          String gameid = arg.getString("gameid");
          String user = arg.getString("user");
          String type = arg.getString("type");
          String plat = arg.getString("plat");
          String country = arg.getString("country");

          String destURL = (bTest ? RewardViewTestURL : RewardViewURL) + "?gameid=" + Uri.encode(gameid) + "&user=" + Uri.encode(user) + "&type=" + Uri.encode(type) + "&plat=" + Uri.encode(plat) + "&country=" + Uri.encode(country);
          
          if (bLog) {
            Log.d(CyvilorRewardSystem.TAG, "Show URL : " + destURL);
          }
          // Clearing the cache, disk files included, makes each showing fetch the page fresh.
          CyvilorRewardSystem.selectWebview.clearCache(true);
          selectWebview.loadUrl(destURL);
          
          
          CyvilorRewardSystem.fullView.requestLayout();
          // postInvalidate may be called from any thread and asks for a redraw of the whole
          // window.
          CyvilorRewardSystem.fullView.getRootView().postInvalidate();
          if (CyvilorRewardSystem.bLog) {
            Log.d(CyvilorRewardSystem.TAG, "Show End");
          }
        }
      });
    } else if (bLog){
      Log.i(TAG, "ShowRewardView already called");
    }

  }

  /**
   * Checks only fullView's own visibility flag, not its ancestors'. The hide is posted to the UI
   * thread, so it takes effect after this method returns.
   */
  private static void HideRewardView() {
    if (bLog) {
      Log.i(TAG, "HideRewardView called");
    }
    if (fullView.getVisibility() == View.VISIBLE) {
      mActivity.runOnUiThread(new Runnable()
      {
        public void run() {
          if (CyvilorRewardSystem.selectWebview != null)
            CyvilorRewardSystem.selectWebview.setVisibility(View.INVISIBLE);
          if (CyvilorRewardSystem.closeButton != null)
            CyvilorRewardSystem.closeButton.setVisibility(View.INVISIBLE);
          if (CyvilorRewardSystem.titleBar != null)
            CyvilorRewardSystem.titleBar.setVisibility(View.INVISIBLE);
          if (CyvilorRewardSystem.fullView != null)
            CyvilorRewardSystem.fullView.setVisibility(View.INVISIBLE);
          if (CyvilorRewardSystem.titleArea != null)
            CyvilorRewardSystem.titleArea.setVisibility(View.INVISIBLE);
        }
      });
    } else if (bLog){
    	Log.i(TAG, "HideRewardView already called.");
    }
  }

  /**
   * Sends every Bundle key as a query parameter in the Bundle's iteration order, each followed by
   * "&". For example, eventid e1 ends the URL with "eventid=e1&".
   */
  public static void RequestEventEnable(final Bundle arg,final BooleanStringCallback cb) {
	Thread work = new Thread(new Runnable() {

		@Override
		public void run() {
			final String url = (bTest ? EventEnableTestURL : EventEnableURL);
			String destURL = url + "?";
			BasicHttpParams aparams = new BasicHttpParams();
			
			Set<String> keys = arg.keySet();
			
			for(String key:keys) {
				String value = arg.getString(key);
				aparams.setParameter(key, value);
				if(bLog)
					Log.v(TAG,key + "="+value);
				destURL += key+ "="+Uri.encode(value)+"&";
			}
			
			if(bLog)
				Log.v(TAG,aparams.toString());
			
			
					HttpGet get = new HttpGet(destURL);
					
					HttpClient client = null;
					try {
						client = new DefaultHttpClient();
						HttpResponse responseGET = client.execute(get);  
						HttpEntity resEntity = responseGET.getEntity();
						if (resEntity != null) {
							String response = EntityUtils.toString(resEntity);
							if(bLog)
								Log.v(TAG,response);
							// The JSON reply must carry a string named return. Success requires
							// "Y" in any case, and the callback receives the reply's own text,
							// such as "y". If return is missing, JSONException leads to the false
							// result.
							String returnValue = new JSONObject(response).getString("return");
							
							if(returnValue.equalsIgnoreCase("Y")) {
								cb.onResult(true, returnValue);
								// The finally block still shuts the client down, and the false
								// callback below is skipped.
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();	
					} finally {
						// Shutting down the connection manager releases this client's connections;
						// a new client is created for every request.
						if (client != null)
							client.getConnectionManager().shutdown();
					}
					// Reached on a null entity, any answer other than Y, or any exception,
					// including one thrown by the success callback. In that last case the callback
					// runs a second time with false.
					cb.onResult(false,null);
		}		
	});
	
	work.start();
  }
  
  /**
   * Uses the same URL, parsing and callback rules as RequestEventEnable, but against the coupon
   * addresses, and it logs the full request URL.
   */
  public static void RequestCouponIssued(final Bundle arg, final BooleanStringCallback cb) {
	  
	  Thread work = new Thread(new Runnable() {

		@Override
		public void run() {
			final String url = (bTest ? RequestCouponTestURL : RequestCouponURL );
					
			String destURL= url;
			BasicHttpParams aparams = new BasicHttpParams();
			
			Set<String> keys = arg.keySet();
			destURL += "?";
			for(String key:keys) {
				String value = arg.getString(key);
				aparams.setParameter(key, value);
				if(bLog)
					Log.v(TAG,key + "="+value);
				
				destURL += key+ "="+Uri.encode(value)+"&";
			}
			
			HttpGet get = new HttpGet(destURL);
			if(bLog)
				Log.v(TAG,destURL);
							
					HttpClient client = null;
					try {
						client = new DefaultHttpClient();
						HttpResponse responseGET = client.execute(get);  
						HttpEntity resEntity = responseGET.getEntity();
						if (resEntity != null) {
							String response = EntityUtils.toString(resEntity);
							if(bLog)
								Log.v(TAG,response);
							String returnValue = new JSONObject(response).getString("return");
							
							if(returnValue.equalsIgnoreCase("Y")) {
								cb.onResult(true, returnValue);
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();	
					} finally {
						if (client != null)
							client.getConnectionManager().shutdown();
					}
					// Reached for an empty reply, any answer other than Y, or any exception caught
					// above.
					cb.onResult(false,null);
		}		
	  });
		
		work.start();
  }
}

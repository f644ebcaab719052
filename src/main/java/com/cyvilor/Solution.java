/*
 * Static entry points that a host activity calls to drive the reward feature. onCreate must run
 * before anything else: it passes the activity to CyvilorRewardSystem, which builds its overlay
 * views on it. onKeyDown lets the back key close that overlay. The nested Reward class packs plain
 * string arguments into a Bundle under fixed key names and hands it, with a callback, to the
 * reward system. An exception thrown synchronously by those calls is printed and swallowed, so the
 * callback may then never fire.
 */
package com.cyvilor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.cyvilor.reward.CyvilorRewardSystem;

import java.lang.reflect.Method;

public class Solution
{
  private static final String TAG = Solution.class.getSimpleName();
  private static final String VER = "1.0.0";
  /**
   * Logs the version once, when the class is first loaded.
   */
  static
  {
    Log.i(TAG, "Solution version : " + VER);
  }
 
  /**
   * Must run before any Reward method or onKeyDown, because those dereference views that the
   * reward system creates here on the given activity.
   */
  public static void onCreate(Activity activity, Bundle savedInstanceState)
  {
    CyvilorRewardSystem.onCreated(activity);
  }
	
  /**
   * Finds a public method by class name through reflection. If the class or method is missing, it
   * prints the stack trace and returns null.
   */
  private static Method onCreateHelper(String name, String method, Class<?>... parmeters) {
	try {
		Class<?> c = Class.forName(name);
		return c.getMethod(method, parmeters);
	} catch (ClassNotFoundException e) {
		e.printStackTrace();
	} catch (NoSuchMethodException e) {
		e.printStackTrace();
	}
	
	return null;
  }
  
  public static void onRestart(Bundle savedInstanceState){
  }
  public static void onResume(){
  }
  public static void onPause(){
  }
  public static void onStop(){
  }
  public static void onDestrory(){
  }
  /**
   * Returns true only when the back key hid a visible reward overlay, so the activity can then
   * skip its default back handling.
   */
  public static boolean onKeyDown(int keyCode, KeyEvent event){
	  return CyvilorRewardSystem.onKeyDown(keyCode, event);
  }
  public static void onActivityResult(int requestCode, int resultCode, Intent data){
  }
	
  public static class Reward
  {
	/**
	 * These callbacks receive (success, value) through onResult; the subinterfaces add no members
	 * of their own.
	 */
	public static interface ShowListCallback extends CyvilorRewardSystem.BooleanStringCallback {

	}
	public static interface EventEnableCallback extends CyvilorRewardSystem.BooleanStringCallback {
			
	}	
	  
	public static interface RequestCouponCallback extends CyvilorRewardSystem.BooleanStringCallback {
			
	}
		
	public static void EnableLog() {
		CyvilorRewardSystem.SetEnableLog();
	}
	  
	public static void DisableLog() {
		CyvilorRewardSystem.SetDisableLog();
	}
	  
	/**
	 * The flag is read when each request builds its URL, so it affects only later calls; test mode
	 * is also the starting state until RealMode is called.
	 */
	public static void TestMode() {
		CyvilorRewardSystem.SetTestMode();
	}
	  
	public static void RealMode() {
		CyvilorRewardSystem.SetRealMode();
	}
	  
	/**
	 * These keys must match the ones ShowRewardView reads back. The callback gets (true, coupon
	 * id) when the page reports a coupon, and (false, null) when it reports none or the close
	 * button is pressed.
	 */
	public static void ShowList(String gameid, String user, String type, String plat, String country, ShowListCallback cb) {
		Bundle arg = new Bundle(); 
		arg.putString("gameid", gameid);
		arg.putString("user", user);
		arg.putString("type", type);
		arg.putString("plat", plat);
		arg.putString("country", country);
		
		try
		{
			CyvilorRewardSystem.ShowRewardView(arg, cb);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	  
	/**
	 * Every key in this Bundle, eventid included, becomes a query parameter. The callback runs on
	 * a background thread, not the UI thread.
	 */
	public static void EventEnable(String gameid, String user, String type, String plat, String country, String eventid, EventEnableCallback cb) {
		Bundle arg = new Bundle();
		arg.putString("gameid", gameid);
		arg.putString("user", user);
		arg.putString("type", type);
		arg.putString("plat", plat);
		arg.putString("country", country);
		arg.putString("eventid", eventid);
	
		try {
			CyvilorRewardSystem.RequestEventEnable(arg, cb);	
		}
		catch (Exception e) {e.printStackTrace();}
	}
		
	/**
	 * The extra value travels under the key ext, so the server sees it as the ext query parameter.
	 */
	public static void RequestCoupon(String gameid, String user, String type, String plat, String country, String eventid, String extra, RequestCouponCallback cb) {
		Bundle arg = new Bundle();
		arg.putString("gameid", gameid);
		arg.putString("user", user);
		arg.putString("type", type);
		arg.putString("plat", plat);
		arg.putString("country", country);
		arg.putString("eventid", eventid);
		arg.putString("ext", extra);
	
		try {
			CyvilorRewardSystem.RequestCouponIssued(arg, cb);	
		} catch (Exception e) {e.printStackTrace();}	
	}
  }
  
  public class Property {
  	public class Common {
    	private Common instance = null;
    	private String gameid = null; 
    	private Common() {
    		instance = this;
    	}
    	
    	public String getGameid() {
    		return gameid;
    	}
    }
  }
  
  public class IAPCheck{}
  public class Push{}
  public class Login{}
  public class Traacking{}
  public class Advertise{}
  public class Notification{}
}

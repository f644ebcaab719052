/*
 * Adapts the ICallback lifecycle interface to Solution's static hooks. Create, resume, pause,
 * stop, destroy and activity results are forwarded; the other events are ignored.
 */
package com.cyvilor.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvilor.Solution;

public class SolutionAttach implements ICallback
{
  /**
   * The context must be an Activity, or the cast throws ClassCastException.
   */
  public void onCreate(Context context, Bundle savedInstanceState)
  {
    Solution.onCreate((Activity) context, savedInstanceState);
  }
  
  public void onRestart(Context context){}
  public void onStart(Context context){}
  public void onResume(Context context){Solution.onResume();}
  public void onPause(Context context){Solution.onPause();}
  public void onStop(Context context){Solution.onStop();}
  public void onDestroy(Context context){Solution.onDestrory();}
  public void onNative2Java(Context context, int type, String msg){}
  public void onActivityResult(int requestCode, int resultCode, Intent data){Solution.onActivityResult(requestCode, resultCode, data);}
  public void onSaveInstanceState(Bundle outState){}
}

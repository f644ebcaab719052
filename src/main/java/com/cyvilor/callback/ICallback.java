/*
 * Declares the hooks a host Activity forwards to a plug-in: each lifecycle step with the Activity
 * as context, plus activity results, saved state and onNative2Java messages.
 */
package com.cyvilor.callback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface ICallback
{
  public void onCreate(Context context, Bundle savedInstanceState);
  public void onRestart(Context context);
  public void onStart(Context context);
  public void onResume(Context context);
  public void onPause(Context context);
  public void onStop(Context context);
  public void onDestroy(Context context);
  public void onNative2Java(Context context, int type, String msg);
  public void onActivityResult(int requestCode, int resultCode, Intent data);
  public void onSaveInstanceState(Bundle outState);
}

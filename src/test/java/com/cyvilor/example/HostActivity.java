/*
 * Example host Activity that forwards each lifecycle step, saved state and activity result to a
 * SolutionAttach through ICallback, always calling its own super method first. It also lets
 * Solution handle keys before the Activity does.
 */
package com.cyvilor.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cyvilor.Solution;
import com.cyvilor.callback.ICallback;
import com.cyvilor.callback.SolutionAttach;

/** Example host: a game's Activity that loads the plug-in through ICallback. */
public class HostActivity extends Activity
{
  private final ICallback plugin = new SolutionAttach();

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    plugin.onCreate(this, savedInstanceState);
  }

  protected void onRestart(){super.onRestart(); plugin.onRestart(this);}
  protected void onStart(){super.onStart(); plugin.onStart(this);}
  protected void onResume(){super.onResume(); plugin.onResume(this);}
  protected void onPause(){super.onPause(); plugin.onPause(this);}
  protected void onStop(){super.onStop(); plugin.onStop(this);}
  protected void onDestroy(){super.onDestroy(); plugin.onDestroy(this);}
  protected void onSaveInstanceState(Bundle outState){super.onSaveInstanceState(outState); plugin.onSaveInstanceState(outState);}
  protected void onActivityResult(int requestCode, int resultCode, Intent data){super.onActivityResult(requestCode, resultCode, data); plugin.onActivityResult(requestCode, resultCode, data);}

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Short-circuits: when Solution.onKeyDown consumes the key, as it does for back while the
    // reward view is open, super never runs, so the Activity does not also act on it.
    return Solution.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
  }
}

/*
 * Builds the example host Activity under Robolectric, which attaches the plug-in, then finds the
 * plug-in's WebView and close button in the window's view tree. It checks showing and closing,
 * page results, the back key and the log switch. Each ShowList callback overwrites result as
 * "boolean:string", so "none" means no callback has come yet.
 */
package com.cyvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.cyvilor.example.HostActivity;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the example host, which attaches the plug-in, and drives the reward view as a game does. */
@RunWith(RobolectricTestRunner.class)
public class RewardViewTest
{
  /**
   * The query every coupon page load carries, with the user "u 1" percent-encoded as u%201.
   */
  private static final String QUERY = "?gameid=g1&user=u%201&type=t&plat=aos&country=KR";

  private HostActivity host;
  private String result;

  @Before
  public void attach()
  {
    Solution.Reward.EnableLog();
    Solution.Reward.TestMode();
    // Log and test mode are set before the host is built, and setup runs it through create, start
    // and resume, so the plug-in's views exist once get returns.
    host = Robolectric.buildActivity(HostActivity.class).setup().get();
    result = "none";
  }

  /**
   * Depth-first search that returns the first view of the given type, the starting view included,
   * or null when there is none.
   */
  private <T extends View> T find(View view, Class<T> type)
  {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    // The instanceof test in the loop condition ends the loop at once for leaf views.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private WebView page()
  {
    return find(host.getWindow().getDecorView(), WebView.class);
  }

  private ImageButton closeButton()
  {
    return find(host.getWindow().getDecorView(), ImageButton.class);
  }

  private void showList()
  {
    Solution.Reward.ShowList("g1", "u 1", "t", "aos", "KR", (b, s) -> result = b + ":" + s);
  }

  @Test
  public void attachBuildsHiddenViewWithItsImages()
  {
    WebView page = page();
    ImageButton close = closeButton();
    assertFalse(page.isShown());
    assertEquals(64, ((BitmapDrawable) close.getDrawable()).getBitmap().getWidth());
    assertEquals(480, ((BitmapDrawable) ((View) close.getParent()).getBackground()).getBitmap().getWidth());
  }

  @Test
  public void showListLoadsCouponPageUnderTheChosenMode()
  {
    showList();
    assertTrue(page().isShown());
    assertEquals("http://coupon.reward-service.example/link-test/coupon.aspx" + QUERY, shadowOf(page()).getLastLoadedUrl());

    // Closing first returns the view to hidden; the next URL check then shows that RealMode takes
    // effect on the following ShowList.
    closeButton().performClick();
    Solution.Reward.RealMode();
    showList();
    assertEquals("http://coupon.reward-service.example/link/coupon.aspx" + QUERY, shadowOf(page()).getLastLoadedUrl());
  }

  @Test
  public void pageResultHidesViewAndReportsTheCoupon()
  {
    showList();
    WebViewClient client = shadowOf(page()).getWebViewClient();
    // An ordinary http link is not intercepted: the WebView loads it, the view stays open and no
    // result is reported.
    assertFalse(client.shouldOverrideUrlLoading(page(), "http://coupon.reward-service.example/link-test/coupon.aspx?page=2"));
    assertTrue(page().isShown());
    assertEquals("none", result);

    assertTrue(client.shouldOverrideUrlLoading(page(), "result://reward?coupon=CP7"));
    assertFalse(page().isShown());
    assertEquals("true:CP7", result);

    showList();
    assertTrue(client.shouldOverrideUrlLoading(page(), "result://reward"));
    assertFalse(page().isShown());
    assertEquals("false:null", result);
  }

  @Test
  public void closeButtonHidesViewWithNoCoupon()
  {
    showList();
    closeButton().performClick();
    assertFalse(page().isShown());
    assertEquals("false:null", result);
  }

  @Test
  public void backKeyClosesAnOpenViewOnly()
  {
    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    showList();
    // Keys other than back are not consumed by the plug-in.
    assertFalse(Solution.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    assertTrue(host.dispatchKeyEvent(back));
    assertFalse(page().isShown());
    // With the view already hidden, back is no longer consumed, which leaves it to the Activity's
    // default handling.
    assertFalse(Solution.onKeyDown(KeyEvent.KEYCODE_BACK, back));
  }

  @Test
  public void logSwitchSilencesAndRestoresTheLogLines()
  {
    ShadowLog.clear();
    Solution.Reward.DisableLog();
    showList();
    assertTrue(ShadowLog.getLogsForTag("CyvilorRewardSystem").isEmpty());

    Solution.Reward.EnableLog();
    closeButton().performClick();
    assertFalse(ShadowLog.getLogsForTag("CyvilorRewardSystem").isEmpty());
  }

  @Test
  public void eventCheckWithNoServerGivesNothing() throws Exception
  {
    LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
    Solution.Reward.EventEnable("g1", "u1", "t", "aos", "KR", "open", (b, s) -> answers.add(b + ":" + s));
    // No server is started in this class, so the check must still answer, with false:null, within
    // ten seconds.
    assertEquals("false:null", answers.poll(10, TimeUnit.SECONDS));
  }
}

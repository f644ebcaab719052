package com.cyvilor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event check and the coupon request against stubs/RewardServer.java, with event g1:open open. */
@RunWith(RobolectricTestRunner.class)
public class RewardServerTest
{
  private static Process server;
  private String result;

  @BeforeClass
  public static void startServer() throws Exception
  {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    server = new ProcessBuilder(java, "stubs/RewardServer.java", "g1:open")
        .redirectErrorStream(true).redirectOutput(new File("target/reward-server.log")).start();
    for (int i = 0; ; i++) {
      try (Socket s = new Socket("127.0.0.1", 80)) {
        return;
      } catch (Exception e) {
        if (i == 300 || !server.isAlive()) {
          throw e;
        }
        Thread.sleep(100);
      }
    }
  }

  @AfterClass
  public static void stopServer() throws Exception
  {
    server.destroy();
    server.waitFor();
  }

  @Before
  public void testMode()
  {
    Solution.Reward.TestMode();
  }

  @Test
  public void eventCheckAnswersYesForAnOpenEventOnly()
  {
    Solution.Reward.EventEnable("g1", "u1", "t", "aos", "KR", "open", (b, s) -> result = b + ":" + s);
    assertEquals("true:Y", result);
    Solution.Reward.EventEnable("g1", "u1", "t", "aos", "KR", "closed", (b, s) -> result = b + ":" + s);
    assertEquals("false:null", result);
  }

  @Test
  public void couponRequestIssuesOneCouponPerUserAndEvent()
  {
    Solution.Reward.RequestCoupon("g1", "u 2", "t", "aos", "KR", "open", "x", (b, s) -> result = b + ":" + s);
    assertEquals("true:Y", result);
    Solution.Reward.RequestCoupon("g1", "u 2", "t", "aos", "KR", "open", "x", (b, s) -> result = b + ":" + s);
    assertEquals("false:null", result);
  }
}

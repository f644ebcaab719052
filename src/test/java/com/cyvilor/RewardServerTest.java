/*
 * Runs the stub reward server as a separate JVM process for the whole class, with g1:open as its
 * only open event, and calls the plug-in's event check and coupon request against it. Each call
 * reports through answer, which queues the outcome as "boolean:string" and records its thread;
 * result waits up to ten seconds for it.
 */
package com.cyvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
  /**
   * Shared by every test in the class, so a coupon issued in one test stays issued for the next.
   */
  private static Process server;
  private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
  private Thread answeredOn;

  @BeforeClass
  public static void startServer() throws Exception
  {
    // The java launcher of the JVM running the tests, which can run the single-file source program
    // directly.
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    server = new ProcessBuilder(java, "stubs/RewardServer.java", "g1:open")
        .redirectErrorStream(true).redirectOutput(new File("target/reward-server.log")).start();
    // Tries to connect every 100 ms and rethrows the connect failure after 300 retries (about 30
    // seconds), or at once if the server process has already exited.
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

  private void answer(boolean b, String s)
  {
    answeredOn = Thread.currentThread();
    answers.add(b + ":" + s);
  }

  /** The requests answer on their own thread, so a game's UI thread never waits on the network. */
  private String result() throws InterruptedException
  {
    String result = answers.poll(10, TimeUnit.SECONDS);
    // If no answer came, answeredOn is still null, so this passes and the null result then fails
    // the caller's assertEquals.
    assertNotSame(Thread.currentThread(), answeredOn);
    return result;
  }

  @Test
  public void eventCheckAnswersYesForAnOpenEventOnly() throws Exception
  {
    Solution.Reward.EventEnable("g1", "u1", "t", "aos", "KR", "open", this::answer);
    assertEquals("true:Y", result());
    Solution.Reward.EventEnable("g1", "u1", "t", "aos", "KR", "closed", this::answer);
    assertEquals("false:null", result());
  }

  @Test
  public void couponRequestIssuesOneCouponPerUserAndEvent() throws Exception
  {
    // The second identical request is refused because the server already holds a coupon for g1, "u
    // 2" and open.
    Solution.Reward.RequestCoupon("g1", "u 2", "t", "aos", "KR", "open", "x", this::answer);
    assertEquals("true:Y", result());
    Solution.Reward.RequestCoupon("g1", "u 2", "t", "aos", "KR", "open", "x", this::answer);
    assertEquals("false:null", result());
  }
}

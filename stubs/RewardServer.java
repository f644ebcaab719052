// Stand-in for the reward server, which can't be had here: a small JDK-only HTTP server that keeps
// its open events and issued coupons in memory and answers the plug-in's three pages.
// Start it as: java stubs/RewardServer.java GAME:EVENT ...  (the arguments name the open events)
// It listens on 127.0.0.1 port 80; stubs/hosts points the plug-in's host name at it.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RewardServer
{
  private static final Set<String> openEvents = new HashSet<>();
  // each issued coupon: gameid, user, eventid, coupon id
  private static final List<String[]> coupons = new ArrayList<>();

  public static void main(String[] args) throws IOException
  {
    openEvents.addAll(Arrays.asList(args));
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
    for (String mode : new String[] {"/link-test/", "/link/"}) {
      server.createContext(mode + "event_rel.aspx", ex -> answer(ex, "application/json", json(isOpen(query(ex)))));
      server.createContext(mode + "coupon_con.aspx", ex -> answer(ex, "application/json", json(issue(query(ex)))));
      server.createContext(mode + "coupon.aspx", ex -> answer(ex, "text/html", couponPage(query(ex))));
    }
    server.start();
    System.out.println("RewardServer on 127.0.0.1:80, open events " + openEvents);
  }

  private static boolean isOpen(Map<String, String> q)
  {
    return openEvents.contains(q.get("gameid") + ":" + q.get("eventid"));
  }

  private static boolean issue(Map<String, String> q)
  {
    if (!isOpen(q)) {
      return false;
    }
    for (String[] c : coupons) {
      if (c[0].equals(q.get("gameid")) && c[1].equals(q.get("user")) && c[2].equals(q.get("eventid"))) {
        return false;
      }
    }
    coupons.add(new String[] {q.get("gameid"), q.get("user"), q.get("eventid"), "CP" + (coupons.size() + 1)});
    return true;
  }

  private static String couponPage(Map<String, String> q)
  {
    StringBuilder page = new StringBuilder("<html><body><h3>Your coupons</h3><ul>");
    for (String[] c : coupons) {
      if (c[0].equals(q.get("gameid")) && c[1].equals(q.get("user"))) {
        page.append("<li><a href=\"result://reward?coupon=").append(c[3]).append("\">").append(c[3]).append("</a></li>");
      }
    }
    return page.append("</ul><a href=\"result://reward\">No coupon</a></body></html>").toString();
  }

  private static String json(boolean yes)
  {
    return "{\"return\":\"" + (yes ? "Y" : "N") + "\"}";
  }

  private static Map<String, String> query(HttpExchange ex)
  {
    System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
    Map<String, String> q = new HashMap<>();
    String raw = ex.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return q;
  }

  private static void answer(HttpExchange ex, String type, String body) throws IOException
  {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
    ex.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}

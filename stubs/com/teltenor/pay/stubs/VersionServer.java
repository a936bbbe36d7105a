/*
 * Stand-in for the plugin's version server and download host, which can't be had here: a small
 * HTTP server on localhost. It checks the form's sign as VersionChecker makes it, reads
 * market_package_name_list from code, and answers with the version, package, signature digest and
 * channel it was started with and the url and md5 of the plugin file that it serves; that file
 * answers HEAD with its size and GET with the asked Range.
 */
package com.teltenor.pay.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionServer {
   /** The salt that VersionChecker appends to code before it signs. */
   private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

   private final HttpServer server;
   private final byte[] plugin;
   private final String packageName;
   private final String signal;
   private final String channelId;
   /** The plugin version that the server offers. */
   public volatile int version;
   /** 1 when the plugin may not run in plugin mode. */
   public volatile int force;

   /** officialSignature: the hex form of the signing certificate of the official plugin. */
   public VersionServer(byte[] plugin, String packageName, int version, String officialSignature, String channelId) throws IOException {
      this.plugin = plugin;
      this.packageName = packageName;
      this.version = version;
      this.signal = md5Hex(("1" + officialSignature).getBytes(StandardCharsets.UTF_8));
      this.channelId = channelId;
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/version_pay", this::version);
      server.createContext("/nmarket.apk", this::download);
      server.start();
   }

   public String url(String path) {
      return "http://localhost:" + server.getAddress().getPort() + path;
   }

   public void stop() {
      server.stop(0);
   }

   private void version(HttpExchange exchange) throws IOException {
      Map<String, String> form = new HashMap<>();
      for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
         int eq = pair.indexOf('=');
         form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
      }
      String answer;
      try {
         String code = form.get("code");
         if (code == null || !md5Hex((code + SIGN_SALT).getBytes(StandardCharsets.UTF_8)).equals(form.get("sign"))) {
            answer = "{\"code\":1,\"msg\":\"bad sign\"}";
         } else {
            new JSONObject(code).getJSONArray("market_package_name_list");
            String sign = md5Hex(plugin);
            answer = new JSONObject().put("code", 0).put("data", new JSONObject().put("version", version)
                  .put("url", url("/nmarket.apk")).put("file_sign", sign)
                  .put("plugin_url", url("/nmarket.apk")).put("plugin_sign", sign)
                  .put("force", force).put("package", packageName)
                  .put("signal", signal).put("channel_id", channelId)).toString();
         }
      } catch (JSONException e) {
         answer = "{\"code\":2,\"msg\":\"bad code\"}";
      }
      send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
   }

   private void download(HttpExchange exchange) throws IOException {
      if ("HEAD".equals(exchange.getRequestMethod())) {
         exchange.getResponseHeaders().set("Content-Length", String.valueOf(plugin.length));
         exchange.sendResponseHeaders(200, -1);
         exchange.close();
         return;
      }
      String range = exchange.getRequestHeaders().getFirst("Range");
      if (range == null) {
         send(exchange, 200, plugin);
         return;
      }
      // Handles only a single bytes=from- or bytes=from-to range. A suffix range such as
      // bytes=-500, which HTTP servers answer with the last 500 bytes, fails to parse here. An end
      // past the file is not clipped as HTTP requires; copyOfRange pads it with zero bytes
      // instead.
      String[] bounds = range.substring("bytes=".length()).split("-");
      int from = Integer.parseInt(bounds[0]);
      int to = bounds.length > 1 ? Integer.parseInt(bounds[1]) : plugin.length - 1;
      exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + plugin.length);
      send(exchange, 206, Arrays.copyOfRange(plugin, from, to + 1));
   }

   private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
      exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(body);
      }
   }

   private static String md5Hex(byte[] data) {
      try {
         StringBuilder hex = new StringBuilder();
         for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
         }
         return hex.toString();
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }
}

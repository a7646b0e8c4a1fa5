/*
 * Stand-in: not the Command Center. A plain in-memory server that answers the requests of the
 * client library, so that its jobs can run here; agents, real deployments and licences are not
 * rebuilt.
 */
package com.talnolio.liverebel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.simple.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the stand-in over HTTPS on loopback with a self-signed key made by the JDK's keytool.
 * Every request must carry HTTP Basic credentials of the admin or of a user added since.
 * Start: java -cp ... com.talnolio.liverebel.stub.StandInCommandCenter PORT ADMIN PASSWORD
 */
public class StandInCommandCenter implements HttpHandler {

  private final HttpsServer server;
  private final ExecutorService executor = Executors.newCachedThreadPool();
  private final State state;

  public StandInCommandCenter(int port, String admin, String password) throws Exception {
    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    // The key is self-signed and made once per JVM, so a client has to accept a self-signed
    // certificate, as LiveRebelSSLProtocolSocketFactory does.
    server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
    server.createContext("/", this);
    server.setExecutor(executor);
    state = new State(admin, password, "127.0.0.1:" + server.getAddress().getPort());
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 3) {
      System.err.println("usage: StandInCommandCenter PORT ADMIN PASSWORD");
      System.exit(2);
    }
    StandInCommandCenter cc = new StandInCommandCenter(Integer.parseInt(args[0]), args[1], args[2]);
    cc.start();
    System.out.println("Stand-in Command Center at " + cc.getUrl());
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  public String getUrl() {
    return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    String body;
    String type = "application/json";
    try {
      String user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
      Request request = new Request(exchange.getRequestURI().getRawQuery(),
          exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
      Object result = state.handle(exchange.getRequestMethod(), operation(exchange), request, user);
      if (result instanceof String) {
        body = (String) result;
        type = "text/plain";
      } else {
        body = JSONValue.toJSONString(result);
      }
    } catch (State.Refusal e) {
      status = e.status;
      body = e.getMessage();
      type = "text/plain";
    } catch (RuntimeException e) {
      status = 500;
      body = String.valueOf(e);
      type = "text/plain";
    }
    byte[] bytes = body.getBytes("UTF-8");
    exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }

  /**
   * The user the credentials belong to; anything else is refused with 403.
   */
  private String authenticate(String header) throws IOException {
    if (header == null || !header.startsWith("Basic ")) {
      throw new State.Refusal(403, "Credentials required");
    }
    String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), "UTF-8");
    int colon = pair.indexOf(':');
    if (colon < 0 || !state.checkPassword(pair.substring(0, colon), pair.substring(colon + 1))) {
      throw new State.Refusal(403, "Wrong user or password");
    }
    return pair.substring(0, colon);
  }

  /**
   * The path without its leading slash, each segment decoded.
   */
  private static String operation(HttpExchange exchange) throws IOException {
    StringBuilder sb = new StringBuilder();
    for (String segment : exchange.getRequestURI().getRawPath().substring(1).split("/")) {
      if (sb.length() > 0) {
        sb.append('/');
      }
      sb.append(URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8"));
    }
    return sb.toString();
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0;) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  /**
   * One key for all stand-ins of this JVM.
   */
  private static SSLContext context;

  private static synchronized SSLContext selfSignedContext() throws Exception {
    if (context != null) {
      return context;
    }
    File store = File.createTempFile("stand-in", ".p12");
    store.delete();
    store.deleteOnExit();
    char[] pass = "stand-in".toCharArray();
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
        "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
        "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
        "-keystore", store.getPath(), "-storepass", new String(pass), "-keypass", new String(pass))
        .redirectErrorStream(true).start();
    String output = new String(readAll(keytool.getInputStream()), "UTF-8");
    if (keytool.waitFor() != 0) {
      throw new IOException("keytool failed: " + output);
    }
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    InputStream in = new FileInputStream(store);
    keyStore.load(in, pass);
    in.close();
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, pass);
    context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    return context;
  }
}

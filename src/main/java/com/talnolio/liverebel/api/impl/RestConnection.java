/*
 * Sends HTTP requests to the server over a pooled, thread-safe client and returns each response
 * body as a UTF-8 string. GET, PUT and DELETE encode parameters into the URL query through toURL,
 * while POST sends them as a multipart body. Every request then passes through method, which
 * applies the shared HttpParams and a JSON Accept header and maps non-200 statuses to exceptions.
 * Each connection registers a JVM shutdown hook that shuts down its connection manager; close
 * removes that hook and shuts the manager down itself.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.ConnectException;
import com.talnolio.liverebel.api.Forbidden;
import com.talnolio.liverebel.api.http.LiveRebelSSLProtocolSocketFactory;
import com.talnolio.liverebel.api.shaded.org.apache.http.HttpEntity;
import com.talnolio.liverebel.api.shaded.org.apache.http.HttpResponse;
import com.talnolio.liverebel.api.shaded.org.apache.http.HttpVersion;
import com.talnolio.liverebel.api.shaded.org.apache.http.client.HttpClient;
import com.talnolio.liverebel.api.shaded.org.apache.http.client.methods.HttpDelete;
import com.talnolio.liverebel.api.shaded.org.apache.http.client.methods.HttpGet;
import com.talnolio.liverebel.api.shaded.org.apache.http.client.methods.HttpPost;
import com.talnolio.liverebel.api.shaded.org.apache.http.client.methods.HttpPut;
import com.talnolio.liverebel.api.shaded.org.apache.http.client.methods.HttpUriRequest;
import com.talnolio.liverebel.api.shaded.org.apache.http.conn.ClientConnectionManager;
import com.talnolio.liverebel.api.shaded.org.apache.http.conn.scheme.Scheme;
import com.talnolio.liverebel.api.shaded.org.apache.http.conn.scheme.SchemeRegistry;
import com.talnolio.liverebel.api.shaded.org.apache.http.entity.mime.HttpMultipartMode;
import com.talnolio.liverebel.api.shaded.org.apache.http.entity.mime.MultipartEntity;
import com.talnolio.liverebel.api.shaded.org.apache.http.entity.mime.content.ContentBody;
import com.talnolio.liverebel.api.shaded.org.apache.http.entity.mime.content.FileBody;
import com.talnolio.liverebel.api.shaded.org.apache.http.entity.mime.content.StringBody;
import com.talnolio.liverebel.api.shaded.org.apache.http.impl.client.DefaultHttpClient;
import com.talnolio.liverebel.api.shaded.org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import com.talnolio.liverebel.api.shaded.org.apache.http.params.BasicHttpParams;
import com.talnolio.liverebel.api.shaded.org.apache.http.params.HttpConnectionParams;
import com.talnolio.liverebel.api.shaded.org.apache.http.params.HttpParams;
import com.talnolio.liverebel.api.shaded.org.apache.http.params.HttpProtocolParams;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

public class RestConnection implements Closeable {
  /**
   * toURL joins this directly to operation paths that have no leading slash, so any separator has
   * to be at the end of this value.
   */
  final String serverUrl;
  private final HttpClient httpClient;
  private final boolean verbose;
  private final Thread shutdownHook;

  /**
   * Shared by every instance and applied to each request: 20-second connect timeout, HTTP/1.1 and
   * UTF-8 content charset, set once by the static block at class load.
   */
  private final static HttpParams params = new BasicHttpParams();

  static {
    HttpConnectionParams.setConnectionTimeout(params, 20000);
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(params, "UTF-8");
  }

  public RestConnection(String serverUrl, String username, String password, boolean verbose) {
    this.serverUrl = serverUrl;
    this.verbose = verbose;
    SchemeRegistry schemeRegistry = new SchemeRegistry();

    // Only the https scheme is registered, with 9001 as the port used when a URL names none.
    schemeRegistry.register(new Scheme("https", 9001, new LiveRebelSSLProtocolSocketFactory()));
    // A ThreadSafeClientConnManager pools connections so one RestConnection can serve concurrent
    // calls.
    ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(schemeRegistry);
    httpClient = new LiveRebelHttpClient(cm, params, username, password);

    // Shutdown hook releases pooled connections at JVM exit even if close() is never called;
    // close() removes it.
    shutdownHook = new Thread() {
      public void run() {
        httpClient.getConnectionManager().shutdown();
      };
    };
    Runtime.getRuntime().addShutdownHook(shutdownHook);
  }

  /**
   * Variants without parameters pass null, so toURL yields serverUrl plus operation with no query
   * string.
   */
  public String get(String operation) {
    return method(new HttpGet(toURL(serverUrl, operation, null)));
  }

  public String put(String operation) {
    return method(new HttpPut(toURL(serverUrl, operation, null)));
  }

  public String delete(String operation) {
    return method(new HttpDelete(toURL(serverUrl, operation, null)));
  }

  public String get(String operation, Map<String, Object> params) {
    return method(new HttpGet(toURL(serverUrl, operation, params)));
  }

  public String put(String operation, Map<String, Object> params) {
    return method(new HttpPut(toURL(serverUrl, operation, params)));
  }

  public String delete(String operation, Map<String, Object> params) {
    return method(new HttpDelete(toURL(serverUrl, operation, params)));
  }

  public String post(String operation) {
    // An empty map gives a multipart body with no parts.
    return post(operation, new ParamsMap());
  }

  public String post(String operation, Map<String, Object> postParams) {
    // POST parameters go only in the body, so the URL is built without a query string.
    HttpPost httppost = new HttpPost(toURL(serverUrl, operation, null));
    httppost.setParams(params);
    httppost.setHeader("Accept", "application/json");

    // STRICT mode with a null boundary lets MultipartEntity generate its own boundary; UTF-8 is
    // the charset of the text parts.
    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.STRICT, null, utf8());
    for (Map.Entry<String, Object> entry : postParams.entrySet()) {
      String key = entry.getKey();
      ContentBody body = null;
      Object paramValue = entry.getValue();
      // Files become file parts, collections become one text part per element, and anything else
      // becomes a single text part from toString, e.g. a set {a, b} under key permissions adds two
      // parts both named permissions.
      if (paramValue instanceof File) {
        body = new FileBody((File) paramValue);
      } else if (paramValue instanceof Collection) {
        // Multivalued parameters: one part with the same name per value.
        for (Object o : ((Collection<?>) paramValue)) {
          try {
            body = new StringBody(o.toString(), utf8());
            if (body != null) {
              reqEntity.addPart(key, body);
              // Reset so the addPart after the branch does not add the last element a second time.
              body = null;
            }
          } catch (UnsupportedEncodingException ignore) {
          }
        }
      } else {
        try {
          body = new StringBody(paramValue.toString(), utf8());
        } catch (UnsupportedEncodingException ignore) {
        }
      }
      if (body != null) {
        reqEntity.addPart(key, body);
      }
    }
    httppost.setEntity(reqEntity);
    return method(httppost);
  }

  private static Charset utf8() {
    return Charset.forName("UTF-8");
  }

  /**
   * Every verb ends here, so headers, params and status handling are the same for all requests.
   */
  private String method(HttpUriRequest method) {
    method.setHeader("Accept", "application/json");
    method.setParams(params);

    // url serves only error reports; if the URI cannot form a URL it stays null in the thrown
    // exception.
    String url = null;
    try {
      url = method.getURI().toURL().toString();
    } catch (MalformedURLException ignore) {
    }

    try {
      HttpResponse response = httpClient.execute(method);

      // The body is read before the status is checked so error exceptions carry the server's text,
      // and reading it fully consumes the entity so the pooled connection is released.
      String result = getStringFromResponse(response.getEntity());
      int status = response.getStatusLine().getStatusCode();
      // Only 200 counts as success; 403, 404 and 409 map to their own exceptions, 409 carrying
      // only the body, and any other code, including 201 or 204, throws the general Error.
      switch (status) {
      case 200:
        // ok
        break;
      case 403:
        throw new Forbidden(url, status, result);
      case 404:
        throw new NotFound(url, status, result);
      case 409:
        throw new Conflict(result);
      default:
        throw new com.talnolio.liverebel.api.Error(url, status, result);
      }

      return result;
    } catch (IOException e) {
      if (verbose) {
        e.printStackTrace();
      }
      throw new ConnectException(serverUrl, e.getMessage());
    }
  }

  private String getStringFromResponse(HttpEntity entity) throws IOException {
    // A negative length means unknown size, so the buffer starts at 4096 bytes and grows as the
    // body is written.
    int length = (int) entity.getContentLength();
    if (length < 0) {
      length = 4096;
    }

    ByteArrayOutputStream os = new ByteArrayOutputStream(length);
    entity.writeTo(os);
    entity.consumeContent();

    // Decoded as UTF-8 regardless of any charset named in the response headers.
    return new String(os.toByteArray(), "UTF-8");
  }

  private static class LiveRebelHttpClient extends DefaultHttpClient {
    public LiveRebelHttpClient(ClientConnectionManager conman, HttpParams params, String user, String pass) {
      super(conman, params);
      // Index 0 places the Authenticator built from the user and password first in the interceptor
      // chain of every request this client sends.
      addRequestInterceptor(new Authenticator(user, pass), 0);
    }
  }

  private static String toURL(String serverUrl, String operation, Map<String, Object> params) {
    String res;
    if (params != null && !params.isEmpty()) {
      // Example: operation managedconf/getProperty with parameters becomes
      // managedconf/getProperty?<encoded params> before serverUrl is prefixed; null or empty
      // params add no question mark.
      res = operation + "?" + URLEncodingUtil.getParamString(params);
    } else {
      res = operation;
    }

    return serverUrl + res;
  }

  /**
   * Removing the hook first keeps it from shutting the manager down a second time at JVM exit.
   */
  public void close() {
    try {
      Runtime.getRuntime().removeShutdownHook(shutdownHook);
    } catch (IllegalStateException exiting) {
      // The JVM is already shutting down and runs the hook anyway.
    }
    httpClient.getConnectionManager().shutdown();
  }
}

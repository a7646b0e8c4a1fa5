/*
 * Stand-in: part of the plain in-memory Command Center used to run the client here.
 */
package com.talnolio.liverebel.stub;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parameters of one request: the query string and, for a multipart body, its text and file
 * parts.
 */
class Request {

  private static final Pattern DISPOSITION = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

  private final Map<String, List<String>> values = new HashMap<String, List<String>>();
  private final Map<String, byte[]> files = new HashMap<String, byte[]>();
  private final Map<String, String> fileNames = new HashMap<String, String>();

  Request(String query, String contentType, byte[] body) throws IOException {
    if (query != null) {
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        add(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    if (contentType != null && contentType.startsWith("multipart/form-data")) {
      parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0]);
    }
  }

  private void add(String name, String value) {
    if (!values.containsKey(name)) {
      values.put(name, new ArrayList<String>());
    }
    values.get(name).add(value);
  }

  private void parseMultipart(byte[] body, String boundary) throws UnsupportedEncodingException {
    byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
    int start = indexOf(body, delimiter, 0);
    while (start >= 0) {
      int headersStart = start + delimiter.length + 2;
      int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headersStart);
      int next = indexOf(body, delimiter, headersStart);
      if (headersEnd < 0 || next < 0) {
        return;
      }
      Matcher m = DISPOSITION.matcher(new String(body, headersStart, headersEnd - headersStart, "UTF-8"));
      if (m.find()) {
        byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
        if (m.group(2) != null) {
          files.put(m.group(1), content);
          fileNames.put(m.group(1), m.group(2));
        } else {
          add(m.group(1), new String(content, "UTF-8"));
        }
      }
      start = next;
    }
  }

  private static int indexOf(byte[] data, byte[] part, int from) {
    outer:
    for (int i = from; i <= data.length - part.length; i++) {
      for (int j = 0; j < part.length; j++) {
        if (data[i + j] != part[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  String get(String name) {
    List<String> list = values.get(name);
    return list == null ? null : list.get(0);
  }

  /**
   * The value, or a 400 refusal when it is missing.
   */
  String need(String name) {
    return State.need(get(name), name);
  }

  List<String> list(String name) {
    List<String> list = values.get(name);
    return list == null ? new ArrayList<String>() : list;
  }

  Long number(String name) {
    String value = get(name);
    return value == null ? null : Long.valueOf(value);
  }

  boolean flag(String name) {
    return Boolean.parseBoolean(get(name));
  }

  byte[] file(String name) {
    return files.get(name);
  }

  String fileName(String name) {
    return fileNames.get(name);
  }
}

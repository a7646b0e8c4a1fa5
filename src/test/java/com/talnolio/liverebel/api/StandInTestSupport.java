/*
 * Base for the API tests. Each test gets its own server and admin connection, kept in static
 * fields that the tests' static helpers read, and both are closed after the test. It also writes
 * the temporary files the tests upload, which are deleted when the JVM exits.
 */
package com.talnolio.liverebel.api;

import com.talnolio.liverebel.stub.StandInCommandCenter;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Starts a fresh stand-in Command Center on a free loopback port for each test and connects to it
 * as its admin.
 */
public abstract class StandInTestSupport {
  protected static StandInCommandCenter standIn;
  protected static CommandCenter cc;

  @Before
  public void startStandIn() throws Exception {
    // Port 0 lets the system pick a free port, and getUrl then reports the port chosen.
    standIn = new StandInCommandCenter(0, "admin", "secret");
    standIn.start();
    cc = CommandCenterFactory.connectTo(standIn.getUrl(), "admin", "secret", false);
  }

  @After
  public void stopStandIn() throws IOException {
    // The client is closed before the server it talks to is stopped.
    cc.close();
    standIn.stop();
  }

  /**
   * An archive whose manifest names the application and version, with entries given as
   * name, content pairs.
   */
  protected static File archive(String name, String version, String... entries) throws IOException {
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    // The server takes the application name and version from these two attributes when the upload
    // names none.
    manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_TITLE, name);
    manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
    File file = File.createTempFile(name + "-" + version + "-", ".war");
    file.deleteOnExit();
    JarOutputStream out = new JarOutputStream(new FileOutputStream(file), manifest);
    // Entries are read two at a time, so an odd count fails with an index error.
    for (int i = 0; i < entries.length; i += 2) {
      out.putNextEntry(new ZipEntry(entries[i]));
      out.write(entries[i + 1].getBytes("UTF-8"));
    }
    out.close();
    return file;
  }

  protected static File textFile(String content) throws IOException {
    // The "text-" prefix shows up in the uploaded file names that DeploymentTest matches in update
    // logs.
    File file = File.createTempFile("text-", ".txt");
    file.deleteOnExit();
    FileOutputStream out = new FileOutputStream(file);
    out.write(content.getBytes("UTF-8"));
    out.close();
    return file;
  }
}

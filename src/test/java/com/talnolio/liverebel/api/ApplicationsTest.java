package com.talnolio.liverebel.api;

import com.talnolio.liverebel.api.diff.DiffResult;
import com.talnolio.liverebel.api.diff.Level;
import com.talnolio.liverebel.api.impl.NotFound;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class ApplicationsTest extends StandInTestSupport {

  @Test
  public void uploadsListsAndRemoves() throws Exception {
    UploadInfo upload = cc.upload(archive("shop", "1.0", "index.html", "<h1>Shop</h1>"));
    assertEquals("shop", upload.getApplicationId());
    assertEquals("1.0", upload.getVersionId());
    // The explicit id and version take precedence over the ones in the archive, so the reply says
    // 1.1, not 9.
    assertEquals("1.1", cc.upload("shop", "1.1", archive("other", "9", "index.html", "x")).getVersionId());
    assertEquals("2.0", cc.uploadVersion(archive("shop", "2.0", "index.html", "y")).execute().getVersionId());

    assertEquals(Arrays.asList("1.0", "1.1", "2.0"), cc.getApplications().get("shop").getVersions());
    cc.removeVersion("shop", "1.1");
    // After removeVersion the versions that remain keep their order.
    assertEquals(Arrays.asList("1.0", "2.0"), cc.getApplication("shop").getVersions());
    cc.resyncApplicationsData(Collections.singleton("shop"));
    cc.remove("shop");
    assertFalse(cc.getApplications().containsKey("shop"));
  }

  @Test
  public void duplicateUploadIsRefused() throws Exception {
    cc.upload(archive("dup", "1.0"));
    try {
      // A second upload of the same application and version must throw DuplicationException, and
      // fail() catches the case where it does not.
      cc.uploadVersion(archive("dup", "1.0")).execute();
      fail();
    } catch (DuplicationException expected) {
    }
  }

  @Test
  public void comparesTwoVersions() throws Exception {
    cc.upload(archive("cmp", "1", "a.class", "A", "b.txt", "one two", "gone.txt", "x"));
    cc.upload(archive("cmp", "2", "a.class", "A2", "b.txt", "one  two", "new.txt", "y"));

    DiffResult diff = cc.compare("cmp", "1", "2", false);
    // The removal of gone.txt is the ERROR that raises the overall level to ERROR and makes the
    // result print as Incompatible.
    assertEquals(Level.ERROR, diff.getMaxLevel());
    // Five items: the manifest, the two changed files, the removed file and the added file, as the
    // printout lists them.
    assertEquals(5, diff.getItems().size());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    diff.print(new PrintStream(out, true));
    // Line ends are replaced by a literal %n, so the expected text holds on any platform's line
    // separator.
    assertEquals("Compatibility: Incompatible%n%n"
        + "CHANGED\tMETA-INF/MANIFEST.MF%n - INFO\tContent changed\t%n%n"
        + "CHANGED\ta.class%n - WARNING\tContent changed\t%n%n"
        + "CHANGED\tb.txt%n - INFO\tContent changed\t%n%n"
        + "REMOVED\tgone.txt%n - ERROR\tEntry removed\tNeeds a restart%n%n"
        + "ADDED\tnew.txt%n", out.toString().replace(String.format("%n"), "%n"));

    // With the flag set to true, one of the five items is no longer reported.
    assertEquals(4, cc.compare("cmp", "1", "2", true).getItems().size());
    try {
      // Version 3 was never uploaded, so the compare ends in NotFound.
      cc.compare("cmp", "1", "3", true);
      fail();
    } catch (NotFound expected) {
    }
  }

  @Test
  public void editAndNinjaModesEndInANewVersion() throws Exception {
    cc.upload(archive("modes", "1.0"));
    cc.startEditMode("modes", "fix a typo");
    try {
      // While edit mode is open, finishing a ninja update is refused with Conflict.
      cc.finishNinjaUpdate("modes", "fix", "1.0-ninja");
      fail();
    } catch (Conflict expected) {
    }
    // Each finished mode adds its new version id after the existing ones.
    assertEquals(Arrays.asList("1.0", "1.0-edit"), cc.finishEditMode("modes", "fix a typo", "1.0-edit").getVersions());
    assertEquals("modes", cc.enableNinjaMode("modes", "hotfix").getName());
    assertEquals(Arrays.asList("1.0", "1.0-edit", "1.0-ninja"), cc.finishNinjaUpdate("modes", "hotfix", "1.0-ninja").getVersions());
  }
}

/*
 * Exercises deploy, undeploy, update and strategy calls against the in-memory server and checks
 * their effects through update logs. Each test starts with three uploaded versions of "shop": 1.0
 * and 2.0 differ only in the content of a.class, and 3.0 also adds b.class. The strategy test
 * relies on those differences. Update logs come back newest line first, so latestLine takes the
 * head and log reverses them into the order they were written.
 */
package com.talnolio.liverebel.api;

import com.talnolio.liverebel.api.update.PausedUpdate;
import com.talnolio.liverebel.api.update.RunningUpdate;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DeploymentTest extends StandInTestSupport {

  @Before
  public void uploadVersions() throws Exception {
    cc.upload(archive("shop", "1.0", "a.class", "A"));
    cc.upload(archive("shop", "2.0", "a.class", "A2"));
    cc.upload(archive("shop", "3.0", "a.class", "A2", "b.class", "B"));
  }

  /**
   * The server returns log lines newest first, so the first one is the most recent, such as
   * "Finished" or "Canceled".
   */
  private static String latestLine(Long updateId) {
    return cc.getLogLines(updateId).iterator().next();
  }

  private static List<String> log(Long updateId) {
    List<String> lines = new ArrayList<String>(cc.getLogLines(updateId));
    Collections.reverse(lines);
    return lines;
  }

  @Test
  public void deploysByBuilderAndQueueingOverloads() throws Exception {
    // Deploy and undeploy ids come from one counter that nothing else advances. Uploads do not
    // touch it, so the later calls here are expected to return first + 1, first + 2 and first + 3.
    Long first = cc.deploy("shop", "1.0").on("srv-1").execute();
    assertTrue(first > 0);
    assertEquals(Long.valueOf(first + 1), cc.deploy("shop", "1.0", "l", Arrays.asList("srv-2")));
    assertEquals(Long.valueOf(first + 2), cc.deploy("shop", "1.0", "l", "Shop", Arrays.asList("srv-2"), null, "prod", true,
        textFile("a=1"), textFile("b=2"), "app.properties", Arrays.asList(1L)));
    assertEquals(Long.valueOf(first + 3), cc.deployToFileServers("shop", "1.0", "l"));
    // A version that was never uploaded queues nothing: both forms give id 0 and leave the counter
    // where it was.
    assertEquals(Long.valueOf(0), cc.deploy("shop", "9.9", "l", Arrays.asList("srv-1")));
    assertEquals(Long.valueOf(0), cc.deploy("shop", "9.9").on("srv-1").execute());

    // An update without targets goes to the servers the version was deployed on.
    Long update = cc.update("shop", "2.0").execute();
    // srv-1 and srv-2 come from the deploy calls above. srv-3 comes from deployToFileServers,
    // which targets every server typed as a file server.
    assertTrue(log(update).containsAll(Arrays.asList("Switched srv-1", "Switched srv-2", "Switched srv-3")));
  }

  @Test
  public void undeploysByBuilderAndOverloads() throws Exception {
    cc.deploy("shop", "1.0", "l", Arrays.asList("srv-1", "srv-2", "srv-3"));
    // After the two undeploys only srv-3 is still deployed, so the update below switches just that
    // server. Its newest-first lines start with "Finished", then "Switched srv-3".
    assertTrue(cc.undeploy("shop").on("srv-1").disableScriptExecution().execute() > 0);
    assertTrue(cc.undeploy("shop", Arrays.asList("srv-2"), null, true, textFile("a=1"), textFile("b=2"), "p", Arrays.asList(1L)) > 0);
    assertEquals(Arrays.asList("Finished", "Switched srv-3"), new ArrayList<String>(cc.getLogLines(cc.update("shop", "2.0").execute())).subList(0, 2));
    // An empty server list clears every deployment, including srv-3, which the update just before
    // had deployed again. The next update then has no targets, so its log holds only the switch
    // line followed by "Finished".
    cc.undeploy("shop", Collections.<String>emptyList());
    assertEquals("Finished", log(cc.update("shop", "2.0").execute()).get(1));
  }

  @Test
  public void updatesWithPauseResumeAndCancel() throws Exception {
    RunningUpdate running = cc.update("shop", "2.0").on("srv-1").start();
    running.waitFor();
    // An update without a pause is finished as soon as the server creates it, so its newest line
    // is already "Finished".
    assertEquals("Finished", latestLine(running.getId()));

    PausedUpdate paused = cc.update("shop", "3.0").on("srv-1").executeWithPause();
    PausedUpdate other = cc.update("shop", "3.0").on("srv-2").startWithPause().waitForPause();
    // Paused ids are listed in creation order, and both updates stay paused until resumed or
    // canceled.
    assertEquals(Arrays.asList(paused.getId(), other.getId()), cc.getRunningPausedUpdateIds());
    assertEquals(paused.getId(), cc.getPausedUpdate(paused.getId()).getId());
    assertTrue(cc.resumeUpdate(paused.getId()));
    // Resume acts only on a paused update; the first resume finished this one, so the second
    // returns false.
    assertFalse(cc.resumeUpdate(paused.getId()));
    assertEquals("Finished", latestLine(paused.getId()));
    assertTrue(cc.cancelUpdate(other.getId()));
    assertEquals("Canceled", latestLine(other.getId()));
    assertTrue(cc.getRunningPausedUpdateIds().isEmpty());
  }

  @Test
  public void autoStrategyFollowsServersAndChanges() {
    cc.deploy("shop", "1.0", "l", Arrays.asList("srv-1", "srv-2"));
    // The answer depends on each target's hotpatching flag and on the diff between its deployed
    // version and the target version. Going from 1.0 to 2.0 changes a.class, a warning, so srv-1
    // is rolling with false and not with true. srv-2 is still rolling with true, which the warning
    // alone does not force. Once srv-1 holds 3.0, going back to 1.0 removes b.class, an error,
    // which forces offline.
    assertTrue(cc.update("shop", "2.0").on("srv-2").enableAutoStrategy(true).isRolling());
    assertTrue(cc.update("shop", "2.0").on("srv-1").enableAutoStrategy(false).isRolling());
    assertFalse(cc.update("shop", "2.0").on("srv-1").enableAutoStrategy(true).isRolling());
    cc.deploy("shop", "3.0", "l", Arrays.asList("srv-1"));
    assertTrue(cc.update("shop", "1.0").on("srv-1").enableAutoStrategy(true).isOffline());
  }

  @Test
  public void updateIsPutUnlessScriptOptionsAreGiven() throws Exception {
    // Without script options the update is sent as PUT. The first log line records the method,
    // mode and targets.
    assertTrue(log(cc.update("shop", "2.0").on("srv-1").enableOffline().execute()).get(0).startsWith("PUT switch of shop to 2.0 in OFFLINE mode"));
    // With scripts disabled the request is a POST, and "Scripts disabled" is logged right after
    // the switch line.
    assertEquals(Arrays.asList("POST switch of shop to 2.0 in ROLLING mode on [srv-1]", "Scripts disabled"),
        log(cc.update("shop", "2.0").on("srv-1").enableRolling().disableScriptExecution()
            .setScriptExecutionDescription(textFile("ignored")).execute()).subList(0, 2));

    File archive = textFile("entries");
    // The regex below matches names like "text-123.txt", because the server logs the uploaded file
    // names and textFile creates its files with the "text-" prefix.
    Long withScripts = cc.update("shop", "2.0").onGroups(Collections.<String>emptyList()).on("srv-1")
        .setScriptExecutionDescription(textFile("scripts")).setScriptEntriesArchive(archive).execute();
    assertTrue(log(withScripts).get(0).startsWith("POST switch of shop to 2.0 in HOTPATCH mode"));
    assertTrue(log(withScripts).get(1).matches("Scripts described in text-.*\\.txt with entries from text-.*\\.txt"));
    assertFalse("the entries archive is deleted once sent", archive.exists());
  }
}

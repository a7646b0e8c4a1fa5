/*
 * Collects the settings for switching an application to a version on chosen servers or groups,
 * sends them as one HTTP request and wraps the reply in an UpdateContextImpl. The targeting and
 * script setters hand off to AppOperation and return this, so calls chain. The mode starts as
 * HOTPATCH, and each of enableOffline, enableRolling and enableAutoStrategy replaces it, so the
 * last one called wins. enableAutoStrategy reads the server ids at call time, so it must come
 * after the on(...) calls.
 */
package com.talnolio.liverebel.api.impl.update;

import com.talnolio.liverebel.api.impl.JsonParser;
import com.talnolio.liverebel.api.impl.RestConnection;
import com.talnolio.liverebel.api.impl.URLEncodingUtil;
import com.talnolio.liverebel.api.shaded.org.apache.commons.io.FileUtils;
import com.talnolio.liverebel.api.update.ConfigurableUpdate;
import com.talnolio.liverebel.api.update.PausedUpdate;
import com.talnolio.liverebel.api.update.PausingUpdate;
import com.talnolio.liverebel.api.update.RunningUpdate;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateImpl extends AppOperation implements ConfigurableUpdate {

    /**
     * Null means no timeoutSeconds parameter is sent.
     */
    private Integer timeoutSeconds;

    private String updateMode = "HOTPATCH";

    public UpdateImpl(RestConnection con, JsonParser parser, String applicationId, String versionId) {
        super(con, parser, applicationId, versionId);
    }

    @Override
    public ConfigurableUpdate on(String serverId) {
        _on(serverId);
        return this;
    }

    @Override
    public ConfigurableUpdate on(Collection<String> serverIds) {
        _on(serverIds);
        return this;
    }

    @Override
    public ConfigurableUpdate onGroup(String groupName) {
        _onGroup(groupName);
        return this;
    }

    @Override
    public ConfigurableUpdate onGroups(Collection<String> groupNames) {
        _onGroups(groupNames);
        return this;
    }

    @Override
    public ConfigurableUpdate disableScriptExecution() {
        _disableScriptExecution();
        return this;
    }

    @Override
    public ConfigurableUpdate setScriptExecutionDescription(File scriptDescription) {
        _setScriptExecutionDescription(scriptDescription);
        return this;
    }

    @Override
    public ConfigurableUpdate setScriptEntriesArchive(File scriptEntriesArchive) {
        _setScriptEntriesArchive(scriptEntriesArchive);
        return this;
    }

    @Override
    public ConfigurableUpdate setProxyTargetServerId(String id) {
        _setProxyTargetServerId(id);
        return this;
    }

    @Override
    public ConfigurableUpdate setSchemaIds(Collection<Long> schemaIds) {
        _setSchemaIds(schemaIds);
        return this;
    }

    @Override
    public ConfigurableUpdate setSkipSingleRootDirectory(boolean skipSingleRootDirectory) {
        _setSkipSingleRootDirectory(skipSingleRootDirectory);
        return this;
    }

    @Override
    public ConfigurableUpdate withTimeout(int seconds) {
        this.timeoutSeconds = seconds;
        return this;
    }

    @Override
    public ConfigurableUpdate enableOffline() {
        this.updateMode = "OFFLINE";
        return this;
    }

    @Override
    public boolean isOffline() {
        // The case-insensitive match lets a mode string returned by enableAutoStrategy count as
        // offline whatever its case.
        return "OFFLINE".equalsIgnoreCase(updateMode);
    }

    @Override
    public ConfigurableUpdate enableRolling() {
        this.updateMode = "ROLLING";
        return this;
    }

    @Override
    public boolean isRolling() {
        return "ROLLING".equalsIgnoreCase(updateMode);
    }

    @Override
    public Long execute() {
        RunningUpdate job = start();
        job.waitFor();
        return job.getId();
    }

    @Override
    public PausedUpdate executeWithPause() {
        return startWithPause().waitForPause();
    }

    @Override
    public RunningUpdate start() {
        return execute(false);
    }

    @Override
    public PausingUpdate startWithPause() {
        return execute(true);
    }

    private UpdateContextImpl execute(boolean pause) {
        String url = "apps/" + URLEncodingUtil.encodeForRequestPath(applicationId) + "/switch/" + URLEncodingUtil.encodeForRequestPath(versionId);

        // Insertion order is kept, so parameters reach the connection in the order they are added
        // below. Optional values are sent only when set, pause appears only when true, and mode
        // and skipSingleRootDir are always sent. For example, enableRolling(), withTimeout(30) and
        // start(), with scripts enabled and no description file, send timeoutSeconds=30,
        // mode=ROLLING and skipSingleRootDir by PUT.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        if (serverIds != null) params.put("serverIds", serverIds);
        if (groupNames != null) params.put("groupNames", groupNames);
        if (timeoutSeconds != null) {
            params.put("timeoutSeconds", timeoutSeconds);
        }
        if (pause) {
            params.put("pause", pause);
        }
        if (isOffline()) params.put("offline", true);
        params.put("mode", updateMode);

        if (proxyTargetServerId != null) {
            params.put("proxyTargetServerId", proxyTargetServerId);
        }
        if (schemaIds != null) {
            params.put("schemaIds", schemaIds);
        }
        params.put("skipSingleRootDir", skipSingleRootDir);

        boolean post = false;
        String response = null;
        // POST is used when scripts are disabled or a description file is given, and PUT
        // otherwise; with scripts disabled, neither file is sent.
        if (!executeScripts) {
            // passing nothing in means that scripts should be executed
            params.put("disableScripts", "true");
            post = true;
        } else if (scriptDescriptionFile != null) {
            post = true;
            params.put("scriptsDescriptionFile", scriptDescriptionFile);
            if (scriptEntriesArchive != null) {
                params.put("scriptEntriesArchive", scriptEntriesArchive);
            }
        }
        try {
            if (post) {
                response = con.post(url, params);
            } else {
                response = con.put(url, params);
            }
        } finally {
            // Runs whether the request succeeds or throws, and even when scripts were disabled and
            // the archive was never sent. The archive file is therefore gone after any start and
            // cannot be reused.
            if (scriptEntriesArchive != null) {
                FileUtils.deleteQuietly(scriptEntriesArchive);
            }
        }

        return new UpdateContextImpl(con, parser, response);
    }

    @Override
    public ConfigurableUpdate enableAutoStrategy(boolean ignoreWarnings) {
        String url = "activation/determineActivationStrategy";

        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("appId", applicationId);
        params.put("verId", versionId);
        // serverIds is sent even when null, so targeting must be set before this call to take
        // effect.
        params.put("serverIds", serverIds);
        params.put("ignoreWarnings", ignoreWarnings);

        // The server's reply becomes the mode string as is, replacing any earlier choice.
        this.updateMode = con.get(url, params);
        return this;
    }

    @Override
    public String toString() {
        return String.format("UpdateImpl [applicationId=%s, versionId=%s, serverIds=%s, timeoutSeconds=%s, updateMode=%s]",
                applicationId, versionId, serverIds, timeoutSeconds, updateMode);
    }

}

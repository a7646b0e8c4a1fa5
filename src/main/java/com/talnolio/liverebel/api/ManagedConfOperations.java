package com.talnolio.liverebel.api;

import com.talnolio.liverebel.util.managedconf.api.ConfigurationContexts;

/**
 * Command Center managed configuration management: the get operations and the setters of
 * property overrides in each scope.
 */
public interface ManagedConfOperations extends ManagedConfGetOperations {

  void setPropertyForTemplate(String propName, String value, String templateName);

  void setPropertyForGlobal(String propName, String value, ConfigurationContexts context);

  void setPropertyForUngrouped(String propName, String value, ConfigurationContexts context);

  void setPropertyForGroup(String propName, String value, ConfigurationContexts context, Long serverGroupId);

  void setPropertyForGroup(String propName, String value, ConfigurationContexts context, String groupName);

  void setPropertyForServer(String propName, String value, ConfigurationContexts context, String serverName);

  /**
   * Returns the encrypted form of the value, which decryptProperty turns back.
   */
  String encryptProperty(String plainProperty);
}

package com.talnolio.liverebel.api;

import com.talnolio.liverebel.util.managedconf.api.ConfigurationContexts;
import com.talnolio.liverebel.util.managedconf.api.PropertyVO;

/**
 * Command Center managed configuration management
 */
public interface ManagedConfGetOperations {

  /**
   * Get property for template
   *
   * <p>Gets a property for a template with the specified name.
   * Returns a specific LiveRebel template property field as it's been overriden
   * in the template. The overrides' priority is template, server, server group, global,
   * in ascending order. If the property has not been overriden by the template, null will be returned."
   *
   * @param repoUrl  URI to a specific LiveRebel template
   * @param property the name of the property to return
   * @return PropertyVO the value of the property for LiveRebel template
   */
  PropertyVO getPropertyForTemplate(String repoUrl, String property);

  /**
   * Get property which is available for all servers
   *
   * <p>Returns a specific LiveRebel template property field as it's been overriden
   * globally for all servers. The overrides' priority is global, server group, global, server,
   * in ascending order. If the property has not been overriden globally, null will be returned."
   * <p>Corresponding secure and insecure repository URIs are also stated for read-only access in secute and insecure manner accordingly,
   * which be used for staging.</p>
   *
   * @param property the name of the property to return
   * @param context  can be Live, Staged, Secure, Insecure
   * @return PropertyVO the value of the property for LiveRebel template
   */
  PropertyVO getPropertyForGlobal(String property, ConfigurationContexts context);

  /**
   * Get property for servers in a group
   * <p>Returns the property field of the template as it's been overriden in the group.
   * The overrides' priority is global, server group, global, server,
   * in ascending order if affectsChildGroup is true.
   * If affectsChildGroup is false, then the child group's overriden property is returned.
   * If the property has not been overriden, the one inherited by the group from server or global overrides is returned.
   * If no such overrides are present, null will be returned.
   * If no group name is specified, null will be returned.
   * If the specified group is nonexistent, null will be returned.
   * If affectsChildGroup is set to true and the property is inherited from an override in another group,
   * the id of the other group is returned with the inherited property, otherwise it is set to null.
   * If affectsChildGroup is set to false, the specified child group id is returned.
   *
   * Corresponding secure and insecure repository URIs are also stated for read-only access in secute and insecure manner accordingly,
   * which be used for staging.</p>
   *
   * @param property the name of the property to return
   * @param groupRef either an id of a server group, or a path to it
   * @param context can be Live, Staged, Secure, Insecure
   * @return PropertyVO the value of the property for a server group
   */
  PropertyVO getPropertyForServerGroup(String property, Long groupRef, ConfigurationContexts context);

  /**
   * Get property for servers in a group
   * <p>Returns the property field of the template as it's been overriden in the group.
   * The overrides' priority is global, server group, global, server,
   * in ascending order if affectsChildGroup is true.
   * If affectsChildGroup is false, then the child group's overriden property is returned.
   * If the property has not been overriden, the one inherited by the group from server or global overrides is returned.
   * If no such overrides are present, null will be returned.
   * If no group name is specified, null will be returned.
   * If the specified group is nonexistent, null will be returned.
   * If affectsChildGroup is set to true and the property is inherited from an override in another group,
   * the id of the other group is returned with the inherited property, otherwise it is set to null.
   * If affectsChildGroup is set to false, the specified child group id is returned.
   *
   * Corresponding secure and insecure repository URIs are also stated for read-only access in secute and insecure manner accordingly,
   * which be used for staging.</p>
   *
   * @param property the name of the property to return
   * @param groupRef either an id of a server group, or a path to it
   * @param context can be Live, Staged, Secure, Insecure
   * @return PropertyVO the value of the property for a server group
   */
  PropertyVO getPropertyForServerGroup(String property, String groupRef, ConfigurationContexts context);

  /**
   * Get property for servers which do not belong to any group
   *
   * <p>Returns a specific LiveRebel template property field as it's been overriden
   * globally for servers which do not have specific property overrides. Servers' property overrides take precedence.
   * The overrides' priority is global, server group, global, server,
   * in ascending order. If the property has not been overriden globally, null will be returned."
   * <p>Corresponding secure and insecure repository URIs are also stated for read-only access in secute and insecure manner accordingly,
   * which be used for staging.</p>
   *
   * @param property the name of the property to return
   * @param context  can be Live, Staged, Secure, Insecure
   * @return PropertyVO the value of the property for LiveRebel template
   */
  PropertyVO getPropertyForUngroupedServers(String property, ConfigurationContexts context);

  /**
   * Get property for a server
   * <p>Returns a specific LiveRebel template property field as it's been overriden
   * for the specified server.
   * If the property has not been overriden for this server, null will be returned."
   * <p>A corresponding secure repository URI is also stated for read-only secure access which be used for staging.</p>
   *
   * @param property the name of the property to return
   * @param serverId the ID of the server whose property overrides should be checked
   * @param context  can be Live, Staged, Secure, Insecure
   * @return PropertyVO the value of the property for the server
   * If the property has not been overriden for this server in server level, group level, global scope or general scope, null will be returned.
   */
  PropertyVO getPropertyForServer(String property, String serverId, ConfigurationContexts context);

  /**
   * Decrypt property
   * <p>Returns a decrypted value of the supplied property value.
   * If no encryption has been used, no decryption takes place.
   * If decryption fails, null is returned.
   * </p>
   * <p>A corresponding secure repository URI is also stated for read-only secure access which be used for staging.</p>
   *
   * @param encryptedValue the encrypted property value
   * @return String with the property in plain text
   */
  String decryptProperty(String encryptedValue);

  /**
   * LiveRebel configurations repository URI
   * <p>
   * Returns either the secure or insecure repository URI for the read-only access to all LiveRebel configuration files.
   * The insecure URI should be used only by the command center staging mechanism over HTTP.
   * </p>
   */
  String getLiveRebelConfRepoUrl(boolean isSecure);

  /**
   * Global configurations repository URI
   * <p>
   * Returns either the secure or insecure repository URI for the read-only access to files under the global scope.
   * The insecure URI should be used only by the command center staging mechanism over HTTP.
   * </p>
   */
  String getGlobalConfRepoUrl(boolean isSecure);

  /**
   * Get the configurations repository URI for all servers which belong to the specified group
   * <p>
   * Returns the repository URI from which managed configuration files applicable to the specified group can be retrieved in read-only fashion.
   * Files fetched from this URI will contain all property overrides relevant for servers belonging to the specified server group.
   * If the specified group is nonexistent or the operation otherwise fails, null will be returned.
   * </p>
   */
  String getServerGroupConfRepoUrl(boolean isSecure, Long serverGroupId);

  /**
   * Ungrouped servers configurations repository URI
   * <p>
   * Returns either the secure or insecure repository URI for the read-only access to all configuration changes waiting
   * to be staged for the servers which do not belong to any group.
   * The insecure URI should be used only by the Command Center staging mechanism over HTTP.
   * </p>
   */
  String getUngroupedServersConfRepoUrl(boolean isSecureAccess);

}

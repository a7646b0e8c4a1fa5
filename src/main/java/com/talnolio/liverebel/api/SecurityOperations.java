package com.talnolio.liverebel.api;

import java.util.Set;

/**
 * Security and user management reached through CommandCenter.securityOperations.
 */
public interface SecurityOperations {

  /**
   * Generate an authentication token based on the LiveRebel Command Center admin password.
   * @return an authentication token
   */
  String generateAuthToken();
  
  /**
   * Create an LDAP user domain.
   * @return LDAP domain creation status with domain server id if it was successful and external error message 
   * if the external communication problems with an LDAP server failed
   */
  LdapDomainCreation createLdapDomain(String url);
  
  /**
   * Add LDAP user into the given domain.
   */
  void addLdapUser(String externalUserId, String password, String domainServerId);
  
  /**
   * Add a non-LDAP user into the LiveRebel Command Center with the given {@code roles}.
   */
  void addUser(String username, String email, String password, Set<String> roles);
  
  /**
   * Update user with id, email and roles parameters.
   */
  void updateUser(long userId, String email, Set<String> roles);
}

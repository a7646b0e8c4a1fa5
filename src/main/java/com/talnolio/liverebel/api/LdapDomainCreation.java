package com.talnolio.liverebel.api;

/**
 * Result of creating an LDAP user domain.
 */
public interface LdapDomainCreation {
  /**
   * Id of the new domain server, or null if the creation failed.
   */
  String getDomainServerId();

  /**
   * Message of a failed communication with the LDAP server, or null.
   */
  String getExternalErrorMessage();
}

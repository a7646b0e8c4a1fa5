/*
 * Sends the create request from its constructor, so building an instance performs the call itself.
 * The getters only return the two values the reply carried, and a value is null where its key is
 * absent.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.LdapDomainCreation;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;

/**
 * Creates the LDAP user domain when constructed and keeps the Command Center's answer.
 */
class LdapDomainCreationImpl implements LdapDomainCreation {
  private final String domainServerId;
  private final String externalErrorMessage;

  public LdapDomainCreationImpl(RestConnection con, JsonParser parser, String name) {
    // Only the name is sent; ParamsMap leaves it out when it is null.
    String response = con.post("Users/createLdapDomain", new ParamsMap().put("name", name));
    JSONObject obj = parser.parseJSONObject(response);
    this.domainServerId = (String) obj.get("domainServerId");
    this.externalErrorMessage = (String) obj.get("externalErrorMessage");
  }

  public String getDomainServerId() {
    return domainServerId;
  }

  public String getExternalErrorMessage() {
    return externalErrorMessage;
  }
}

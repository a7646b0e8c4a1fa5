/*
 * Sends user and LDAP administration requests to the server: each method packs its arguments into
 * a ParamsMap and posts it to a Users or Profile operation through the shared RestConnection.
 * Replies are ignored except in generateAuthToken, which returns the raw response body. Non-200
 * replies surface as the exceptions RestConnection throws.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.LdapDomainCreation;
import com.talnolio.liverebel.api.SecurityOperations;

import java.util.Map;
import java.util.Set;

public class SecurityOperationsImpl implements SecurityOperations {
  private final RestConnection con;
  private final JsonParser parser;

  public SecurityOperationsImpl(RestConnection con, JsonParser parser) {
    this.con = con;
    this.parser = parser;
  }

  public LdapDomainCreation createLdapDomain(String name) {
    // Only builds the creation object from the connection, parser and name; no request is sent
    // here.
    return new LdapDomainCreationImpl(con, parser, name);
  }

  public void addLdapUser(String ldapUserName, String liveRebelUsername, String domainName) {
    Map<String, Object> params = new ParamsMap()
        .put("domainName", domainName)
        .put("liveRebelUsername", liveRebelUsername)
        .put("ldapUserName", ldapUserName);
    con.post("Users/addLdapUser", params);
  }

  /**
   * The password is posted as a plain multipart text part, so it is not written into the request
   * URL.
   */
  @Override
  public void addUser(String username, String email, String password, Set<String> permissions) {
    Map<String, Object> params = new ParamsMap()
    .put("username", username)
    .put("email", email)
    .put("password", password)
    .put("permissions", permissions);
    con.post("Users/addUser", params);
  }

  @Override
  public void updateUser(long userId, String email, Set<String> permissions) {
    Map<String, Object> params = new ParamsMap()
    .put("userId", userId)
    .put("email", email)
    .put("permissions", permissions);
    con.post("Users/updateUser", params);
  }

  @Override
  public String generateAuthToken() {
    // Returns the response body unparsed, unlike the operation classes that read their replies
    // through JsonParser.
    return con.post("Profile/generateAuthToken");
  }


}

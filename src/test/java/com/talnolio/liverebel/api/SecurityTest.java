/*
 * Checks that a user added through the API can sign in and get a token, that user updates land in
 * the CSV history, and how LDAP domains and users are added.
 */
package com.talnolio.liverebel.api;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SecurityTest extends StandInTestSupport {

  @Test
  public void addedUserCanSignIn() throws Exception {
    SecurityOperations security = cc.securityOperations();
    security.addUser("ann", "ann@example.test", "pw", Collections.singleton("DEPLOY"));
    CommandCenter asAnn = CommandCenterFactory.connectTo(standIn.getUrl(), "ann", "pw", false);
    assertEquals("1.0-stand-in", asAnn.getVersion());
    // The token is the SHA-256 hex of the user name and password, 64 characters, so ann's differs
    // from the admin's.
    String token = asAnn.securityOperations().generateAuthToken();
    assertTrue(token.matches("[0-9a-f]{64}"));
    assertTrue(!token.equals(security.generateAuthToken()));
    asAnn.close();
    // Ids come from one counter that gives the admin 1, so ann, the first user added, gets 2.
    security.updateUser(2L, "ann@example.org", Collections.singleton("ADMIN"));
    // History rows are id,user,operation,target. updateUser names no application or server, so the
    // target is empty.
    assertTrue(cc.getHistoryAsCsv(null, null).contains("admin,Users/updateUser,"));
  }

  @Test
  public void ldapDomainAndUser() {
    LdapDomainCreation failed = cc.createLdapDomain("directory.example.test");
    assertNull(failed.getDomainServerId());
    assertTrue(failed.getExternalErrorMessage().contains("directory.example.test"));

    LdapDomainCreation domain = cc.securityOperations().createLdapDomain("ldap://directory.example.test");
    assertNull(domain.getExternalErrorMessage());
    cc.securityOperations().addLdapUser("uid=ann", "ann", domain.getDomainServerId());
    // A domain is found by its id or by its URL.
    cc.addLdapUser("uid=bob", "bob@example.test", "ldap://directory.example.test");
    try {
      cc.addLdapUser("uid=cy", "cy", "no-such-domain");
      throw new AssertionError();
    } catch (com.talnolio.liverebel.api.impl.NotFound expected) {
    }
  }
}

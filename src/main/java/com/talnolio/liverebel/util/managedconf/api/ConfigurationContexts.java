package com.talnolio.liverebel.util.managedconf.api;

/**
 * The contexts a managed property is kept in; TEMPLATE holds the properties of templates.
 */
public enum ConfigurationContexts {
  LIVE,
  STAGED,
  SECURE,
  INSECURE,
  TEMPLATE
}

package com.talnolio.liverebel.util.managedconf.api;

/**
 * A managed property with the scope its value was found in and where it came from.
 */
public class PropertyVO {
  private final String name;
  private final String value;
  private final ConfScope confScope;
  private final String source;

  public PropertyVO(String name, String value, ConfScope confScope, String source) {
    this.name = name;
    this.value = value;
    this.confScope = confScope;
    this.source = source;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public ConfScope getConfScope() {
    return confScope;
  }

  public String getSource() {
    return source;
  }

}

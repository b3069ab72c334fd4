/*
 * Answers whether a plugin name is bundled, by exact, case-sensitive lookup in a fixed set of
 * five.
 */
package com.quasadex;

import java.util.HashSet;
import java.util.Set;

public class Plugins {
  private static final Set<String> plugins = new HashSet<String>() {
    {
      add("qq");
      add("bugly");
      add("talkingdata");
      add("tapdb");
      add("pangle");
    }
  };

  public static boolean installed(String plugin) {
    return plugins.contains(plugin);
  }
}

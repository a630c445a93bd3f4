/*
 * Holds a single shared AppModule instance, created when this class is first loaded.
 */
package com.rallevel.knowledge;

import com.rallevel.library.init.AppModule;

public final class ServiceLocator {

  public static final AppModule library = new com.rallevel.library.init.CrashReportModule();
}

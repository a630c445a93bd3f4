package com.rallevel.knowledge;

import com.rallevel.library.module.AppModule;

public final class ServiceLocator {

  /**
   * One shared AppModule instance, created when this class is first loaded.
   */
  public static final AppModule library = new com.rallevel.library.module.CrashReportModule();
}

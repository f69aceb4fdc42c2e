/*
 * Adapts the crashlytics Logger interface to an slf4j logger named by LOG_TAG, which the
 * constructor gets from LoggerFactory. Each logging method forwards its message, and throwable
 * where given, to the matching slf4j call through cached Groovy call sites: info to info, debug to
 * debug, warning to warn, error to error. The level is kept in a field set at construction or by
 * setLevel, and setLogger can swap the slf4j target afterwards.
 */
package com.google.firebase.crashlytics.gradle;

import groovy.lang.GroovyObject;
import groovy.lang.MetaClass;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.BytecodeInterface8;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import com.google.firebase.crashlytics.logging.Logger;
import com.google.firebase.crashlytics.logging.Logger.Level;

public class GradleLogger implements Logger, GroovyObject {
  public GradleLogger(Level level) {
    try {
    CallSite[] callSites = getCallSites();
    this.metaClass = this.createMetaClass();
    // callSites[0] is LoggerFactory.getLogger(LOG_TAG), so every GradleLogger asks slf4j for the
    // same logger name.
    this.logger = (org.slf4j.Logger) ScriptBytecodeAdapter.castToType(
        callSites[0].call(org.slf4j.LoggerFactory.class, LOG_TAG), org.slf4j.Logger.class);
    // Both branches store the level; the dynamic one runs only when the standard metaclass is
    // disabled.
    if (!BytecodeInterface8.disabledStandardMetaClass()) {
      this.setLevel(level);
    } else {
      callSites[1].callCurrent(this, level);
    }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public void setLevel(Level level) {
    // Called only to build the call site cache; the result is unused.
    getCallSites();
    this.level = level;
  }

  /**
   * Only verbose consults the level. It forwards when level.allows(VERBOSE) is true, and then
   * writes at debug. A null level fails the call.
   */
  @Override
  public void verbose(String message) {
    try {
    CallSite[] callSites = GradleLogger.getCallSites();
    // callSites[2] is allows and callSites[3] reads Level.VERBOSE; the answer is coerced by Groovy
    // truth.
    if (DefaultTypeTransformation.booleanUnbox(
        callSites[2].call(this.level, callSites[3].callGetProperty(Level.class)))) {
      callSites[4].call(this.logger, message);
    }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public void info(String message) {
    try {
    CallSite[] callSites = GradleLogger.getCallSites();
    // Sent to slf4j info without checking level; whether it shows depends on the slf4j backend's
    // configuration.
    callSites[6].call(this.logger, message);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public void debug(String message) {
    try {
    CallSite[] callSites = GradleLogger.getCallSites();
    // Uses call site 5, a separate slot from verbose's 4 though both name debug; each slot caches
    // its own dispatch.
    callSites[5].call(this.logger, message);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public void warning(String message, Throwable throwable) {
    try {
    CallSite[] callSites = GradleLogger.getCallSites();
    // Maps to slf4j warn(String, Throwable); the throwable is passed on as given, null included.
    callSites[7].call(this.logger, message, throwable);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public void error(String message, Throwable throwable) {
    try {
    CallSite[] callSites = GradleLogger.getCallSites();
    // Maps to slf4j error(String, Throwable) with the same pass-through of the throwable.
    callSites[8].call(this.logger, message, throwable);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Index i names callSites[i]; the array is sized 9 in createCallSiteArray, so a new name needs a
   * larger array.
   */
  private static void initCallSiteNames(String[] strings) {
    strings[0] = "getLogger";
    strings[1] = "setLevel";
    strings[2] = "allows";
    strings[3] = "VERBOSE";
    strings[4] = "debug";
    strings[5] = "debug";
    strings[6] = "info";
    strings[7] = "warn";
    strings[8] = "error";
  }

  private static CallSiteArray createCallSiteArray() {
    String[] strings = new String[9];
    GradleLogger.initCallSiteNames(strings);
    return new CallSiteArray(GradleLogger.class, strings);
  }

  /**
   * A cleared or missing soft cache is rebuilt and stored again.
   */
  private static CallSite[] getCallSites() {
    CallSiteArray callSiteArray;
    SoftReference reference = callSiteCache;
    if (reference == null || (callSiteArray = (CallSiteArray) reference.get()) == null) {
      callSiteArray = GradleLogger.createCallSiteArray();
      callSiteCache = new SoftReference<>(callSiteArray);
    }
    return callSiteArray.array;
  }

  protected MetaClass createMetaClass() {
    if (GradleLogger.class != GradleLogger.class) {
      return ScriptBytecodeAdapter.initMetaClass((Object) this);
    }
    ClassInfo classInfo = $staticClassInfo;
    if (classInfo == null) {
      GradleLogger.$staticClassInfo = classInfo =
          ClassInfo.getClassInfo(GradleLogger.class);
    }
    return classInfo.getMetaClass();
  }

  @Override
  public Object invokeMethod(String methodName, Object args) {
    return this.getMetaClass().invokeMethod(this, methodName, args);
  }

  @Override
  public void setMetaClass(MetaClass metaClass) {
    this.metaClass = metaClass;
  }

  /**
   * Replaces the slf4j target for all later calls; the one fetched by the constructor is dropped.
   */
  public void setLogger(org.slf4j.Logger logger) {
    this.logger = logger;
  }

  public final String getLogTag() {
    return LOG_TAG;
  }

  @Override
  public void setProperty(String propertyName, Object newValue) {
    this.getMetaClass().setProperty(this, propertyName, newValue);
  }

  public Level getLevel() {
    return this.level;
  }

  @Override
  public MetaClass getMetaClass() {
    MetaClass metaClass = this.metaClass;
    if (metaClass != null) {
      return metaClass;
    }
    this.metaClass = this.createMetaClass();
    return this.metaClass;
  }

  @Override
  public Object getProperty(String propertyName) {
    return this.getMetaClass().getProperty(this, propertyName);
  }

  public org.slf4j.Logger getLogger() {
    return this.logger;
  }

  /**
   * Final with a literal initializer, so it is a compile-time constant and already in place when
   * the constructor body reads it.
   */
  private final String LOG_TAG = "com.google.firebase.crashlytics";
  private org.slf4j.Logger logger;
  /**
   * Set by the constructor or setLevel and read by verbose.
   */
  private Level level;
  private static SoftReference callSiteCache;
  public static transient boolean metaClassModified;
  private static ClassInfo $staticClassInfo;
  private transient MetaClass metaClass;

  // Rethrows a checked throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

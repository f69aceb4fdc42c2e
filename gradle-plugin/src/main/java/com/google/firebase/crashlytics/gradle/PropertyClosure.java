/*
 * Copies one named property from a source object onto the closure's owner, skipping null values.
 * applyExtension creates it with the target extension as owner and the source in a Reference, then
 * calls it once per property name. Reads and writes go through Groovy call sites cached per class.
 */
package com.google.firebase.crashlytics.gradle;

import groovy.lang.Closure;
import groovy.lang.MetaClass;
import groovy.lang.Reference;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;

public class PropertyClosure extends Closure implements GeneratedClosure {

  /**
   * Reads the named property from the referenced object and, when it is set,
   * assigns it to the same property through this closure.
   */
  public Object doCall(Object it) {
    try {
    CallSite[] callSites = getCallSites();
    // callSites[0] calls getProperty on the source with the name, e.g. "mappingFile" yields the
    // source's mapping file value.
    Object value = callSites[0].call(reference.get(), it);
    // Only null is skipped: a Boolean false still counts as set, so false in a later layer
    // overrides an earlier true.
    if (ScriptBytecodeAdapter.compareNotEqual(value, null)) {
      // callSites[1] calls setProperty on this closure, which passes the write to the owner under
      // Groovy's default owner-first resolution; the result is null either way.
      return callSites[1].callCurrent(this, it, value);
    }
    return null;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * The owner receives the property writes; the Reference supplies the values.
   */
  public PropertyClosure(Object _outerInstance, Object _thisObject, Reference reference) {
    super(_outerInstance, _thisObject);
    getCallSites();
    this.reference = reference;
  }

  /**
   * Index i names callSites[i]; createCallSiteArray sizes the array to 2.
   */
  private static void initCallSiteNames(String[] strings) {
    strings[0] = "getProperty";
    strings[1] = "setProperty";
  }

  private static CallSiteArray createCallSiteArray() {
    String[] strings = new String[2];
    initCallSiteNames(strings);
    return new CallSiteArray(PropertyClosure.class, strings);
  }

  /**
   * A cleared or missing soft cache is rebuilt from the names.
   */
  private static CallSite[] getCallSites() {
    CallSiteArray callSiteArray;
    SoftReference reference = callSiteCache;
    if (reference == null || (callSiteArray = (CallSiteArray) reference.get()) == null) {
      callSiteArray = PropertyClosure.createCallSiteArray();
      callSiteCache = new SoftReference<>(callSiteArray);
    }
    return callSiteArray.array;
  }

  protected MetaClass createMetaClass() {
    if (PropertyClosure.class != PropertyClosure.class) {
      return ScriptBytecodeAdapter.initMetaClass((Object) this);
    }
    ClassInfo classInfo = $staticClassInfo;
    if (classInfo == null) {
      PropertyClosure.$staticClassInfo = classInfo = ClassInfo.getClassInfo(PropertyClosure.class);
    }
    return classInfo.getMetaClass();
  }

  /**
   * Returns the source object, not the owner that receives writes.
   */
  public Object getReference() {
    getCallSites();
    return reference.get();
  }

  private static SoftReference callSiteCache;
  /**
   * Holds the source object; set once in the constructor.
   */
  private Reference reference;
  public static transient boolean metaClassModified;
  private static ClassInfo $staticClassInfo;

  // Rethrows a checked throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

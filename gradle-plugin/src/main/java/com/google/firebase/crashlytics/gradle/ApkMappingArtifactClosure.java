/*
 * A Groovy closure that asks the captured variant for its final artifact of the APK_MAPPING type
 * and then calls get() on the result. The APK_MAPPING type is read from the captured
 * artifactTypes. Both captured values are held in Reference cells, so the closure sees whatever
 * they hold when it is called, not when it was built. Every dynamic call goes through a call-site
 * array that is built lazily from the names in a(String[]) and kept behind a soft reference.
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

/**
 * Returns the variant's final APK mapping artifact.
 */
public class ApkMappingArtifactClosure extends Closure implements GeneratedClosure {
  private static ClassInfo c;
  public static transient boolean d;
  /**
   * Soft reference to the shared call-site array. The garbage collector may clear it, and f() then
   * builds a fresh one.
   */
  private static SoftReference e;
  private Reference variant;
  private Reference artifactTypes;

  public ApkMappingArtifactClosure(Object _outerInstance, Object _thisObject, Reference variant, Reference artifactTypes) {
    super(_outerInstance, _thisObject);
    // Makes the call-site array exist before the closure is used; the array returned here is
    // discarded.
    f();
    this.variant = variant;
    this.artifactTypes = artifactTypes;
  }

  /**
   * There are three names, so e() sizes the array to three; the indices match doCall(Object).
   */
  private static void a(String[] names) {
    names[0] = "get";
    names[1] = "getFinalArtifact";
    names[2] = "APK_MAPPING";
  }

  private static CallSiteArray e() {
    String[] names = new String[3];
    a(names);
    return new CallSiteArray(ApkMappingArtifactClosure.class, names);
  }

  private static CallSite[] f() {
    SoftReference cached = e;
    CallSiteArray callSiteArray;
    // Rebuilds both when nothing was cached yet and when the soft reference was cleared. Two
    // threads racing here may each build an array, but both are built from the same names, so
    // either one serves.
    if (cached == null || (callSiteArray = (CallSiteArray) cached.get()) == null) {
      callSiteArray = e();
      e = new SoftReference<>(callSiteArray);
    }

    return callSiteArray.array;
  }

  protected MetaClass a() {
    if (ApkMappingArtifactClosure.class != ApkMappingArtifactClosure.class) {
      return ScriptBytecodeAdapter.initMetaClass(this);
    } else {
      // Looks up the class info once and keeps it in a static field so later metaclass requests
      // skip the lookup.
      ClassInfo classInfo = c;
      if (classInfo == null) {
        classInfo = ClassInfo.getClassInfo(ApkMappingArtifactClosure.class);
        c = classInfo;
      }

      return classInfo.getMetaClass();
    }
  }

  public Object doCall(Object it) {
    try {
      CallSite[] callSites = f();
      // Reads inside out: slot 2 reads APK_MAPPING from artifactTypes, slot 1 calls
      // getFinalArtifact on the variant with that type, and slot 0 calls get() on what it returns.
      // The argument it is not used.
      return callSites[0].call(callSites[1].call(this.variant.get(), callSites[2].callGetProperty(this.artifactTypes.get())));
    } catch (Throwable thrown) {
      // Any exception from the dynamic calls, checked or not, propagates unchanged instead of
      // being wrapped.
      throw rethrow$(thrown);
    }
  }

  /**
   * Runs the closure with a null argument, which doCall(Object) ignores.
   */
  public Object doCall() {
    f();
    return this.doCall((Object)null);
  }

  public Object getArtifactTypes() {
    f();
    return this.artifactTypes.get();
  }

  public Object getVariant() {
    f();
    return this.variant.get();
  }

  // Rethrows the throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }

}

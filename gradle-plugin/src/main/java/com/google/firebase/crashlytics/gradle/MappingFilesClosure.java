/*
 * A Groovy closure that turns the captured file name into a file collection by calling
 * project.file(fileName) and passing the result to project.files(...). It returns whatever files
 * gives back. The project and the file name live in shared Reference cells, so a change made to
 * them before the call is seen. Dynamic calls use a call-site array built from the names in
 * a(String[]); f() keeps it behind a soft reference and refills it when the reference is cleared.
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
import org.codehaus.groovy.runtime.typehandling.ShortTypeHandling;

/**
 * Resolves the captured file name against the project and wraps it in a file collection.
 */
public class MappingFilesClosure extends Closure implements GeneratedClosure {
  private static ClassInfo c;
  public static transient boolean d;
  /**
   * Softly held call-site cache, shared by all instances; it may be cleared under memory pressure
   * and is rebuilt on demand.
   */
  private static SoftReference e;
  private Reference project;
  private Reference fileName;

  public MappingFilesClosure(Object _outerInstance, Object _thisObject, Reference project, Reference fileName) {
    super(_outerInstance, _thisObject);
    // Builds the call-site cache up front; the returned array is not kept.
    f();
    this.project = project;
    this.fileName = fileName;
  }

  /**
   * These indices match doCall(Object), and e() sizes the array to two.
   */
  private static void a(String[] names) {
    names[0] = "files";
    names[1] = "file";
  }

  private static CallSiteArray e() {
    String[] names = new String[2];
    a(names);
    return new CallSiteArray(MappingFilesClosure.class, names);
  }

  private static CallSite[] f() {
    SoftReference cached = e;
    CallSiteArray callSiteArray;
    // Covers both the first call and a reference the collector has cleared; both cases rebuild the
    // same two-slot array.
    if (cached == null || (callSiteArray = (CallSiteArray) cached.get()) == null) {
      callSiteArray = e();
      e = new SoftReference<>(callSiteArray);
    }

    return callSiteArray.array;
  }

  protected MetaClass a() {
    if (MappingFilesClosure.class != MappingFilesClosure.class) {
      return ScriptBytecodeAdapter.initMetaClass(this);
    } else {
      ClassInfo classInfo = c;
      if (classInfo == null) {
        classInfo = ClassInfo.getClassInfo(MappingFilesClosure.class);
        c = classInfo;
      }

      return classInfo.getMetaClass();
    }
  }

  public Object doCall(Object it) {
    try {
      CallSite[] callSites = f();
      // Slot 1 resolves the name through project.file, and slot 0 wraps that single result with
      // project.files. The argument it is ignored, so with the same captured values the closure
      // gives the same result however it is invoked.
      return callSites[0].call(this.project.get(), callSites[1].call(this.project.get(), this.fileName.get()));
    } catch (Throwable thrown) {
      // Passes checked and unchecked exceptions through as they are, without wrapping.
      throw rethrow$(thrown);
    }
  }

  public Object doCall() {
    f();
    return this.doCall((Object)null);
  }

  public String getFileName() {
    f();
    // Converts the held value with Groovy's string cast, because the Reference itself is untyped.
    return ShortTypeHandling.castToString(this.fileName.get());
  }

  public Object getProject() {
    f();
    return this.project.get();
  }

  // Rethrows the throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }

}

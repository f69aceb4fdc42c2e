/*
 * A Groovy closure that links its argument, normally a task, to the captured task. If the captured
 * dependsOn value is Groovy-true it calls it.dependsOn(task); otherwise it calls
 * it.finalizedBy(task). Both captured values sit in Reference cells shared with whoever built the
 * closure, such as MinifyTaskFinalizerClosure, so they are read at call time. Calls use a softly
 * cached call-site array built from the names in a(String[]).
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
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * Makes the given task either depend on or be finalized by the captured task.
 */
public class TaskOrderClosure extends Closure implements GeneratedClosure {
  private static ClassInfo c;
  public static transient boolean d;
  /**
   * Soft reference to the call-site array; f() refills it after the collector clears it.
   */
  private static SoftReference e;
  private Reference dependsOn;
  private Reference task;

  public TaskOrderClosure(Object _outerInstance, Object _thisObject, Reference dependsOn, Reference task) {
    super(_outerInstance, _thisObject);
    // Builds the call-site cache before first use; the returned array is dropped.
    f();
    this.dependsOn = dependsOn;
    this.task = task;
  }

  /**
   * These indices match the call sites used in doCall(Object), and e() sizes the array to two.
   */
  private static void a(String[] names) {
    names[0] = "dependsOn";
    names[1] = "finalizedBy";
  }

  private static CallSiteArray e() {
    String[] names = new String[2];
    a(names);
    return new CallSiteArray(TaskOrderClosure.class, names);
  }

  private static CallSite[] f() {
    SoftReference cached = e;
    CallSiteArray callSiteArray;
    // Rebuilds when nothing is cached or the soft reference has been cleared.
    if (cached == null || (callSiteArray = (CallSiteArray) cached.get()) == null) {
      callSiteArray = e();
      e = new SoftReference<>(callSiteArray);
    }

    return callSiteArray.array;
  }

  protected MetaClass a() {
    if (TaskOrderClosure.class != TaskOrderClosure.class) {
      return ScriptBytecodeAdapter.initMetaClass(this);
    } else {
      ClassInfo classInfo = c;
      if (classInfo == null) {
        classInfo = ClassInfo.getClassInfo(TaskOrderClosure.class);
        c = classInfo;
      }

      return classInfo.getMetaClass();
    }
  }

  public Object doCall(Object it) {
    try {
      CallSite[] callSites = f();
      // Groovy truth picks the branch, so null, false or 0 all choose finalizedBy. For example,
      // with dependsOn true and captured task T, running this on task X makes X depend on T. With
      // dependsOn false, T runs after X finishes.
      return DefaultTypeTransformation.booleanUnbox(this.dependsOn.get()) ? callSites[0].call(it, this.task.get()) : callSites[1].call(it, this.task.get());
    } catch (Throwable thrown) {
      // Rethrows any failure from dependsOn or finalizedBy as it is.
      throw rethrow$(thrown);
    }
  }

  public Object doCall() {
    f();
    return this.doCall((Object)null);
  }

  public Object getDependsOn() {
    f();
    return this.dependsOn.get();
  }

  public Object getTask() {
    f();
    return this.task.get();
  }

  // Rethrows the throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }

}

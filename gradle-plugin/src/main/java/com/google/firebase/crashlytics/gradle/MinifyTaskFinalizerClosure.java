/*
 * A Groovy closure called with a key: it indexes the captured task container with that argument,
 * as tasks[it]. If the entry it finds is Groovy-true, the closure configures that entry with a new
 * TaskOrderClosure built from the captured dependsOn flag and task. A falsy lookup such as null
 * makes the closure return null and do nothing. The dependsOn and task Reference cells are passed
 * on as they are, so the inner closure shares them with this one. Calls go through a softly cached
 * call-site array that g() rebuilds when needed.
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
 * Looks up the entry for the given key and, when one is found, configures it with a {@link TaskOrderClosure}.
 */
public class MinifyTaskFinalizerClosure extends Closure implements GeneratedClosure {
  private static ClassInfo d;
  public static transient boolean e;
  private static SoftReference f;
  private Reference tasks;
  private Reference dependsOn;
  private Reference task;

  public MinifyTaskFinalizerClosure(Object _outerInstance, Object _thisObject, Reference tasks, Reference dependsOn, Reference task) {
    super(_outerInstance, _thisObject);
    // Makes sure the call-site array exists before first use.
    g();
    this.tasks = tasks;
    this.dependsOn = dependsOn;
    this.task = task;
  }

  /**
   * These indices are the ones doCall(Object) uses, and f() must size the array to match.
   */
  private static void a(String[] names) {
    names[0] = "getAt";
    names[1] = "configure";
  }

  private static CallSiteArray f() {
    String[] names = new String[2];
    a(names);
    return new CallSiteArray(MinifyTaskFinalizerClosure.class, names);
  }

  private static CallSite[] g() {
    SoftReference cached = f;
    CallSiteArray callSiteArray;
    // Rebuilds the two-slot array when none is cached yet or the soft reference was cleared.
    if (cached == null || (callSiteArray = (CallSiteArray) cached.get()) == null) {
      callSiteArray = f();
      f = new SoftReference<>(callSiteArray);
    }

    return callSiteArray.array;
  }

  protected MetaClass a() {
    if (MinifyTaskFinalizerClosure.class != MinifyTaskFinalizerClosure.class) {
      return ScriptBytecodeAdapter.initMetaClass(this);
    } else {
      ClassInfo classInfo = d;
      if (classInfo == null) {
        classInfo = ClassInfo.getClassInfo(MinifyTaskFinalizerClosure.class);
        d = classInfo;
      }

      return classInfo.getMetaClass();
    }
  }

  public Object doCall(Object it) {
    try {
      CallSite[] callSites = g();
      // Indexes the tasks with the argument, like tasks[it].
      Object handler = callSites[0].call(this.tasks.get(), it);
      // booleanUnbox applies Groovy truth, so null or any other falsy entry skips configure. The
      // new TaskOrderClosure takes this closure as its owner and the same this-object. On a Gradle
      // task, configure runs that closure with the task as its argument, which orders the captured
      // task against the entry.
      return DefaultTypeTransformation.booleanUnbox(handler) ? callSites[1].call(handler, new TaskOrderClosure(this, this.getThisObject(), this.dependsOn, this.task)) : null;
    } catch (Throwable thrown) {
      // Passes any exception from the lookup or from configure through unchanged.
      throw rethrow$(thrown);
    }
  }

  public Object doCall() {
    g();
    // Without an argument, the lookup becomes tasks[null].
    return this.doCall((Object)null);
  }

  public Object getDependsOn() {
    g();
    return this.dependsOn.get();
  }

  public Object getTasks() {
    g();
    return this.tasks.get();
  }

  public Object getTask() {
    g();
    return this.task.get();
  }

  // Rethrows the throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }

}

/*
 * Builds a settings object from a Gradle Project. deriveFrom first uses Groovy's hasProperty to
 * check that the project has an android property, and throws a GradleException if it does not.
 * Otherwise it creates an empty ProjectSettings and runs a local closure over it with Groovy's
 * with. That closure sets the two flags from the project's plugin container and logs a warning
 * when the library flag ends up set. Dynamic property access and method calls on the settings go
 * through a MetaClass that is created lazily and cached in field c.
 */
package com.google.firebase.crashlytics.gradle;

import groovy.lang.Closure;
import groovy.lang.GroovyObject;
import groovy.lang.MetaClass;
import groovy.lang.Reference;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;
import org.gradle.api.GradleException;
import org.gradle.api.Project;

/**
 * Records, for a project that has an Android plugin, whether DexGuard is applied and whether it is an
 * Android library project.
 */
public class ProjectSettings implements GroovyObject {
  private static ClassInfo d;
  public static transient boolean e;
  private static SoftReference f;
  /**
   * Stays false until deriveFrom's closure sets it. A ProjectSettings made with the public
   * constructor alone keeps both flags false.
   */
  private boolean dexguardPresent;
  private boolean libraryProject;
  /**
   * Transient, so it is left out of Java serialization; getMetaClass() rebuilds it whenever it is
   * null.
   */
  private transient MetaClass c;

  public static ProjectSettings deriveFrom(final Project project) {
    try {
      // Wrapping the project in a Reference lets the local closure capture it.
      Reference projectRef = new Reference(project);
      CallSite[] callSites = h();
      // hasProperty returns a property object or null, and Groovy truth turns null into false. A
      // project with no android property therefore takes the throw branch.
      if (!DefaultTypeTransformation.booleanUnbox(callSites[0].call(projectRef.get(), "android"))) {
        // The exception is constructed through a call site and thrown here; the outer catch passes
        // it on unchanged.
        throw (Throwable)callSites[1].callConstructor(GradleException.class, "Crashlytics was applied to a project without an Android plugin. Please make sure the Crashlytics plugin is applied after the appropriate Android plugin for your project.");
      } else {
        // Fills in the plugin flags from the project's applied plugins.
        class PluginFlagsClosure extends Closure implements GeneratedClosure {
          private static ClassInfo b;
          public static transient boolean c;
          private static SoftReference d;
          /**
           * Holds the same Reference that deriveFrom created, so both see one project.
           */
          private Reference project;

          public PluginFlagsClosure(Object _outerInstance, Object _thisObject, Reference project) {
            super(_outerInstance, _thisObject);
            e();
            this.project = project;
          }

          private static void a(String[] names) {
            names[0] = "hasPlugin";
            names[1] = "getPlugins";
            names[2] = "hasPlugin";
            names[3] = "getPlugins";
            names[4] = "libraryProject";
            names[5] = "warn";
            names[6] = "logger";
          }

          private static CallSiteArray d() {
            // Seven slots, indices 0 to 6, matching a(String[]). hasPlugin and getPlugins each
            // appear twice because each flag has its own call sites.
            String[] names = new String[7];
            a(names);
            return new CallSiteArray(PluginFlagsClosure.class, names);
          }

          private static CallSite[] e() {
            SoftReference cached = d;
            CallSiteArray callSiteArray;
            if (cached == null || (callSiteArray = (CallSiteArray) cached.get()) == null) {
              callSiteArray = d();
              d = new SoftReference<>(callSiteArray);
            }

            return callSiteArray.array;
          }

          protected MetaClass a() {
            if (PluginFlagsClosure.class != PluginFlagsClosure.class) {
              return ScriptBytecodeAdapter.initMetaClass(this);
            } else {
              ClassInfo classInfo = b;
              if (classInfo == null) {
                classInfo = ClassInfo.getClassInfo(PluginFlagsClosure.class);
                b = classInfo;
              }

              return classInfo.getMetaClass();
            }
          }

          public Object doCall(Object it) {
            try {
              CallSite[] callSites = e();
              // Slot 1 gets the project's plugin container, and slot 0 asks whether the first
              // plugin id is applied. The boolean is written as property dexguardPresent. Because
              // with makes the new ProjectSettings the delegate and resolves against it first, the
              // write reaches that instance's setter.
              ScriptBytecodeAdapter.setGroovyObjectProperty(callSites[0].call(callSites[1].call(this.project.get()), "dexguard"), PluginFlagsClosure.class, this, "dexguardPresent");
              // Same steps for the android-library plugin id, with the result stored in
              // libraryProject.
              ScriptBytecodeAdapter.setGroovyObjectProperty(callSites[2].call(callSites[3].call(this.project.get()), "android-library"), PluginFlagsClosure.class, this, "libraryProject");
              // Reads libraryProject back through the same delegate lookup, so the warning follows
              // the value just written.
              if (DefaultTypeTransformation.booleanUnbox(callSites[4].callGroovyObjectGetProperty(this))) {
                // Logs at warn level through the project's logger; the build is not stopped.
                callSites[5].call(callSites[6].callGetProperty(this.project.get()), "Crashlytics was applied to an android-library project. \nAndroid-library support is currently an incubating feature. \nContact us at https://firebase.google.com/support/troubleshooter/contact with any issues.");
              }
              // Returning it makes with yield the new instance. Any other result would fail the
              // cast to ProjectSettings below.
              return it;
            } catch (Throwable thrown) {
              throw rethrow$(thrown);
            }
          }

          public Object b() {
            e();
            return this.doCall((Object)null);
          }

          public Project c() {
            e();
            try {
              return (Project)ScriptBytecodeAdapter.castToType(this.project.get(), Project.class);
            } catch (Throwable thrown) {
              throw rethrow$(thrown);
            }
          }
        }
        // Slot 3 constructs the empty settings, and slot 2 runs the closure on it through with.
        // The closure receives ProjectSettings.class as both owner and this-object because
        // deriveFrom is static and has no instance to give.
        return (ProjectSettings)ScriptBytecodeAdapter.castToType(callSites[2].call(callSites[3].callConstructor(ProjectSettings.class), new PluginFlagsClosure(ProjectSettings.class, ProjectSettings.class, projectRef)), ProjectSettings.class);
      }
    } catch (Throwable thrown) {
      // Also carries the GradleException from the missing-android branch out unchanged.
      throw rethrow$(thrown);
    }
  }

  private static void a(String[] names) {
    names[0] = "hasProperty";
    names[1] = "<$constructor$>";
    names[2] = "with";
    names[3] = "<$constructor$>";
  }

  private static CallSiteArray g() {
    String[] names = new String[4];
    a(names);
    return new CallSiteArray(ProjectSettings.class, names);
  }

  private static CallSite[] h() {
    SoftReference cached = f;
    CallSiteArray callSiteArray;
    if (cached == null || (callSiteArray = (CallSiteArray) cached.get()) == null) {
      callSiteArray = g();
      f = new SoftReference<>(callSiteArray);
    }

    return callSiteArray.array;
  }

  public ProjectSettings() {
    h();
    // Fetches the metaclass eagerly; getMetaClass() still covers the case where c is null later,
    // such as after setMetaClass(null).
    this.c = this.a();
  }

  protected MetaClass a() {
    if (ProjectSettings.class != ProjectSettings.class) {
      return ScriptBytecodeAdapter.initMetaClass(this);
    } else {
      ClassInfo classInfo = d;
      if (classInfo == null) {
        classInfo = ClassInfo.getClassInfo(ProjectSettings.class);
        d = classInfo;
      }

      return classInfo.getMetaClass();
    }
  }

  /**
   * Returns the first flag, the same value as isDexguardPresent().
   */
  public boolean b() {
    if (this.dexguardPresent) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns the second flag, the same value as isLibraryProject().
   */
  public boolean c() {
    if (this.libraryProject) {
      return true;
    } else {
      return false;
    }
  }

  public Object getProperty(String propertyName) {
    // Property reads and writes and method calls all route through getMetaClass(), so a metaclass
    // set with setMetaClass changes how they resolve.
    return this.getMetaClass().getProperty(this, propertyName);
  }

  public Object invokeMethod(String name, Object args) {
    return this.getMetaClass().invokeMethod(this, name, args);
  }

  public void setMetaClass(MetaClass metaClass) {
    this.c = metaClass;
  }

  /**
   * Sets the first flag. setLibraryProject(boolean) sets the second.
   */
  public void setDexguardPresent(boolean value) {
    this.dexguardPresent = value;
  }

  public void setProperty(String propertyName, Object newValue) {
    this.getMetaClass().setProperty(this, propertyName, newValue);
  }

  public void setLibraryProject(boolean value) {
    this.libraryProject = value;
  }

  public boolean isDexguardPresent() {
    return this.dexguardPresent;
  }

  public boolean isLibraryProject() {
    return this.libraryProject;
  }

  public MetaClass getMetaClass() {
    // When c is null, a() builds the metaclass and the result is cached for later calls.
    if (this.c != null) {
      return this.c;
    } else {
      this.c = this.a();
      return this.c;
    }
  }

  // Rethrows the throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }

}

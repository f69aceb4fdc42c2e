/*
 * Builds the combined Crashlytics settings by layering configuration blocks. createExtension
 * starts from a default instance, then merges in the project's firebaseCrashlytics extension, the
 * build type's, and each product flavor's, in that order, through applyExtension. applyExtension
 * copies only non-null properties, so a later layer overrides an earlier one only where it sets a
 * value. Reads, writes and dynamic calls go through Groovy's MetaClass and a per-class call site
 * array that is held softly and rebuilt when cleared.
 */
package com.google.firebase.crashlytics.gradle;

import groovy.lang.Closure;
import groovy.lang.GroovyObject;
import groovy.lang.MetaClass;
import groovy.lang.Reference;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.BytecodeInterface8;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * Holds the Crashlytics mapping file and native symbol upload settings.
 */
public class CrashlyticsExtension implements GroovyObject {
  /**
   * Name under which each settings block is looked up; call site names 2, 5, 7 and 11 in
   * initCallSiteNames hold the same text as literals, so a rename must change them too.
   */
  public static final String EXTENSION_NAME = "firebaseCrashlytics";

  /**
   * The exact list applyExtension walks; a property left out of it is never merged from any layer.
   */
  public static final String[] EXTENSION_PROPERTIES = new String[] {
      "mappingFile",
      "mappingFileUploadEnabled",
      "nativeSymbolUploadEnabled",
      "unstrippedNativeLibsDir",
      "strippedNativeLibsDir"
  };

  /**
   * Creates the Crashlytics extension from defaults, then applies the
   * project-level, build type and product flavor extensions in turn.
   */
  public static CrashlyticsExtension createExtension(Object extensionContainer,
      Object androidExtension) {
    try {
    // Each index selects the call site whose name sits at that index in initCallSiteNames, e.g.
    // callSites[4] is applyExtension.
    CallSite[] callSites = getCallSites();
    Reference extension = new Reference(null);
    // The direct call is taken only when no metaclass change is flagged and the standard metaclass
    // is active; otherwise createDefaultExtension is dispatched dynamically so a metaclass change
    // to it is respected. Both paths give a fresh default instance.
    CrashlyticsExtension initialExtension =
        !metaClassModified && !BytecodeInterface8.disabledStandardMetaClass()
            ? createDefaultExtension()
            : (CrashlyticsExtension) ScriptBytecodeAdapter.castToType(
                callSites[1].callStatic(CrashlyticsExtension.class), CrashlyticsExtension.class);
    // Held in a Reference so the flavor closure below merges into this same instance.
    extension.set(initialExtension);

    // Groovy truth: a null container, or a null extensions.firebaseCrashlytics on it, skips the
    // project layer; the && checks the container before dereferencing it.
    if (DefaultTypeTransformation.booleanUnbox(extensionContainer)
        && DefaultTypeTransformation.booleanUnbox(
            callSites[2].callGetProperty(callSites[3].callGetProperty(extensionContainer)))) {
      callSites[4].call(extension.get(),
          callSites[5].callGetProperty(callSites[6].callGetProperty(extensionContainer)));
    }

    // Reads androidExtension.buildType.extensions.firebaseCrashlytics; a null block skips the
    // build type layer, but androidExtension itself is dereferenced without a null check.
    if (DefaultTypeTransformation.booleanUnbox(callSites[7].callGetProperty(
        callSites[8].callGetProperty(callSites[9].callGetProperty(androidExtension))))) {
      // Example: project sets mappingFile "a.txt" and build type sets "b.txt", so "b.txt" remains;
      // if the build type left it null, "a.txt" would remain.
      callSites[10].call(extension.get(), callSites[11].callGetProperty(
          callSites[12].callGetProperty(callSites[13].callGetProperty(androidExtension))));
    }

    // Applies each product flavor's Crashlytics extension to the shared extension.
    class FlavorExtensionClosure extends Closure implements GeneratedClosure {
      /**
       * Lazily filled cache of this closure class's ClassInfo, read by createMetaClass.
       */
      private static ClassInfo $staticClassInfo;
      public static transient boolean metaClassModified;
      private static SoftReference callSiteCache;
      /**
       * The same Reference created in createExtension, so every flavor merges into one extension.
       */
      private Reference reference;

      /**
       * Called once per flavor; when two flavors set the same property, the one visited last wins.
       */
      public Object doCall(Object it) {
        try {
        CallSite[] callSites = getCallSites();
        // callSites[2] reads the static EXTENSION_NAME, so the flavor property name follows that
        // constant.
        return callSites[0].call(reference.get(),
            callSites[1].call(it, callSites[2].callGetProperty(CrashlyticsExtension.class)));
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      }

      /**
       * Owner and this-object are both the CrashlyticsExtension class, as createExtension is
       * static.
       */
      public FlavorExtensionClosure(Object _outerInstance, Object _thisObject,
          Reference reference) {
        super(_outerInstance, _thisObject);
        // Called only to build the call site cache; the result is discarded.
        getCallSites();
        this.reference = reference;
      }

      /**
       * Index i names callSites[i] in doCall; createCallSiteArray sizes the array to 3, so a new
       * name needs a larger array.
       */
      private static void initCallSiteNames(String[] strings) {
        strings[0] = "applyExtension";
        strings[1] = "getProperty";
        strings[2] = "EXTENSION_NAME";
      }

      private static CallSiteArray createCallSiteArray() {
        String[] strings = new String[3];
        initCallSiteNames(strings);
        return new CallSiteArray(FlavorExtensionClosure.class, strings);
      }

      /**
       * A cleared or never-built soft cache is rebuilt from the names and stored again.
       */
      private static CallSite[] getCallSites() {
        CallSiteArray callSiteArray;
        SoftReference reference = callSiteCache;
        if (reference == null || (callSiteArray = (CallSiteArray) reference.get()) == null) {
          callSiteArray = FlavorExtensionClosure.createCallSiteArray();
          callSiteCache = new SoftReference<>(callSiteArray);
        }
        return callSiteArray.array;
      }

      protected MetaClass createMetaClass() {
        if (FlavorExtensionClosure.class != FlavorExtensionClosure.class) {
          return ScriptBytecodeAdapter.initMetaClass((Object) this);
        }
        // The ClassInfo lookup is done once and kept in the static field.
        ClassInfo classInfo = $staticClassInfo;
        if (classInfo == null) {
          FlavorExtensionClosure.$staticClassInfo = classInfo =
              ClassInfo.getClassInfo(FlavorExtensionClosure.class);
        }
        return classInfo.getMetaClass();
      }

      /**
       * Returns the shared extension under construction, cast back to its type.
       */
      public CrashlyticsExtension getReference() {
        try {
        getCallSites();
        return (CrashlyticsExtension) ScriptBytecodeAdapter.castToType(reference.get(),
            CrashlyticsExtension.class);
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      }
    }

    // productFlavors.each runs the closure once per flavor; with no flavors the build type result
    // is returned as is.
    callSites[14].call(callSites[15].callGetProperty(androidExtension),
        new FlavorExtensionClosure(CrashlyticsExtension.class, CrashlyticsExtension.class,
            extension));

    // The Reference now holds the fully layered instance.
    return (CrashlyticsExtension) extension.get();
    } catch (Throwable thrown) {
      // Any throwable, checked or not, propagates unchanged and undeclared.
      throw rethrow(thrown);
    }
  }

  /**
   * Groovy named-argument construction: the no-arg constructor runs, then each map entry is set as
   * a property. Only nativeSymbolUploadEnabled gets a value, false; the nulls stay until some
   * layer sets a value, since applyExtension skips nulls.
   */
  private static CrashlyticsExtension createDefaultExtension() {
    try {
    return (CrashlyticsExtension) ScriptBytecodeAdapter.castToType(getCallSites()[0]
        .callConstructor(CrashlyticsExtension.class,
            ScriptBytecodeAdapter.createMap(new Object[] {
                "mappingFileUploadEnabled", null,
                "mappingFile", null,
                "nativeSymbolUploadEnabled", Boolean.valueOf(false),
                "unstrippedNativeLibsDir", null,
                "strippedNativeLibsDir", null})),
        CrashlyticsExtension.class);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * The metaclass is resolved eagerly here; getMetaClass also rebuilds it when the transient field
   * is null, e.g. after deserialization.
   */
  public CrashlyticsExtension() {
    getCallSites();
    this.metaClass = this.createMetaClass();
  }

  /**
   * Names 3 then 2, and 6 then 5, read the container's extensions.firebaseCrashlytics; 9, 8, 7 and
   * 13, 12, 11 read the build type's; 15 and 14 drive productFlavors.each.
   */
  private static void initCallSiteNames(String[] strings) {
    strings[0] = "<$constructor$>";
    strings[1] = "createDefaultExtension";
    strings[2] = "firebaseCrashlytics";
    strings[3] = "extensions";
    strings[4] = "applyExtension";
    strings[5] = "firebaseCrashlytics";
    strings[6] = "extensions";
    strings[7] = "firebaseCrashlytics";
    strings[8] = "extensions";
    strings[9] = "buildType";
    strings[10] = "applyExtension";
    strings[11] = "firebaseCrashlytics";
    strings[12] = "extensions";
    strings[13] = "buildType";
    strings[14] = "each";
    strings[15] = "productFlavors";
    strings[16] = "each";
  }

  private static CallSiteArray createCallSiteArray() {
    // Size 17 covers indices 0 to 16; adding a name means raising it.
    String[] strings = new String[17];
    initCallSiteNames(strings);
    return new CallSiteArray(CrashlyticsExtension.class, strings);
  }

  /**
   * The array is held softly, so it may be rebuilt after garbage collection.
   */
  private static CallSite[] getCallSites() {
    CallSiteArray callSiteArray;
    SoftReference reference = callSiteCache;
    if (reference == null || (callSiteArray = (CallSiteArray) reference.get()) == null) {
      callSiteArray = CrashlyticsExtension.createCallSiteArray();
      callSiteCache = new SoftReference<>(callSiteArray);
    }
    return callSiteArray.array;
  }

  /** Copies each property that other has set onto this extension, and returns this. */
  public CrashlyticsExtension applyExtension(CrashlyticsExtension other) {
    // Owner and this-object are this extension, so the setProperty the closure issues lands here;
    // the Reference holds the source.
    PropertyClosure copy = new PropertyClosure(this, this, new Reference(other));
    // Properties are copied independently, so their order does not change the result.
    for (String name : EXTENSION_PROPERTIES) {
      copy.call(name);
    }
    // createExtension ignores this return value and relies on the in-place change.
    return this;
  }

  public static String getExtensionName() {
    return EXTENSION_NAME;
  }

  public static String[] getPropertyNames() {
    return EXTENSION_PROPERTIES;
  }

  /**
   * These keys hold the same text as the matching names in EXTENSION_PROPERTIES.
   */
  public static Object getStrippedNativeLibsDirKey() {
    return EXT_STRIPPED_NATIVE_LIBS_DIR;
  }

  public static Object getUnstrippedNativeLibsDirKey() {
    return EXT_UNSTRIPPED_NATIVE_LIBS_DIR;
  }

  /**
   * A subclass gets a metaclass for its own runtime class; the exact class reuses the cached
   * ClassInfo.
   */
  protected MetaClass createMetaClass() {
    if (this.getClass() != CrashlyticsExtension.class) {
      return ScriptBytecodeAdapter.initMetaClass((Object) this);
    }
    ClassInfo classInfo = $staticClassInfo;
    if (classInfo == null) {
      CrashlyticsExtension.$staticClassInfo = classInfo =
          ClassInfo.getClassInfo(CrashlyticsExtension.class);
    }
    return classInfo.getMetaClass();
  }

  @Override
  public Object getProperty(String propertyName) {
    // Goes through the metaclass, so a property change made there applies before the plain getter.
    return this.getMetaClass().getProperty(this, propertyName);
  }

  @Override
  public Object invokeMethod(String methodName, Object args) {
    return this.getMetaClass().invokeMethod(this, methodName, args);
  }

  @Override
  public void setMetaClass(MetaClass metaClass) {
    this.metaClass = metaClass;
  }

  public void setMappingFileUploadEnabled(Boolean boolean1) {
    this.mappingFileUploadEnabled = boolean1;
  }

  public String getMappingFile() {
    return this.mappingFile;
  }

  public void setNativeSymbolUploadEnabled(Boolean boolean1) {
    this.nativeSymbolUploadEnabled = boolean1;
  }

  public void setMappingFile(String string) {
    this.mappingFile = string;
  }

  @Override
  public void setProperty(String propertyName, Object newValue) {
    this.getMetaClass().setProperty(this, propertyName, newValue);
  }

  public Boolean getMappingFileUploadEnabled() {
    return this.mappingFileUploadEnabled;
  }

  public void setStrippedNativeLibsDir(String string) {
    this.strippedNativeLibsDir = string;
  }

  @Override
  public MetaClass getMetaClass() {
    // Lazy: a null field, as after deserializing the transient field, is rebuilt and stored.
    MetaClass metaClass = this.metaClass;
    if (metaClass != null) {
      return metaClass;
    }
    this.metaClass = this.createMetaClass();
    return this.metaClass;
  }

  public void setUnstrippedNativeLibsDir(String string) {
    this.unstrippedNativeLibsDir = string;
  }

  public Boolean getNativeSymbolUploadEnabled() {
    return this.nativeSymbolUploadEnabled;
  }

  public String getStrippedNativeLibsDir() {
    return this.strippedNativeLibsDir;
  }

  public String getUnstrippedNativeLibsDir() {
    return this.unstrippedNativeLibsDir;
  }

  public static final Object EXT_STRIPPED_NATIVE_LIBS_DIR = "strippedNativeLibsDir";
  public static final Object EXT_UNSTRIPPED_NATIVE_LIBS_DIR = "unstrippedNativeLibsDir";
  /**
   * Soft cache of the call site array; see getCallSites.
   */
  private static SoftReference callSiteCache;
  /**
   * Null means this layer left the value unset, which applyExtension treats as keeping the earlier
   * value.
   */
  private Boolean mappingFileUploadEnabled;
  private String mappingFile;
  private Boolean nativeSymbolUploadEnabled;
  private String strippedNativeLibsDir;
  private String unstrippedNativeLibsDir;
  /**
   * Checked by createExtension; when true, the default instance is created through dynamic
   * dispatch.
   */
  public static transient boolean metaClassModified;
  private static ClassInfo $staticClassInfo;
  /**
   * Transient, so getMetaClass recreates it on demand.
   */
  private transient MetaClass metaClass;

  // Rethrows a checked throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

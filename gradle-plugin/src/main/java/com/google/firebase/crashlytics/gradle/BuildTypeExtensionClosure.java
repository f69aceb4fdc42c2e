/*
 * Adds a CrashlyticsExtension, under CrashlyticsExtension.EXTENSION_NAME, to the extensions
 * container of whatever object it is called with. CrashlyticsPlugin.apply passes it to
 * android.buildTypes.all, so each build type gets its own settings block. Groovy dynamic calls go
 * through a lazily built call-site array whose indices match the names table. The meta class comes
 * from a ClassInfo cached per class.
 */
package com.google.firebase.crashlytics.gradle;

public class BuildTypeExtensionClosure extends groovy.lang.Closure implements org.codehaus.groovy.runtime.GeneratedClosure {
    private static org.codehaus.groovy.reflection.ClassInfo classInfo;
    public static transient boolean metaClassEnabled;
    private static java.lang.ref.SoftReference callSiteCache;

    public BuildTypeExtensionClosure(java.lang.Object _outerInstance, java.lang.Object _thisObject) {
        super(_outerInstance, _thisObject);
        org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
    }

    /**
     * bt is the build type supplied by the all(...) callback. Call sites 1, 2 and 0 read
     * bt.extensions, read the name constant, and then invoke create with that name and the
     * extension type. The result is whatever create returns.
     */
    public java.lang.Object doCall(java.lang.Object bt) {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            return arrstring[0].call(arrstring[1].callGetProperty(bt), (java.lang.Object)arrstring[2].callGetProperty(CrashlyticsExtension.class), CrashlyticsExtension.class);
        } catch (java.lang.Throwable t) {
            // Any throwable, checked or not, leaves unchanged through rethrow, so Gradle reports
            // the original failure.
            throw rethrow(t);
        }
    }

    /**
     * Slot i holds the method or property name that call site i dispatches. These three entries
     * must stay in step with the indices used in doCall.
     */
    private static void fillCallSiteNames(java.lang.String[] names) {
        names[0] = "create";
        names[1] = "extensions";
        names[2] = "EXTENSION_NAME";
    }

    private static org.codehaus.groovy.runtime.callsite.CallSiteArray createCallSiteArray() {
        java.lang.String[] names = new java.lang.String[3];
        fillCallSiteNames(names);
        return new org.codehaus.groovy.runtime.callsite.CallSiteArray(BuildTypeExtensionClosure.class, names);
    }

    private static org.codehaus.groovy.runtime.callsite.CallSite[] getCallSites() {
        java.lang.ref.SoftReference _class = callSiteCache;
        org.codehaus.groovy.runtime.callsite.CallSiteArray cached = null;
        // The soft reference lets the array be collected under memory pressure. A cleared or
        // never-set cache is rebuilt from fillCallSiteNames, and each rebuilt array holds the same
        // names, so whichever one ends up cached serves equally.
        if (_class == null || (cached = (org.codehaus.groovy.runtime.callsite.CallSiteArray)_class.get()) == null) {
            cached = createCallSiteArray();
            callSiteCache = new java.lang.ref.SoftReference(cached);
        }

        return cached.array;
    }

    protected groovy.lang.MetaClass createMetaClass() {
        // A subclass gets a fresh meta class from initMetaClass. Only the exact class uses the
        // ClassInfo kept in the static field, which is looked up once and then reused.
        if (this.getClass() != BuildTypeExtensionClosure.class) {
            return org.codehaus.groovy.runtime.ScriptBytecodeAdapter.initMetaClass(this);
        } else {
            org.codehaus.groovy.reflection.ClassInfo cachedClassInfo = classInfo;
            if (cachedClassInfo == null) {
                cachedClassInfo = org.codehaus.groovy.reflection.ClassInfo.getClassInfo(BuildTypeExtensionClosure.class);
                classInfo = cachedClassInfo;
            }

            return cachedClassInfo.getMetaClass();
        }

    }

    // Rethrows a checked throwable without declaring it.
    @java.lang.SuppressWarnings("unchecked")
    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable thrown) throws T {
        throw (T) thrown;
    }
}

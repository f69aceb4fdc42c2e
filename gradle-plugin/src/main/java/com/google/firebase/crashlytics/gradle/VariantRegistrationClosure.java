/*
 * A Groovy closure handed to the variant collection's all() callback in apply. Each doCall reads
 * the Project from the shared Reference, builds a fresh VariantStateProvider from it and the
 * variant argument, and dispatches registerCrashlyticsTasks. Both calls go through a two-entry
 * call site array, cached softly and rebuilt on demand. Any throwable passes out unchanged through
 * rethrow.
 */
package com.google.firebase.crashlytics.gradle;

/**
 * Runs once per application variant. It wraps the project and variant in a VariantStateProvider and
 * hands it to registerCrashlyticsTasks on the owning plugin. project is a Reference shared with
 * CrashlyticsPlugin.apply.
 */
public class VariantRegistrationClosure extends groovy.lang.Closure implements org.codehaus.groovy.runtime.GeneratedClosure {
    private static org.codehaus.groovy.reflection.ClassInfo classInfo;
    public static transient boolean metaClassEnabled;
    private static java.lang.ref.SoftReference callSiteCache;
    /**
     * Shared with apply and read on each call rather than copied. getProject casts its current
     * content.
     */
    private groovy.lang.Reference project;

    public VariantRegistrationClosure(java.lang.Object _outerInstance, java.lang.Object _thisObject, groovy.lang.Reference _project) {
        super(_outerInstance, _thisObject);
        org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
        this.project = _project;
    }

    /**
     * The variant goes straight to the VariantStateProvider constructor. This closure does not
     * check its type.
     */
    public java.lang.Object doCall(java.lang.Object variant) {
        try {
            // Index 0 is the VariantStateProvider constructor and index 1 is
            // registerCrashlyticsTasks, as set in fillCallSiteNames.
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            // A new wrapper is built on every call, so each variant gets its own
            // VariantStateProvider.
            ProjectVariantState.VariantStateProvider providedVariant = (ProjectVariantState.VariantStateProvider)org.codehaus.groovy.runtime.ScriptBytecodeAdapter.castToType(arrstring[0].callConstructor(ProjectVariantState.VariantStateProvider.class, project.get(), variant), ProjectVariantState.VariantStateProvider.class);
            // Resolved through the closure's owner, which is the CrashlyticsPlugin passed to the
            // constructor.
            return arrstring[1].callCurrent((groovy.lang.GroovyObject)this, project.get(), providedVariant);
        } catch (java.lang.Throwable t) {
            // A GradleException from registerCrashlyticsTasks, such as the one for missing native
            // library directories, leaves the all() callback as it was thrown.
            throw rethrow(t);
        }
    }

    private static void fillCallSiteNames(java.lang.String[] names) {
        names[0] = "<$constructor$>";
        names[1] = "registerCrashlyticsTasks";
    }

    private static org.codehaus.groovy.runtime.callsite.CallSiteArray createCallSiteArray() {
        // Two slots, matching indices 0 and 1. The size and the name table must change together.
        java.lang.String[] names = new java.lang.String[2];
        fillCallSiteNames(names);
        return new org.codehaus.groovy.runtime.callsite.CallSiteArray(VariantRegistrationClosure.class, names);
    }

    private static org.codehaus.groovy.runtime.callsite.CallSite[] getCallSites() {
        java.lang.ref.SoftReference _class = callSiteCache;
        org.codehaus.groovy.runtime.callsite.CallSiteArray cached = null;
        // The array is rebuilt when it was never built or when the soft reference was cleared.
        if (_class == null || (cached = (org.codehaus.groovy.runtime.callsite.CallSiteArray)_class.get()) == null) {
            cached = createCallSiteArray();
            callSiteCache = new java.lang.ref.SoftReference(cached);
        }

        return cached.array;
    }

    protected groovy.lang.MetaClass createMetaClass() {
        // Subclasses get a meta class of their own. This exact class reuses the cached ClassInfo.
        if (this.getClass() != VariantRegistrationClosure.class) {
            return org.codehaus.groovy.runtime.ScriptBytecodeAdapter.initMetaClass(this);
        } else {
            org.codehaus.groovy.reflection.ClassInfo cachedClassInfo = classInfo;
            if (cachedClassInfo == null) {
                cachedClassInfo = org.codehaus.groovy.reflection.ClassInfo.getClassInfo(VariantRegistrationClosure.class);
                classInfo = cachedClassInfo;
            }

            return cachedClassInfo.getMetaClass();
        }

    }

    public org.gradle.api.Project getProject() {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            // A null in the Reference comes back as null. Any other object that is not a Project
            // makes the cast throw.
            return (org.gradle.api.Project)org.codehaus.groovy.runtime.ScriptBytecodeAdapter.castToType((Object)project.get(), org.gradle.api.Project.class);
        } catch (java.lang.Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows a checked throwable without declaring it.
    @java.lang.SuppressWarnings("unchecked")
    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable thrown) throws T {
        throw (T) thrown;
    }
}

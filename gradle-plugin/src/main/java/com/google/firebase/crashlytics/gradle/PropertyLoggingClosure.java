/*
 * A Groovy closure that keeps two References shared with its caller. doCall reads one extension
 * property by name through dynamic call sites and appends it to the referenced builder. getBuilder
 * and getVariant only cast what the references hold. Call sites are resolved from a three-entry
 * name table, cached behind a SoftReference. The meta class is built from a cached ClassInfo
 * unless the closure is subclassed. Every throwable leaves each method as it was thrown, through
 * rethrow.
 */
package com.google.firebase.crashlytics.gradle;

/**
 * Called once for each name in CrashlyticsExtension.EXTENSION_PROPERTIES. It appends that
 * property's value from the variant's provided extension to the shared log builder. builder and
 * variant are References shared with registerCrashlyticsTasks, so every append lands in the
 * caller's StringBuilder.
 */
public class PropertyLoggingClosure extends groovy.lang.Closure implements org.codehaus.groovy.runtime.GeneratedClosure {
    /**
     * Filled on the first createMetaClass call for this exact class and reused by every later
     * instance.
     */
    private static org.codehaus.groovy.reflection.ClassInfo classInfo;
    public static transient boolean metaClassEnabled;
    /**
     * Null until the first getCallSites call. After that it holds the call site array softly, so
     * it can be rebuilt after garbage collection.
     */
    private static java.lang.ref.SoftReference callSiteCache;
    /**
     * Read at call time rather than copied, so doCall appends to whatever builder the caller's
     * Reference holds at that moment.
     */
    private groovy.lang.Reference builder;
    private groovy.lang.Reference variant;

    public PropertyLoggingClosure(java.lang.Object _outerInstance, java.lang.Object _thisObject, groovy.lang.Reference _builder, groovy.lang.Reference _variant) {
        super(_outerInstance, _thisObject);
        // Building the cached call site array here means the first doCall finds it ready.
        org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
        this.builder = _builder;
        this.variant = _variant;
    }

    /**
     * Appends "[property : value] ". For example, property mappingFileUploadEnabled set to true
     * appends "[mappingFileUploadEnabled : true] ". A null value is appended as "null".
     */
    public java.lang.Object doCall(java.lang.Object property) {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            // Per fillCallSiteNames, index 0 is append, 1 is getProperty and 2 is
            // providedExtension. The result is what append returns, which for a StringBuilder is
            // the builder itself.
            return arrstring[0].call(builder.get(), new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{property, arrstring[1].call(arrstring[2].callGetProperty(variant.get()), property)}, new java.lang.String[]{"[", " : ", "] "}));
        } catch (java.lang.Throwable t) {
            throw rethrow(t);
        }
    }

    private static void fillCallSiteNames(java.lang.String[] names) {
        names[0] = "append";
        names[1] = "getProperty";
        names[2] = "providedExtension";
    }

    private static org.codehaus.groovy.runtime.callsite.CallSiteArray createCallSiteArray() {
        // The size of 3 must cover indices 0 to 2 in fillCallSiteNames. A new call site needs a
        // new name and a larger array together.
        java.lang.String[] names = new java.lang.String[3];
        fillCallSiteNames(names);
        return new org.codehaus.groovy.runtime.callsite.CallSiteArray(PropertyLoggingClosure.class, names);
    }

    private static org.codehaus.groovy.runtime.callsite.CallSite[] getCallSites() {
        java.lang.ref.SoftReference _class = callSiteCache;
        org.codehaus.groovy.runtime.callsite.CallSiteArray cached = null;
        // The array is rebuilt when it was never built or when the collector cleared the soft
        // reference. Concurrent callers may each build one, and the last write stays cached.
        if (_class == null || (cached = (org.codehaus.groovy.runtime.callsite.CallSiteArray)_class.get()) == null) {
            cached = createCallSiteArray();
            callSiteCache = new java.lang.ref.SoftReference(cached);
        }

        return cached.array;
    }

    protected groovy.lang.MetaClass createMetaClass() {
        // A subclass gets a meta class of its own through initMetaClass instead of the one shared
        // by this exact class.
        if (this.getClass() != PropertyLoggingClosure.class) {
            return org.codehaus.groovy.runtime.ScriptBytecodeAdapter.initMetaClass(this);
        } else {
            org.codehaus.groovy.reflection.ClassInfo cachedClassInfo = classInfo;
            if (cachedClassInfo == null) {
                cachedClassInfo = org.codehaus.groovy.reflection.ClassInfo.getClassInfo(PropertyLoggingClosure.class);
                classInfo = cachedClassInfo;
            }

            return cachedClassInfo.getMetaClass();
        }

    }

    /**
     * Casts the referenced object. A non-StringBuilder in the reference makes the cast throw.
     */
    public java.lang.StringBuilder getBuilder() {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            return (java.lang.StringBuilder)org.codehaus.groovy.runtime.ScriptBytecodeAdapter.castToType((Object)builder.get(), java.lang.StringBuilder.class);
        } catch (java.lang.Throwable t) {
            throw rethrow(t);
        }
    }

    public ProjectVariantState.VariantStateProvider getVariant() {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            return (ProjectVariantState.VariantStateProvider)org.codehaus.groovy.runtime.ScriptBytecodeAdapter.castToType((Object)variant.get(), ProjectVariantState.VariantStateProvider.class);
        } catch (java.lang.Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows a checked throwable without declaring it.
    @java.lang.SuppressWarnings("unchecked")
    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}

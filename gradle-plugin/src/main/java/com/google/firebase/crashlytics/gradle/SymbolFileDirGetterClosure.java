/*
 * Returns the symbolFileOutputDir property of the object it is given. SymbolFileDirMapClosure
 * passes it to the generation task provider's map, so it yields that task's output directory once
 * SymbolFileConfigClosure has set it. Call sites and the meta class are cached as in the sibling
 * closures.
 */
package com.google.firebase.crashlytics.gradle;

public class SymbolFileDirGetterClosure extends groovy.lang.Closure implements org.codehaus.groovy.runtime.GeneratedClosure {
    private static org.codehaus.groovy.reflection.ClassInfo classInfo;
    public static transient boolean metaClassEnabled;
    private static java.lang.ref.SoftReference callSiteCache;

    public SymbolFileDirGetterClosure(java.lang.Object _outerInstance, java.lang.Object _thisObject) {
        super(_outerInstance, _thisObject);
        org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
    }

    /**
     * When used through map, it is the realized GenerateNativeSymbolsTask, and the property value
     * is returned as read.
     */
    public java.lang.Object doCall(java.lang.Object it) {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            return arrstring[0].callGetProperty(it);
        } catch (java.lang.Throwable t) {
            throw rethrow(t);
        }
    }

    private static void fillCallSiteNames(java.lang.String[] names) {
        // A single dynamic property read needs only one slot.
        names[0] = "symbolFileOutputDir";
    }

    private static org.codehaus.groovy.runtime.callsite.CallSiteArray createCallSiteArray() {
        java.lang.String[] names = new java.lang.String[1];
        fillCallSiteNames(names);
        return new org.codehaus.groovy.runtime.callsite.CallSiteArray(SymbolFileDirGetterClosure.class, names);
    }

    private static org.codehaus.groovy.runtime.callsite.CallSite[] getCallSites() {
        java.lang.ref.SoftReference _class = callSiteCache;
        org.codehaus.groovy.runtime.callsite.CallSiteArray cached = null;
        if (_class == null || (cached = (org.codehaus.groovy.runtime.callsite.CallSiteArray)_class.get()) == null) {
            cached = createCallSiteArray();
            callSiteCache = new java.lang.ref.SoftReference(cached);
        }

        return cached.array;
    }

    protected groovy.lang.MetaClass createMetaClass() {
        if (this.getClass() != SymbolFileDirGetterClosure.class) {
            return org.codehaus.groovy.runtime.ScriptBytecodeAdapter.initMetaClass(this);
        } else {
            org.codehaus.groovy.reflection.ClassInfo cachedClassInfo = classInfo;
            if (cachedClassInfo == null) {
                cachedClassInfo = org.codehaus.groovy.reflection.ClassInfo.getClassInfo(SymbolFileDirGetterClosure.class);
                classInfo = cachedClassInfo;
            }

            return cachedClassInfo.getMetaClass();
        }

    }

    /**
     * The no-argument form runs doCall with it set to null.
     */
    public java.lang.Object call() {
        org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
        return this.doCall((java.lang.Object)null);
    }

    // Rethrows a checked throwable without declaring it.
    @java.lang.SuppressWarnings("unchecked")
    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable thrown) throws T {
        throw (T) thrown;
    }
}

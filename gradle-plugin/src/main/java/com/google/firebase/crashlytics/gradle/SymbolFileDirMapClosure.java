/*
 * Connects the native-symbol upload task to the generation task's output. registerNdkTasks passes
 * this closure to the upload task provider's configure. When Gradle realizes the upload task, the
 * body maps the generation task provider through SymbolFileDirGetterClosure, resolves the mapped
 * value and stores it as symbolFileDir. Resolving realizes the generation task first, running its
 * SymbolFileConfigClosure, so symbolFileOutputDir is set before it is read. The provider comes
 * through a groovy.lang.Reference shared with registerNdkTasks.
 */
package com.google.firebase.crashlytics.gradle;

public class SymbolFileDirMapClosure extends groovy.lang.Closure implements org.codehaus.groovy.runtime.GeneratedClosure {
    private static org.codehaus.groovy.reflection.ClassInfo classInfo;
    public static transient boolean metaClassEnabled;
    private static java.lang.ref.SoftReference callSiteCache;
    private groovy.lang.Reference provider;

    public SymbolFileDirMapClosure(java.lang.Object _outerInstance, java.lang.Object _thisObject, groovy.lang.Reference _provider) {
        super(_outerInstance, _thisObject);
        org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
        this.provider = _provider;
    }

    public java.lang.Object doCall(java.lang.Object it) {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            // Call site 1 is map and call site 0 is get. map alone would stay lazy, but get forces
            // the generation task to be created and configured now, and returns its
            // symbolFileOutputDir.
            java.lang.Object symbolFileDir = arrstring[0].call(arrstring[1].call(provider.get(), new SymbolFileDirGetterClosure(this, this.getThisObject())));
            // Stored through the closure's property lookup, which places it on the upload task
            // being configured. The same value is also returned.
            org.codehaus.groovy.runtime.ScriptBytecodeAdapter.setGroovyObjectProperty(symbolFileDir, SymbolFileDirMapClosure.class, (groovy.lang.GroovyObject)this, "symbolFileDir");
            return symbolFileDir;
        } catch (java.lang.Throwable t) {
            throw rethrow(t);
        }
    }

    private static void fillCallSiteNames(java.lang.String[] names) {
        names[0] = "get";
        names[1] = "map";
    }

    private static org.codehaus.groovy.runtime.callsite.CallSiteArray createCallSiteArray() {
        java.lang.String[] names = new java.lang.String[2];
        fillCallSiteNames(names);
        return new org.codehaus.groovy.runtime.callsite.CallSiteArray(SymbolFileDirMapClosure.class, names);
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
        if (this.getClass() != SymbolFileDirMapClosure.class) {
            return org.codehaus.groovy.runtime.ScriptBytecodeAdapter.initMetaClass(this);
        } else {
            org.codehaus.groovy.reflection.ClassInfo cachedClassInfo = classInfo;
            if (cachedClassInfo == null) {
                cachedClassInfo = org.codehaus.groovy.reflection.ClassInfo.getClassInfo(SymbolFileDirMapClosure.class);
                classInfo = cachedClassInfo;
            }

            return cachedClassInfo.getMetaClass();
        }

    }

    /**
     * The no-argument form runs doCall with it set to null. The body never reads it.
     */
    public java.lang.Object call() {
        org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
        return this.doCall((java.lang.Object)null);
    }

    /**
     * Returns the current value of the shared holder, cast to TaskProvider.
     */
    public org.gradle.api.tasks.TaskProvider getProvider() {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            return (org.gradle.api.tasks.TaskProvider)org.codehaus.groovy.runtime.ScriptBytecodeAdapter.castToType((Object)provider.get(), org.gradle.api.tasks.TaskProvider.class);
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

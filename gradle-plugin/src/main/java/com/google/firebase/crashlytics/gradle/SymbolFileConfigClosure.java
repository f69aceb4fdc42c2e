/*
 * Gives the native-symbol generation task its upstream dependency, its output directory and a
 * never-up-to-date rule. registerNdkTasks passes it to the task provider's configure, so the body
 * runs only when Gradle realizes that task. Both shared holders are read at that later time, not
 * when the closure is built. The symbolFileOutputDir set here is what SymbolFileDirMapClosure
 * later reads back when the upload task is configured.
 */
package com.google.firebase.crashlytics.gradle;

/**
 * Configures the GenerateNativeSymbolsTask for one variant. provider holds the NDK strip task
 * provider, which may be null. variantName holds the variant name passed from registerNdkTasks.
 */
public class SymbolFileConfigClosure extends groovy.lang.Closure implements org.codehaus.groovy.runtime.GeneratedClosure {
    private static org.codehaus.groovy.reflection.ClassInfo classInfo;
    public static transient boolean metaClassEnabled;
    private static java.lang.ref.SoftReference callSiteCache;
    private groovy.lang.Reference provider;
    private groovy.lang.Reference variantName;

    public SymbolFileConfigClosure(java.lang.Object _outerInstance, java.lang.Object _thisObject, groovy.lang.Reference _provider, groovy.lang.Reference _variantName) {
        super(_outerInstance, _thisObject);
        org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
        this.provider = _provider;
        this.variantName = _variantName;
    }

    public java.lang.Object doCall(java.lang.Object it) {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            // Under Groovy truth a null provider skips the dependency. In that case
            // registerNdkTasks has already required both native-library directories in the
            // extension.
            if (org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox(provider.get())) {
                // dependsOn is resolved against the task being configured, so symbol generation
                // runs after the strip task.
                arrstring[0].callCurrent((groovy.lang.GroovyObject)this, provider.get());
            }

            // The directory sits under the variant's Crashlytics build directory. For buildDir
            // /p/app/build and variant name Release, the GString becomes
            // /p/app/build/crashlytics/Release, then a separator, then nativeSymbols.
            java.lang.Object symbolFileOutputDir = arrstring[1].call(arrstring[2].callGetProperty(arrstring[3].callGetProperty(arrstring[4].callGroovyObjectGetProperty((groovy.lang.GroovyObject)this))), new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{arrstring[5].callCurrent((groovy.lang.GroovyObject)this, arrstring[6].callGroovyObjectGetProperty((groovy.lang.GroovyObject)this), variantName.get()), arrstring[7].callGetProperty(java.io.File.class)}, new java.lang.String[]{"", "", "nativeSymbols"}));
            // The assignment goes through the closure's property lookup, which places the value on
            // the configured task.
            org.codehaus.groovy.runtime.ScriptBytecodeAdapter.setGroovyObjectProperty(symbolFileOutputDir, SymbolFileConfigClosure.class, (groovy.lang.GroovyObject)this, "symbolFileOutputDir");
            // ReturnFalseClosure always answers false, so the outputs are never up to date and
            // symbols are regenerated on each build.
            return arrstring[8].call(arrstring[9].callGroovyObjectGetProperty((groovy.lang.GroovyObject)this), new ReturnFalseClosure(this, this.getThisObject()));
        } catch (java.lang.Throwable t) {
            throw rethrow(t);
        }
    }

    private static void fillCallSiteNames(java.lang.String[] names) {
        names[0] = "dependsOn";
        names[1] = "dir";
        names[2] = "buildDirectory";
        names[3] = "layout";
        names[4] = "project";
        names[5] = "getCrashlyticsBuildDir";
        names[6] = "project";
        names[7] = "separator";
        names[8] = "upToDateWhen";
        names[9] = "outputs";
    }

    private static org.codehaus.groovy.runtime.callsite.CallSiteArray createCallSiteArray() {
        java.lang.String[] names = new java.lang.String[10];
        fillCallSiteNames(names);
        return new org.codehaus.groovy.runtime.callsite.CallSiteArray(SymbolFileConfigClosure.class, names);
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
        if (this.getClass() != SymbolFileConfigClosure.class) {
            return org.codehaus.groovy.runtime.ScriptBytecodeAdapter.initMetaClass(this);
        } else {
            org.codehaus.groovy.reflection.ClassInfo cachedClassInfo = classInfo;
            if (cachedClassInfo == null) {
                cachedClassInfo = org.codehaus.groovy.reflection.ClassInfo.getClassInfo(SymbolFileConfigClosure.class);
                classInfo = cachedClassInfo;
            }

            return cachedClassInfo.getMetaClass();
        }

    }

    /**
     * Without an argument the body runs with it set to null, and it is never read there.
     */
    public java.lang.Object call() {
        org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
        return this.doCall((java.lang.Object)null);
    }

    /**
     * Reads the shared holder at call time, so it shows the current strip-task provider, which may
     * be null.
     */
    public org.gradle.api.tasks.TaskProvider getProvider() {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            return (org.gradle.api.tasks.TaskProvider)org.codehaus.groovy.runtime.ScriptBytecodeAdapter.castToType((Object)provider.get(), org.gradle.api.tasks.TaskProvider.class);
        } catch (java.lang.Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Casts the held value to String. This is the same name registerNdkTasks used to build the
     * task names.
     */
    public java.lang.String getVariantName() {
        org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
        return org.codehaus.groovy.runtime.typehandling.ShortTypeHandling.castToString(variantName.get());
    }

    // Rethrows a checked throwable without declaring it.
    @java.lang.SuppressWarnings("unchecked")
    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable thrown) throws T {
        throw (T) thrown;
    }
}

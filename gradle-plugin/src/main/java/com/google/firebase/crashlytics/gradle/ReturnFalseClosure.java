/*
 * A closure that ignores its argument and answers false. SymbolFileConfigClosure passes it to the
 * symbol-generation task's outputs.upToDateWhen, so Gradle never treats that task's outputs as up
 * to date and runs it on every build. It keeps the same soft-cached call-site array and per-class
 * meta class as the other closures.
 */
package com.google.firebase.crashlytics.gradle;

public class ReturnFalseClosure extends groovy.lang.Closure implements org.codehaus.groovy.runtime.GeneratedClosure {
    private static org.codehaus.groovy.reflection.ClassInfo classInfo;
    public static transient boolean metaClassEnabled;
    private static java.lang.ref.SoftReference callSiteCache;

    public ReturnFalseClosure(java.lang.Object _outerInstance, java.lang.Object _thisObject) {
        super(_outerInstance, _thisObject);
        org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
    }

    /**
     * Answers false for any it, including null. The call-site lookup only warms the cache.
     */
    public java.lang.Object doCall(java.lang.Object it) {
        org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
        return false;
    }

    private static org.codehaus.groovy.runtime.callsite.CallSiteArray createCallSiteArray() {
        // No dynamic calls are made, so the names table is empty and needs no filling.
        java.lang.String[] names = new java.lang.String[0];
        return new org.codehaus.groovy.runtime.callsite.CallSiteArray(ReturnFalseClosure.class, names);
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
        if (this.getClass() != ReturnFalseClosure.class) {
            return org.codehaus.groovy.runtime.ScriptBytecodeAdapter.initMetaClass(this);
        } else {
            org.codehaus.groovy.reflection.ClassInfo cachedClassInfo = classInfo;
            if (cachedClassInfo == null) {
                cachedClassInfo = org.codehaus.groovy.reflection.ClassInfo.getClassInfo(ReturnFalseClosure.class);
                classInfo = cachedClassInfo;
            }

            return cachedClassInfo.getMetaClass();
        }

    }

    /**
     * A call without arguments goes through doCall with null and therefore still yields false.
     */
    public java.lang.Object call() {
        org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
        return this.doCall((java.lang.Object)null);
    }
}

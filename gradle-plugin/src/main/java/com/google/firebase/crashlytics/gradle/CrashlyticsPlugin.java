/*
 * Wires Crashlytics into an Android application build. apply records the project, installs
 * logging, and creates the crashlytics extension on the project, on android.defaultConfig, and on
 * every build type and product flavor. It then fails for library projects, or hands each
 * application variant to VariantRegistrationClosure. registerCrashlyticsTasks logs one variant's
 * extension settings, then registers its mapping-file tasks and then its native-symbol tasks.
 * Tasks are registered lazily as providers, with configuration attached as closures that share
 * values through groovy.lang.Reference holders. Groovy dynamic calls all index one call-site array
 * defined by fillCallSiteNames.
 */
package com.google.firebase.crashlytics.gradle;

import com.google.firebase.crashlytics.support.CrashlyticsLogger;
import com.google.firebase.crashlytics.gradle.tasks.GenerateNativeSymbolsTask;
import com.google.firebase.crashlytics.gradle.tasks.InjectMappingFileIdTask;
import com.google.firebase.crashlytics.gradle.tasks.MappingFileUploadTask;
import com.google.firebase.crashlytics.gradle.tasks.UploadNativeSymbolFilesTask;
import com.google.firebase.crashlytics.logging.Logger;

public class CrashlyticsPlugin implements org.gradle.api.Plugin<org.gradle.api.Project>, groovy.lang.GroovyObject {
    /**
     * These constants are assigned once, in the static initializer at the end of the class.
     */
    private static final java.lang.String pluginName;
    private static final java.lang.String resGeneratingTaskName;
    private static final java.lang.String generatedResFoldersTaskName;
    private static final java.lang.String generatedResPath;

    private static final java.lang.String pluginGroup;
    private static org.codehaus.groovy.reflection.ClassInfo classInfo;
    /**
     * Static flag read together with BytecodeInterface8 checks to choose between a direct Java
     * call and dispatch through a call site.
     */
    public static transient boolean metaClassEnabled;
    private static java.lang.ref.SoftReference callSiteCache;
    /**
     * Set from the Project given to apply before anything else reads it. configureBuildtools and
     * registerNdkTasks use it.
     */
    private java.lang.Object project;
    private java.lang.Object extension;
    /**
     * Holds the project's crashlytics property when that is Groovy-true, otherwise a newly
     * constructed CrashlyticsExtension.
     */
    private java.lang.Object crashlyticsExtension;
    /**
     * Starts as an empty Groovy list and is read or replaced only through its accessors.
     */
    private java.lang.Object taskList;
    /**
     * Transient, so it is null after deserialization, and getMetaClass rebuilds it on demand.
     */
    private transient groovy.lang.MetaClass metaClass;

    /**
     * project and both extension fields stay null until apply runs, so the register methods depend
     * on apply having been called first.
     */
    public CrashlyticsPlugin() {
        org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
        this.project = null;
        this.extension = null;
        this.crashlyticsExtension = null;
        this.taskList = org.codehaus.groovy.runtime.ScriptBytecodeAdapter.createList(new java.lang.Object[0]);
        this.metaClass = createMetaClass();
    }

    @java.lang.Override
    public void apply(org.gradle.api.Project p) {
        try {
            // The project is wrapped in a Reference so VariantRegistrationClosure can share the
            // same holder.
            groovy.lang.Reference project = new groovy.lang.Reference(p);
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            // This must happen before configureBuildtools, which reads this.project's displayName.
            this.project = (org.gradle.api.Project)project.get();
            // Both branches run configureBuildtools. The call-site path is taken when meta-class
            // changes are possible, so a method replaced through the meta class is honoured. The
            // logger is installed here, ahead of all later logging.
            if (!metaClassEnabled && !org.codehaus.groovy.runtime.BytecodeInterface8.disabledStandardMetaClass()) { this.configureBuildtools(); } else arrstring[0].callCurrent((groovy.lang.GroovyObject)this);
            this.extension = (java.lang.Object)arrstring[1].call(ProjectSettings.class, ((java.lang.Object)project.get()));
            // Registers CrashlyticsExtension on the project under EXTENSION_NAME so build scripts
            // can configure it.
            arrstring[2].call(((java.lang.Object)arrstring[3].callGetProperty((java.lang.Object)project.get())), (java.lang.Object)arrstring[4].callGetProperty(CrashlyticsExtension.class), CrashlyticsExtension.class);
            java.lang.Object providedExtension = arrstring[5].call((java.lang.Object)project.get(), (java.lang.Object)arrstring[6].callGetProperty(CrashlyticsExtension.class));
            // If the property read back is null or otherwise Groovy-false, a fresh
            // CrashlyticsExtension is kept instead.
            this.crashlyticsExtension = (org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox((java.lang.Object)providedExtension) ? providedExtension : arrstring[7].callConstructor(CrashlyticsExtension.class));
            // The same extension type is added to android.defaultConfig, giving the default
            // configuration its own crashlytics block.
            arrstring[8].call(((java.lang.Object)arrstring[9].callGetProperty(((java.lang.Object)arrstring[10].callGetProperty(((java.lang.Object)arrstring[11].callGetProperty((java.lang.Object)project.get())))))), (java.lang.Object)arrstring[12].callGetProperty(CrashlyticsExtension.class), CrashlyticsExtension.class);
            // all(...) runs the closure for every existing build type and for any added later. The
            // next line does the same for product flavors.
            arrstring[13].call(((java.lang.Object)arrstring[14].callGetProperty(((java.lang.Object)arrstring[15].callGetProperty((java.lang.Object)project.get())))), new BuildTypeExtensionClosure(this, (java.lang.Object)this));
            arrstring[16].call(((java.lang.Object)arrstring[17].callGetProperty(((java.lang.Object)arrstring[18].callGetProperty((java.lang.Object)project.get())))), new ProductFlavorExtensionClosure(this, (java.lang.Object)this));
            // An android extension that has a libraryVariants property is treated as a library
            // project. The build then stops with a GradleException before any variant is hooked.
            if (org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox(arrstring[19].call(((java.lang.Object)arrstring[20].callGetProperty((java.lang.Object)project.get())), "libraryVariants"))) {
                throw (java.lang.Throwable)arrstring[21].callConstructor(org.gradle.api.GradleException.class, arrstring[22].call(arrstring[23].call(arrstring[24].call(arrstring[25].call("Applying the Firebase Crashlytics plugin ", "to a library project is unsupported. It should only be "), "applied to the application module of your project to "), "enable automatic upload of obfuscation mapping files for "), "your application."));
            } else {
                // Only application projects reach this point. Each application variant, present or
                // later, is passed to VariantRegistrationClosure, which holds this plugin and the
                // shared project Reference.
                arrstring[26].call(((java.lang.Object)arrstring[27].callGetProperty(((java.lang.Object)arrstring[28].callGetProperty((java.lang.Object)project.get())))), (groovy.lang.Closure)new VariantRegistrationClosure(this, (java.lang.Object)this, project));
            }

        } catch (java.lang.Throwable t) {
            // Checked exceptions propagate unwrapped, so Gradle shows the original cause.
            throw rethrow(t);
        }
    }

    /**
     * Installs a GradleLogger at DEBUG level as CrashlyticsLogger's logger and logs which project
     * is being configured. It then passes the plugin package's implementation title and version as
     * client info.
     */
    public void configureBuildtools() {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            arrstring[29].call(CrashlyticsLogger.class, arrstring[30].callConstructor(GradleLogger.class, (java.lang.Object)arrstring[31].callGetProperty(Logger.Level.class)));
            arrstring[32].call(CrashlyticsLogger.class, new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{pluginGroup, arrstring[33].callGetProperty((java.lang.Object)this.project)}, new java.lang.String[]{"Configuring ", " for ", ""}));
            // getClass() is dispatched dynamically, so a subclass reports its own package. The
            // title and version come from the jar manifest and are null when it has none.
            java.lang.Object packageInfo = arrstring[34].call(arrstring[35].callCurrent((groovy.lang.GroovyObject)this));
            arrstring[36].call(arrstring[37].call(CrashlyticsLogger.class), arrstring[38].call(packageInfo), arrstring[39].call(packageInfo));
        } catch (java.lang.Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Registers, for one variant, the native-symbol generation task and the task that uploads its
     * output. Nothing is registered when native symbol upload is off in the variant's extension.
     * variantName arrives capitalized from registerCrashlyticsTasks, for example Release.
     */
    public void registerNdkTasks(java.lang.String variantName, ProjectVariantState.VariantStateProvider variant) {
        try {
            groovy.lang.Reference variantNameRef = new groovy.lang.Reference(variantName);
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            // booleanUnbox turns null into false, so an unset nativeSymbolUploadEnabled disables
            // native uploads.
            boolean nativeSymbolUploadEnabled = org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox(arrstring[101].callGetProperty((java.lang.Object)arrstring[102].callGetProperty((java.lang.Object)variant)));
            arrstring[103].call(CrashlyticsLogger.class, new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{nativeSymbolUploadEnabled}, new java.lang.String[]{"Crashlytics native symbol uploading enabled: ", ""}));
            // Returning here registers neither NDK task.
            if (!nativeSymbolUploadEnabled) {
                return;
            }
            java.lang.String generateTaskName = org.codehaus.groovy.runtime.typehandling.ShortTypeHandling.castToString(arrstring[104].call(GenerateNativeSymbolsTask.class, (java.lang.Object)variantNameRef.get()));
            // Yields null when the variant has no external native build. When a native build
            // exists but neither strip task name matches, getNdkDependencyOrNull throws instead of
            // returning.
            org.gradle.api.tasks.TaskProvider ndkDependency = (org.gradle.api.tasks.TaskProvider)org.codehaus.groovy.runtime.ScriptBytecodeAdapter.castToType(arrstring[105].callStatic(CrashlyticsPlugin.class, ((java.lang.Object)this.project), (java.lang.Object)arrstring[106].callGetProperty((java.lang.Object)variant), (java.lang.Object)variantNameRef.get()), org.gradle.api.tasks.TaskProvider.class);
            // Wrapped so SymbolFileConfigClosure reads it later, when Gradle configures the
            // generation task.
            groovy.lang.Reference ndkDependencyRef = new groovy.lang.Reference(ndkDependency);
            // Without a strip task to depend on, the task cannot infer where the libraries are, so
            // the extension must name both directories.
            if (!org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox(ndkDependencyRef.get())) {
                arrstring[107].call(CrashlyticsLogger.class, arrstring[108].call(arrstring[109].call("Crashlytics could not find NDK build tasks on which to depend. You ", "many need to manually enforce task dependencies for "), new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{generateTaskName}, new java.lang.String[]{"", ""})));
                // The two branches below read the same extension properties and differ only in
                // which call sites they use.
                boolean standardMetaClass = org.codehaus.groovy.runtime.BytecodeInterface8.isOrigZ() && !metaClassEnabled && !org.codehaus.groovy.runtime.BytecodeInterface8.disabledStandardMetaClass();
                boolean unstrippedSpecified = standardMetaClass ? org.codehaus.groovy.runtime.ScriptBytecodeAdapter.compareNotEqual((java.lang.Object)arrstring[112].callGetProperty((java.lang.Object)arrstring[113].callGetProperty((java.lang.Object)variant)), (java.lang.Object)null) : org.codehaus.groovy.runtime.ScriptBytecodeAdapter.compareNotEqual((java.lang.Object)arrstring[110].callGetProperty((java.lang.Object)arrstring[111].callGetProperty((java.lang.Object)variant)), (java.lang.Object)null);
                boolean standardMetaClass2 = org.codehaus.groovy.runtime.BytecodeInterface8.isOrigZ() && !metaClassEnabled && !org.codehaus.groovy.runtime.BytecodeInterface8.disabledStandardMetaClass();
                boolean strippedSpecified = standardMetaClass2 ? org.codehaus.groovy.runtime.ScriptBytecodeAdapter.compareNotEqual((java.lang.Object)arrstring[116].callGetProperty((java.lang.Object)arrstring[117].callGetProperty((java.lang.Object)variant)), (java.lang.Object)null) : org.codehaus.groovy.runtime.ScriptBytecodeAdapter.compareNotEqual((java.lang.Object)arrstring[114].callGetProperty((java.lang.Object)arrstring[115].callGetProperty((java.lang.Object)variant)), (java.lang.Object)null);
                if (org.codehaus.groovy.runtime.BytecodeInterface8.isOrigZ() && !metaClassEnabled && !org.codehaus.groovy.runtime.BytecodeInterface8.disabledStandardMetaClass()) {
                    // Both directories must be non-null. For example, with only
                    // unstrippedNativeLibsDir set, strippedSpecified is false and the build fails
                    // with a message naming the stripped and unstripped property names and the
                    // extension name.
                    if (!unstrippedSpecified || !strippedSpecified) {
                        throw (java.lang.Throwable)arrstring[129].callConstructor(org.gradle.api.GradleException.class, arrstring[130].call(arrstring[131].call(arrstring[132].call(arrstring[133].call(arrstring[134].call(arrstring[135].call("Crashlytics could not determine stripped/unstripped ", new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{arrstring[136].call((java.lang.Object)this.project)}, new java.lang.String[]{"native library directories for ", ", "})), new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{variantNameRef.get()}, new java.lang.String[]{"variant ", ". These are required for generating symbol files "})), "when NDK build tasks cannot be automatically inferred. Please specify "), new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{arrstring[137].callGetProperty(CrashlyticsExtension.class)}, new java.lang.String[]{"", " "})), new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{arrstring[138].callGetProperty(CrashlyticsExtension.class)}, new java.lang.String[]{"and ", " in the "})), new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{arrstring[139].callGetProperty(CrashlyticsExtension.class)}, new java.lang.String[]{"", " extension."})));
                    }
                } else if (!unstrippedSpecified || !strippedSpecified) {
                    // Same failure as the branch above, reached when dispatch goes through the
                    // meta class.
                    throw (java.lang.Throwable)arrstring[118].callConstructor(org.gradle.api.GradleException.class, arrstring[119].call(arrstring[120].call(arrstring[121].call(arrstring[122].call(arrstring[123].call(arrstring[124].call("Crashlytics could not determine stripped/unstripped ", new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{arrstring[125].call((java.lang.Object)this.project)}, new java.lang.String[]{"native library directories for ", ", "})), new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{variantNameRef.get()}, new java.lang.String[]{"variant ", ". These are required for generating symbol files "})), "when NDK build tasks cannot be automatically inferred. Please specify "), new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{arrstring[126].callGetProperty(CrashlyticsExtension.class)}, new java.lang.String[]{"", " "})), new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{arrstring[127].callGetProperty(CrashlyticsExtension.class)}, new java.lang.String[]{"and ", " in the "})), new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{arrstring[128].callGetProperty(CrashlyticsExtension.class)}, new java.lang.String[]{"", " extension."})));
                }
            }

            // register is lazy: variant is kept as a constructor argument, and the task is created
            // only when Gradle needs it.
            org.gradle.api.tasks.TaskProvider genNativeSymbolsTaskProvider = (org.gradle.api.tasks.TaskProvider)org.codehaus.groovy.runtime.ScriptBytecodeAdapter.castToType(arrstring[140].call(arrstring[141].callGetProperty((java.lang.Object)this.project), generateTaskName, GenerateNativeSymbolsTask.class, variant), org.gradle.api.tasks.TaskProvider.class);
            groovy.lang.Reference providerRef = new groovy.lang.Reference(genNativeSymbolsTaskProvider);
            // The closure runs at task creation time. It adds the strip-task dependency when there
            // is one, sets symbolFileOutputDir, and marks the outputs as never up to date.
            arrstring[142].call((java.lang.Object)providerRef.get(), new SymbolFileConfigClosure(this, (java.lang.Object)this, ndkDependencyRef, variantNameRef));
            java.lang.String uploadTaskName = org.codehaus.groovy.runtime.typehandling.ShortTypeHandling.castToString(arrstring[143].call(UploadNativeSymbolFilesTask.class, (java.lang.Object)variantNameRef.get()));
            org.gradle.api.tasks.TaskProvider createNativeSymbolJsonTaskProvider = (org.gradle.api.tasks.TaskProvider)org.codehaus.groovy.runtime.ScriptBytecodeAdapter.castToType(arrstring[144].call(arrstring[145].callGetProperty((java.lang.Object)this.project), uploadTaskName, UploadNativeSymbolFilesTask.class, variant), org.gradle.api.tasks.TaskProvider.class);
            // The upload task's configuration realizes the generation task through providerRef and
            // copies its output directory as symbolFileDir.
            arrstring[146].call(createNativeSymbolJsonTaskProvider, new SymbolFileDirMapClosure(this, (java.lang.Object)this, providerRef));
        } catch (java.lang.Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Logs the variant's extension settings, then registers the mapping-file tasks followed by the
     * NDK tasks. If the mapping step throws, the NDK step is not reached.
     */
    public void registerCrashlyticsTasks(org.gradle.api.Project project, ProjectVariantState.VariantStateProvider providedVariant) {
        try {
            groovy.lang.Reference providedVariantRef = new groovy.lang.Reference(providedVariant);
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            // The variant name is capitalized, for example release to Release. This capitalized
            // form is what both register methods receive and build task names from.
            java.lang.String capitalVariantName = org.codehaus.groovy.runtime.typehandling.ShortTypeHandling.castToString(arrstring[40].call(arrstring[41].callGetProperty((java.lang.Object)arrstring[42].callGetProperty(providedVariantRef.get()))));
            // The builder starts with the project display name and variant, for example
            // "Registering Crashlytics tasks for project ':app', variant Release: ".
            java.lang.StringBuilder builder = (java.lang.StringBuilder)org.codehaus.groovy.runtime.ScriptBytecodeAdapter.castToType(arrstring[43].callConstructor(java.lang.StringBuilder.class, new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{arrstring[44].call((java.lang.Object)project), capitalVariantName}, new java.lang.String[]{"Registering Crashlytics tasks for ", ", variant ", ": "})), java.lang.StringBuilder.class);
            groovy.lang.Reference builderRef = new groovy.lang.Reference(builder);
            // Each name in CrashlyticsExtension.EXTENSION_PROPERTIES is passed to
            // PropertyLoggingClosure, which holds the shared builder Reference.
            arrstring[45].call(arrstring[46].callGetProperty(CrashlyticsExtension.class), new PropertyLoggingClosure(this, (java.lang.Object)this, builderRef, providedVariantRef));
            // The accumulated text is logged once, after every property has been visited.
            arrstring[47].call(CrashlyticsLogger.class, arrstring[48].call(builderRef.get()));
            // Dispatched through callCurrent, so a meta-class replacement of either register
            // method takes effect.
            arrstring[49].callCurrent((groovy.lang.GroovyObject)this, capitalVariantName, providedVariantRef.get());
            arrstring[50].callCurrent((groovy.lang.GroovyObject)this, capitalVariantName, providedVariantRef.get());
        } catch (java.lang.Throwable t) {
            throw rethrow(t);
        }
    }

    public void registerMappingFileTasks(java.lang.String variantName, ProjectVariantState.VariantStateProvider variant) {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            boolean mappingFileUploadEnabled = null == arrstring[51].callGetProperty((java.lang.Object)arrstring[52].callGetProperty((java.lang.Object)variant)) ? org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox(arrstring[53].callCurrent((groovy.lang.GroovyObject)this, (java.lang.Object)variant)) : org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox(arrstring[54].call(java.lang.Boolean.class, (java.lang.Object)arrstring[55].callGetProperty((java.lang.Object)arrstring[56].callGetProperty((java.lang.Object)variant))));
            // Enabled uploads get a newly generated id from CrashlyticsLogger's instance.
            // Otherwise the fixed DUMMY_MAPPING_ID is used, so the inject task below still
            // receives an id.
            java.lang.String inferredMappingFileId = org.codehaus.groovy.runtime.typehandling.ShortTypeHandling.castToString(mappingFileUploadEnabled ? arrstring[57].call(arrstring[58].call(CrashlyticsLogger.class)) : arrstring[59].callGetProperty(CrashlyticsLogger.class));
            java.lang.Object providedProject = arrstring[60].callGetProperty((java.lang.Object)variant);
            arrstring[61].call(CrashlyticsLogger.class, new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{mappingFileUploadEnabled, inferredMappingFileId}, new java.lang.String[]{"Mapping File Upload Enabled: ", "; id: ", ""}));
            java.lang.String injectTaskName = org.codehaus.groovy.runtime.typehandling.ShortTypeHandling.castToString(arrstring[62].call(InjectMappingFileIdTask.class, variantName));
            // The inject task is registered whether upload is enabled or not, on the tasks of the
            // variant's own project.
            org.gradle.api.tasks.TaskProvider injectMappingFileId = (org.gradle.api.tasks.TaskProvider)org.codehaus.groovy.runtime.ScriptBytecodeAdapter.castToType(arrstring[63].call(arrstring[64].callGetProperty(providedProject), injectTaskName, InjectMappingFileIdTask.class, variant, inferredMappingFileId), org.gradle.api.tasks.TaskProvider.class);
            java.io.File targetResDir = (java.io.File)org.codehaus.groovy.runtime.ScriptBytecodeAdapter.castToType(arrstring[65].call(CrashlyticsPlugin.class, providedProject, arrstring[66].callGetProperty((java.lang.Object)variant)), java.io.File.class);
            // The target directory is registered as a generated resource folder of the variant,
            // with the inject task as the task that builds it. Gradle therefore runs the inject
            // task before that folder is consumed.
            arrstring[67].call(arrstring[68].callGetProperty((java.lang.Object)variant), arrstring[69].call(arrstring[70].call(providedProject, targetResDir), injectMappingFileId));
            // Only when upload is enabled is an upload task configured. With the dummy id, the
            // variant gets the injected resource but no upload.
            if (mappingFileUploadEnabled) {
                arrstring[71].callCurrent((groovy.lang.GroovyObject)this, providedProject, arrstring[72].call(MappingFileUploadTask.class, variantName), inferredMappingFileId, variant);
            }
        } catch (java.lang.Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns buildDir/crashlytics/<dirName of providedVariant>. For example, buildDir /p/app/build
     * with dirName "release" gives /p/app/build/crashlytics/release.
     */
    public static java.io.File getTargetResDir(java.lang.Object project, java.lang.Object providedVariant) {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            // dirName is read dynamically, so any variant object with that property works.
            return (java.io.File)org.codehaus.groovy.runtime.ScriptBytecodeAdapter.castToType(arrstring[150].callConstructor(java.io.File.class, arrstring[151].callConstructor(java.io.File.class, arrstring[152].callGetProperty(project), "crashlytics"), org.codehaus.groovy.runtime.InvokerHelper.getProperty(providedVariant, "dirName")), java.io.File.class);
        } catch (java.lang.Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Finds the task that strips native debug symbols for a variant, returning null when the
     * variant has no external native build.
     */
    public static org.gradle.api.tasks.TaskProvider getNdkDependencyOrNull(java.lang.Object project, java.lang.Object variantData, java.lang.Object variantName) {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            // Groovy getAt(0) on a list yields null when the list is empty, so an empty provider
            // list, or one whose first element is null, counts as no native build.
            if (!org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox(arrstring[173].call(arrstring[174].callGetProperty(variantData), java.lang.Integer.valueOf(0)))) {
                arrstring[175].call(CrashlyticsLogger.class, arrstring[176].call("No ExternalNativeBuildTasks found for project ", new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{arrstring[177].call((java.lang.Object)project), variantName}, new java.lang.String[]{"", ", variant ", ""})));
                return (org.gradle.api.tasks.TaskProvider)null;
            } else {
                // Tries the first name form: variantName Release gives stripReleaseDebugSymbols.
                java.lang.Object potentialDependencyNames = new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{variantName}, new java.lang.String[]{"strip", "DebugSymbols"});
                java.lang.Object stripTask;
                try {
                    stripTask = arrstring[178].call(arrstring[179].call(project), potentialDependencyNames);
                } catch (java.lang.Exception e) {
                    // named throws when no task has the first name, so the fallback form is tried,
                    // for example transformNativeLibsWithStripDebugSymbolForRelease. If that
                    // lookup also throws, the exception escapes through the outer catch and the
                    // method fails instead of returning null.
                    potentialDependencyNames = new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{variantName}, new java.lang.String[]{"transformNativeLibsWithStripDebugSymbolFor", ""});
                    stripTask = arrstring[180].call(arrstring[181].call(project), potentialDependencyNames);
                }
                arrstring[182].call(CrashlyticsLogger.class, arrstring[183].call("Found strip debug symbols task for project ", new org.codehaus.groovy.runtime.GStringImpl(new java.lang.Object[]{arrstring[184].call(project), variantName, potentialDependencyNames}, new java.lang.String[]{"", ", variant ", ": '", "'"})));
                // named returns a provider, so the strip task itself is not realized here.
                return (org.gradle.api.tasks.TaskProvider)org.codehaus.groovy.runtime.ScriptBytecodeAdapter.castToType(stripTask, org.gradle.api.tasks.TaskProvider.class);
            }
        } catch (java.lang.Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Chooses the resource directory for a variant: the plugin's own generated folder when the
     * variant accepts generated resources, otherwise the merge-resources task's output directory.
     */
    public static java.io.File getMergeResourcesDir(java.lang.Object project, java.lang.Object variantData) {
        try {
            org.codehaus.groovy.runtime.callsite.CallSite[] arrstring = getCallSites();
            // respondsTo returns the list of matching methods, and a non-empty list unboxes to
            // true. This checks for registerGeneratedResFolders(FileCollection).
            boolean useGeneratedResDirs = org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox(arrstring[157].call(arrstring[158].callGetProperty(variantData), variantData, generatedResFoldersTaskName, org.gradle.api.file.FileCollection.class));
            // This checks for registerResGeneratingTask(Task, File[]).
            boolean useGeneratedResourceDir = org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox(arrstring[159].call(arrstring[160].callGetProperty(variantData), variantData, resGeneratingTaskName, org.gradle.api.Task.class, java.io.File[].class));
            boolean origZ = org.codehaus.groovy.runtime.BytecodeInterface8.isOrigZ();
            java.lang.Object generatedResourceDir;
            if (origZ && !metaClassEnabled && !org.codehaus.groovy.runtime.BytecodeInterface8.disabledStandardMetaClass()) {
                // Only when neither method exists is the merge-resources task's outputDir used.
                if (!(useGeneratedResDirs || useGeneratedResourceDir)) {
                    generatedResourceDir = arrstring[171].callGetProperty(arrstring[172].callStatic(CrashlyticsPlugin.class, variantData));
                } else {
                    // For example, buildDir /p/app/build with dirName release gives
                    // /p/app/build/generated/crashlytics/res/release. The string form of buildDir
                    // is joined with the path that begins with a separator.
                    generatedResourceDir = arrstring[167].callConstructor(java.io.File.class, arrstring[168].callConstructor(java.io.File.class, org.codehaus.groovy.runtime.ScriptBytecodeAdapter.createPojoWrapper(org.codehaus.groovy.runtime.typehandling.ShortTypeHandling.castToString(arrstring[169].callGetProperty(project)), java.lang.String.class), generatedResPath), arrstring[170].callGetProperty(variantData));
                }
            } else if (!(useGeneratedResDirs || useGeneratedResourceDir)) {
                generatedResourceDir = arrstring[165].callGetProperty(arrstring[166].callStatic(CrashlyticsPlugin.class, variantData));
            } else {
                generatedResourceDir = arrstring[161].callConstructor(java.io.File.class, arrstring[162].callConstructor(java.io.File.class, org.codehaus.groovy.runtime.ScriptBytecodeAdapter.createPojoWrapper(org.codehaus.groovy.runtime.typehandling.ShortTypeHandling.castToString(arrstring[163].callGetProperty(project)), java.lang.String.class), generatedResPath), arrstring[164].callGetProperty(variantData));
            }
            return (java.io.File)org.codehaus.groovy.runtime.ScriptBytecodeAdapter.castToType(generatedResourceDir, java.io.File.class);
        } catch (java.lang.Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Call site i dispatches the name stored at slot i; for example, slot 105 is
     * getNdkDependencyOrNull and slot 140 is register. A new dynamic call needs a new slot here
     * and a larger array in createCallSiteArray.
     */
    private static void fillCallSiteNames(java.lang.String[] names) {
        names[0] = "configureBuildtools";
        names[1] = "deriveFrom";
        names[2] = "create";
        names[3] = "extensions";
        names[4] = "EXTENSION_NAME";
        names[5] = "getProperty";
        names[6] = "EXTENSION_NAME";
        names[7] = "<$constructor$>";
        names[8] = "create";
        names[9] = "extensions";
        names[10] = "defaultConfig";
        names[11] = "android";
        names[12] = "EXTENSION_NAME";
        names[13] = "all";
        names[14] = "buildTypes";
        names[15] = "android";
        names[16] = "all";
        names[17] = "productFlavors";
        names[18] = "android";
        names[19] = "hasProperty";
        names[20] = "android";
        names[21] = "<$constructor$>";
        names[22] = "plus";
        names[23] = "plus";
        names[24] = "plus";
        names[25] = "plus";
        names[26] = "all";
        names[27] = "applicationVariants";
        names[28] = "android";
        names[29] = "setLogger";
        names[30] = "<$constructor$>";
        names[31] = "DEBUG";
        names[32] = "logD";
        names[33] = "displayName";
        names[34] = "getPackage";
        names[35] = "getClass";
        names[36] = "setBuildtoolsClientInfo";
        names[37] = "getInstance";
        names[38] = "getImplementationTitle";
        names[39] = "getImplementationVersion";
        names[40] = "capitalize";
        names[41] = "name";
        names[42] = "providedVariant";
        names[43] = "<$constructor$>";
        names[44] = "getDisplayName";
        names[45] = "each";
        names[46] = "EXTENSION_PROPERTIES";
        names[47] = "logD";
        names[48] = "toString";
        names[49] = "registerMappingFileTasks";
        names[50] = "registerNdkTasks";
        names[51] = "mappingFileUploadEnabled";
        names[52] = "providedExtension";
        names[53] = "isObfuscating";
        names[54] = "valueOf";
        names[55] = "mappingFileUploadEnabled";
        names[56] = "providedExtension";
        names[57] = "generateMappingFileId";
        names[58] = "getInstance";
        names[59] = "DUMMY_MAPPING_ID";
        names[60] = "providedProject";
        names[61] = "logD";
        names[62] = "getTaskName";
        names[63] = "register";
        names[64] = "tasks";
        names[65] = "getTargetResDir";
        names[66] = "providedVariant";
        names[67] = "registerGeneratedResFolders";
        names[68] = "providedVariant";
        names[69] = "builtBy";
        names[70] = "files";
        names[71] = "configureUploadTask";
        names[72] = "getTaskName";
        names[73] = "providedVariant";
        names[74] = "mappingFile";
        names[75] = "providedExtension";
        names[76] = "provider";
        names[77] = "respondsTo";
        names[78] = "metaClass";
        names[79] = "getMappingFileProvider";
        names[80] = "respondsTo";
        names[81] = "metaClass";
        names[82] = "getMetaProperty";
        names[83] = "metaClass";
        names[84] = "provider";
        names[85] = "logW";
        names[86] = "name";
        names[87] = "class";
        names[88] = "register";
        names[89] = "tasks";
        names[90] = "configureTaskDependencies";
        names[91] = "hasProperty";
        names[92] = "variantData";
        names[93] = "taskContainer";
        names[94] = "scope";
        names[95] = "variantData";
        names[96] = "each";
        names[97] = "<$constructor$>";
        names[98] = "plus";
        names[99] = "plus";
        names[100] = "register";
        names[101] = "nativeSymbolUploadEnabled";
        names[102] = "providedExtension";
        names[103] = "logD";
        names[104] = "getTaskName";
        names[105] = "getNdkDependencyOrNull";
        names[106] = "providedVariant";
        names[107] = "logW";
        names[108] = "plus";
        names[109] = "plus";
        names[110] = "unstrippedNativeLibsDir";
        names[111] = "providedExtension";
        names[112] = "unstrippedNativeLibsDir";
        names[113] = "providedExtension";
        names[114] = "strippedNativeLibsDir";
        names[115] = "providedExtension";
        names[116] = "strippedNativeLibsDir";
        names[117] = "providedExtension";
        names[118] = "<$constructor$>";
        names[119] = "plus";
        names[120] = "plus";
        names[121] = "plus";
        names[122] = "plus";
        names[123] = "plus";
        names[124] = "plus";
        names[125] = "getDisplayName";
        names[126] = "EXT_STRIPPED_NATIVE_LIBS_DIR";
        names[127] = "EXT_UNSTRIPPED_NATIVE_LIBS_DIR";
        names[128] = "EXTENSION_NAME";
        names[129] = "<$constructor$>";
        names[130] = "plus";
        names[131] = "plus";
        names[132] = "plus";
        names[133] = "plus";
        names[134] = "plus";
        names[135] = "plus";
        names[136] = "getDisplayName";
        names[137] = "EXT_STRIPPED_NATIVE_LIBS_DIR";
        names[138] = "EXT_UNSTRIPPED_NATIVE_LIBS_DIR";
        names[139] = "EXTENSION_NAME";
        names[140] = "register";
        names[141] = "tasks";
        names[142] = "configure";
        names[143] = "getTaskName";
        names[144] = "register";
        names[145] = "tasks";
        names[146] = "configure";
        names[147] = "dexguardPresent";
        names[148] = "agpObfuscationEnabled";
        names[149] = "get";
        names[150] = "<$constructor$>";
        names[151] = "<$constructor$>";
        names[152] = "buildDir";
        names[153] = "hasProperty";
        names[154] = "get";
        names[155] = "mergeResourcesProvider";
        names[156] = "mergeResources";
        names[157] = "respondsTo";
        names[158] = "metaClass";
        names[159] = "respondsTo";
        names[160] = "metaClass";
        names[161] = "<$constructor$>";
        names[162] = "<$constructor$>";
        names[163] = "buildDir";
        names[164] = "dirName";
        names[165] = "outputDir";
        names[166] = "getMergeResourcesTask";
        names[167] = "<$constructor$>";
        names[168] = "<$constructor$>";
        names[169] = "buildDir";
        names[170] = "dirName";
        names[171] = "outputDir";
        names[172] = "getMergeResourcesTask";
        names[173] = "getAt";
        names[174] = "externalNativeBuildProviders";
        names[175] = "logD";
        names[176] = "plus";
        names[177] = "getDisplayName";
        names[178] = "named";
        names[179] = "getTasks";
        names[180] = "named";
        names[181] = "getTasks";
        names[182] = "logD";
        names[183] = "plus";
        names[184] = "getDisplayName";
    }

    private static org.codehaus.groovy.runtime.callsite.CallSiteArray createCallSiteArray() {
        // Length 185 covers slots 0 through 184.
        java.lang.String[] names = new java.lang.String[185];
        fillCallSiteNames(names);
        return new org.codehaus.groovy.runtime.callsite.CallSiteArray(CrashlyticsPlugin.class, names);
    }

    private static org.codehaus.groovy.runtime.callsite.CallSite[] getCallSites() {
        java.lang.ref.SoftReference _class = callSiteCache;
        org.codehaus.groovy.runtime.callsite.CallSiteArray cached = null;
        // A cleared soft reference, or an empty cache, causes a rebuild. Every rebuild yields the
        // same names, so concurrent first calls each get a working array.
        if (_class == null || (cached = (org.codehaus.groovy.runtime.callsite.CallSiteArray)_class.get()) == null) {
            cached = createCallSiteArray();
            callSiteCache = new java.lang.ref.SoftReference(cached);
        }

        return cached.array;
    }

    /** The task group of every Crashlytics task. */
    public static final java.lang.String CRASHLYTICS_TASK_GROUP = "firebase crashlytics";

    /** buildDir/crashlytics/<variantName>, e.g. build/crashlytics/Release. */
    public static java.io.File getCrashlyticsBuildDir(org.gradle.api.Project project, java.lang.String variantName) {
        // get() resolves the build directory now, so a later change to it is not reflected in the
        // returned File.
        return new java.io.File(project.getLayout().getBuildDirectory().getAsFile().get(), "crashlytics" + java.io.File.separator + variantName);
    }

    /** True when DexGuard is applied or the variant's build type minifies. */
    public boolean isObfuscating(ProjectVariantState.VariantStateProvider provided) {
        // dexguardPresent is checked first. Only Boolean.TRUE from getResolved() counts, so a null
        // resolved value is treated as false.
        return org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox(org.codehaus.groovy.runtime.InvokerHelper.getProperty(this.extension, "dexguardPresent"))
                || java.lang.Boolean.TRUE.equals(provided.obtainVariantState().getResolved());
    }

    /**
     * Registers the mapping upload task. The mapping file is the extension's mappingFile when set,
     * else the variant's mapping file provider; without either nothing is registered. The upload
     * finalizes the variant's minify task when the project has one.
     */
    public void configureUploadTask(java.lang.Object project, java.lang.String taskName, java.lang.String mappingFileId, ProjectVariantState.VariantStateProvider provided) {
        org.gradle.api.Project p = (org.gradle.api.Project) project;
        java.lang.Object variant = provided.getProvidedVariant();
        java.lang.Object mappingFiles;
        // The extension's own mappingFile takes precedence over anything the variant provides.
        if (provided.getProvidedExtension().getMappingFile() != null) {
            // project.provider defers the closure until the upload task actually reads its mapping
            // files.
            mappingFiles = p.provider(new MappingFilesClosure(this, this, new groovy.lang.Reference(p), new groovy.lang.Reference(provided.getProvidedExtension().getMappingFile())));
        } else if (!org.codehaus.groovy.runtime.InvokerHelper.getMetaClass(variant).respondsTo(variant, "getMappingFileProvider").isEmpty()) {
            // Reached only when the variant's meta class reports a getMappingFileProvider method.
            mappingFiles = org.codehaus.groovy.runtime.InvokerHelper.invokeMethod(variant, "getMappingFileProvider", null);
        } else {
            // With no mapping file source, the build logs a warning and continues, and this
            // variant gets no upload task.
            CrashlyticsLogger.logW("Crashlytics could not find the mapping file of " + taskName + "; set " + CrashlyticsExtension.EXTENSION_NAME + ".mappingFile");
            return;
        }
        // DexGuard is chosen when ProjectSettings reports it, and R8 in every other case. The id
        // travels with it in MappingFileMetadata.
        com.google.firebase.crashlytics.support.MappingFileMetadata.Obfuscator obfuscator = org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox(org.codehaus.groovy.runtime.InvokerHelper.getProperty(this.extension, "dexguardPresent")) ? com.google.firebase.crashlytics.support.MappingFileMetadata.Obfuscator.DEXGUARD : com.google.firebase.crashlytics.support.MappingFileMetadata.Obfuscator.R8;
        org.gradle.api.tasks.TaskProvider upload = p.getTasks().register(taskName, MappingFileUploadTask.class, provided, new com.google.firebase.crashlytics.support.MappingFileMetadata(obfuscator, mappingFileId), mappingFiles);
        // For example, the name release gives the candidates minifyReleaseWithR8 and
        // minifyReleaseWithProguard.
        java.lang.String variantName = org.codehaus.groovy.runtime.StringGroovyMethods.capitalize((java.lang.String) org.codehaus.groovy.runtime.InvokerHelper.getProperty(variant, "name"));
        java.util.Map<java.lang.String, java.lang.Object> minifyTasks = new java.util.HashMap<>();
        for (java.lang.String name : new java.lang.String[] {"minify" + variantName + "WithR8", "minify" + variantName + "WithProguard"}) {
            // Only names that exist go into the map, because named on an absent task would throw.
            if (p.getTasks().getNames().contains(name)) {
                minifyTasks.put(name, p.getTasks().named(name));
            }
            // The finalizer closure runs once for each candidate name, present or not. Each time
            // it gets the map built so far, a fresh false flag and the upload provider.
            new MinifyTaskFinalizerClosure(this, this, new groovy.lang.Reference(minifyTasks), new groovy.lang.Reference(false), new groovy.lang.Reference(upload)).call(name);
        }
    }

    /** The variant's merge-resources task (through its provider where the variant has one). */
    public static java.lang.Object getMergeResourcesTask(java.lang.Object variantData) {
        // When the variant has mergeResourcesProvider, get() realizes the task through it.
        // Otherwise the mergeResources property is read directly.
        return org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation.booleanUnbox(org.codehaus.groovy.runtime.InvokerHelper.invokeMethod(variantData, "hasProperty", "mergeResourcesProvider"))
                ? org.codehaus.groovy.runtime.InvokerHelper.invokeMethod(org.codehaus.groovy.runtime.InvokerHelper.getProperty(variantData, "mergeResourcesProvider"), "get", null)
                : org.codehaus.groovy.runtime.InvokerHelper.getProperty(variantData, "mergeResources");
    }

    public static java.lang.String getPluginName() {
        return pluginName;
    }

    protected groovy.lang.MetaClass createMetaClass() {
        // A subclass gets a fresh meta class from initMetaClass. Only the exact class reuses the
        // ClassInfo cached in the static field.
        if (this.getClass() != CrashlyticsPlugin.class) {
            return org.codehaus.groovy.runtime.ScriptBytecodeAdapter.initMetaClass(this);
        } else {
            org.codehaus.groovy.reflection.ClassInfo cachedClassInfo = classInfo;
            if (cachedClassInfo == null) {
                cachedClassInfo = org.codehaus.groovy.reflection.ClassInfo.getClassInfo(CrashlyticsPlugin.class);
                classInfo = cachedClassInfo;
            }

            return cachedClassInfo.getMetaClass();
        }

    }

    /**
     * Property reads, method calls and writes through GroovyObject all route through the meta
     * class, so meta-class additions are honoured.
     */
    public java.lang.Object getProperty(java.lang.String property) {
        return this.getMetaClass().getProperty((java.lang.Object)this, property);
    }

    public java.lang.Object invokeMethod(java.lang.String method, java.lang.Object args) {
        return this.getMetaClass().invokeMethod((java.lang.Object)this, method, args);
    }

    public void setMetaClass(groovy.lang.MetaClass p) {
        this.metaClass = p;
    }

    public void setTaskList(java.lang.Object p) {
        this.taskList = p;
    }

    public void setProperty(java.lang.String property, java.lang.Object newValue) {
        this.getMetaClass().setProperty((java.lang.Object)this, property, newValue);
    }

    public java.lang.Object getTaskList() {
        return this.taskList;
    }

    public void setExtension(java.lang.Object p) {
        this.extension = p;
    }

    public java.lang.Object getExtension() {
        return this.extension;
    }

    public void setCrashlyticsExtension(java.lang.Object p) {
        this.crashlyticsExtension = p;
    }

    public groovy.lang.MetaClass getMetaClass() {
        groovy.lang.MetaClass cachedMetaClass = this.metaClass;
        // The meta class is rebuilt lazily when null, as after setMetaClass(null) or
        // deserialization.
        if (cachedMetaClass != null) {
            return cachedMetaClass;
        } else {
            this.metaClass = this.createMetaClass();
            return this.metaClass;
        }

    }

    public void setProject(java.lang.Object p) {
        this.project = p;
    }

    public java.lang.Object getCrashlyticsExtension() {
        return this.crashlyticsExtension;
    }

    public java.lang.Object getProject() {
        return this.project;
    }

    // Rethrows a checked throwable without declaring it.
    @java.lang.SuppressWarnings("unchecked")
    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as-is. The
        // RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    static {
        // The second and third values are the variant method names that getMergeResourcesDir
        // probes. The path is appended to buildDir, and pluginGroup appears in the configuration
        // log line.
        pluginName = "Firebase Crashlytics";
        resGeneratingTaskName = "registerResGeneratingTask";
        generatedResFoldersTaskName = "registerGeneratedResFolders";
        generatedResPath = "/generated/crashlytics/res";
        pluginGroup = "com.google.firebase.crashlytics";
    }
}

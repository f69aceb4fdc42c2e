/*
 * Registers a Gradle task that finds two native-library directories, one unstripped and one
 * stripped, and passes both to CrashlyticsLogger's generateSymbolsFromDirectory together with the
 * directory held by symbolFileOutputDir. For each directory, a value set on the extension (reached
 * through the injected provider) wins. Otherwise the unstripped path falls back to the objFolder
 * of the variant's first external native build provider, and the stripped path falls back to the
 * output of the variant's strip task. Either lookup throws a GradleException when no path is found
 * or the path does not exist. Provider, variant and project are reached through InvokerHelper by
 * property or method name, so they stay untyped here.
 */
package com.google.firebase.crashlytics.gradle.tasks;

import com.google.firebase.crashlytics.support.CrashlyticsLogger;
import com.google.firebase.crashlytics.gradle.CrashlyticsExtension;
import com.google.firebase.crashlytics.gradle.CrashlyticsPlugin;
import com.google.firebase.crashlytics.gradle.ProjectVariantState;

import groovy.lang.GroovyObject;
import groovy.lang.MetaClass;

import java.io.File;

import javax.inject.Inject;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GStringImpl;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;
import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.file.Directory;
import org.gradle.api.file.DirectoryProperty;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.TaskAction;

public class GenerateNativeSymbolsTask extends DefaultTask implements GroovyObject {
    private static ClassInfo staticClassInfo;
    /**
     * The GString fills in only the extension name and leaves a literal %s, giving "override using
     * the <ext>.%s extension property." Each caller then runs String.format on it with the
     * specific property name, so the %s must stay.
     */
    private static final String configurationHint = "Check your configuration, or " + new GStringImpl(new Object[]{CrashlyticsExtension.EXTENSION_NAME}, new String[]{"override using the ", ".%s extension property."});
    private final DirectoryProperty directoryProperty;
    private final ProjectVariantState.VariantStateProvider provider;
    private transient MetaClass metaClass;

    /**
     * The build type is appended with no separator, so "Release" gives
     * generateCrashlyticsSymbolFileRelease; any capitalization must already be in the argument.
     */
    public static String getTaskName(String buildType) {
        return new GStringImpl(new Object[]{buildType}, new String[]{"generateCrashlyticsSymbolFile", ""}).toString();
    }

    @Inject
    public GenerateNativeSymbolsTask(ProjectVariantState.VariantStateProvider provider) {
        // The output property starts with no value and is filled through setSymbolFileOutputDir;
        // the task action calls get() on it, which in Gradle fails if nothing was ever set.
        DirectoryProperty directoryProperty = this.getProject().getObjects().directoryProperty();
        this.directoryProperty = directoryProperty;
        this.metaClass = $getStaticMetaClass();
        this.setGroup(CrashlyticsPlugin.CRASHLYTICS_TASK_GROUP);
        this.setDescription("Generate native symbol file used by Crashlytics to symbolicate native (NDK) stack traces");
        this.provider = provider;
    }

    private File resolveUnstrippedNativeLibsPathOrThrow() {
        final Object variantData = InvokerHelper.getProperty(this.provider, "providedVariant");
        final Object project = InvokerHelper.getProperty(this.provider, "providedProject");
        File nativeLibsPath = null;
        // An explicit extension value takes precedence over anything the variant reports. The
        // extension is read once for this null test and again for the value passed to
        // project.file.
        if (InvokerHelper.getProperty(InvokerHelper.getProperty(this.provider, "providedExtension"), "unstrippedNativeLibsDir") != null) {
            nativeLibsPath = (File) InvokerHelper.invokeMethod(project, "file", new Object[]{InvokerHelper.getProperty(InvokerHelper.getProperty(this.provider, "providedExtension"), "unstrippedNativeLibsDir")});
        } else if (DefaultTypeTransformation.booleanUnbox(InvokerHelper.invokeMethod(variantData, "hasProperty", new Object[]{"externalNativeBuildProviders"}))) {
            nativeLibsPath = (File) InvokerHelper.invokeMethod(project, "file", new Object[]{InvokerHelper.getProperty(InvokerHelper.invokeMethod(InvokerHelper.invokeMethod(InvokerHelper.getProperty(variantData, "externalNativeBuildProviders"), "getAt", new Object[]{0}), "get", new Object[0]), "objFolder")});
        }

        // Null here means there was neither an extension value nor an external native build on the
        // variant.
        if (nativeLibsPath == null) {
            throw new GradleException(new GStringImpl(new Object[]{this.getName()}, new String[]{"", " could not determine unstripped native "}) + "library path. " + String.format(configurationHint, CrashlyticsExtension.EXT_UNSTRIPPED_NATIVE_LIBS_DIR));
        } else if (!nativeLibsPath.exists()) {
            throw new GradleException(new GStringImpl(new Object[]{this.getName()}, new String[]{"Unstripped native library path required by ", " "}) + new GStringImpl(new Object[]{nativeLibsPath}, new String[]{"does not exist: ", ". "}).toString() + String.format(configurationHint, CrashlyticsExtension.EXT_UNSTRIPPED_NATIVE_LIBS_DIR));
        } else {
            return nativeLibsPath;
        }
    }

    private File resolveStrippedNativeLibsPathOrThrow() {
        final Object variantData = InvokerHelper.getProperty(this.provider, "providedVariant");
        final Object project = InvokerHelper.getProperty(this.provider, "providedProject");
        final File nativeLibsPath;

        if (InvokerHelper.getProperty(InvokerHelper.getProperty(this.provider, "providedExtension"), "strippedNativeLibsDir") != null) {
            nativeLibsPath = (File) InvokerHelper.invokeMethod(project, "file", new Object[]{InvokerHelper.getProperty(InvokerHelper.getProperty(this.provider, "providedExtension"), "strippedNativeLibsDir")});
        } else {
            // No directory configured: the static helper is resolved through the Groovy runtime
            nativeLibsPath = (File) InvokerHelper.invokeStaticMethod(GenerateNativeSymbolsTask.class, "resolveStrippedNativeLibsPathHelper", new Object[]{project, variantData});
        }

        // Null comes either from an explicit null result of the helper (no strip task, or a strip
        // task without outputs) or from project.file returning nothing.
        if (nativeLibsPath == null) {
            throw new GradleException(new GStringImpl(new Object[]{this.getName()}, new String[]{"", " could not determine stripped native library "}) + "path. " + String.format(configurationHint, CrashlyticsExtension.EXT_STRIPPED_NATIVE_LIBS_DIR));
        } else if (!nativeLibsPath.exists()) {
            throw new GradleException(new GStringImpl(new Object[]{this.getName()}, new String[]{"Stripped native library path required by ", " "}) + new GStringImpl(new Object[]{nativeLibsPath}, new String[]{"does not exist: ", ". "}).toString() + String.format(configurationHint, CrashlyticsExtension.EXT_STRIPPED_NATIVE_LIBS_DIR));
        } else {
            return nativeLibsPath;
        }
    }

    @TaskAction
    public Object generateSymbolsFromDirectory() {
        // The unstripped path is resolved first, so a bad unstripped setting fails the build
        // before the stripped path is ever looked up.
        final File unstrippedNativeLibsDir = this.resolveUnstrippedNativeLibsPathOrThrow();
        final File strippedNativeLibsDir = this.resolveStrippedNativeLibsPathOrThrow();

        // Both directories and the output folder go to the logger singleton, and whatever it
        // returns becomes the return value of the action.
        return InvokerHelper.invokeMethod(CrashlyticsLogger.getInstance(), "generateSymbolsFromDirectory", new Object[]{unstrippedNativeLibsDir, strippedNativeLibsDir, this.directoryProperty.get().getAsFile()});
    }

    protected MetaClass $getStaticMetaClass() {
        if (this.getClass() != GenerateNativeSymbolsTask.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo classInfo = staticClassInfo;
        // The ClassInfo is cached in a static field after the first lookup, and every instance of
        // this exact class then shares it; Gradle's decorated subclass gets its own above.
        if (classInfo == null) {
            classInfo = ClassInfo.getClassInfo(GenerateNativeSymbolsTask.class);
            staticClassInfo = classInfo;
        }
        return classInfo.getMetaClass();
    }

    public Object getProperty(String property) {
        return getMetaClass().getProperty(this, property);
    }

    public Object invokeMethod(String name, Object args) {
        return getMetaClass().invokeMethod(this, name, args);
    }

    public void setMetaClass(MetaClass metaClass) {
        this.metaClass = metaClass;
    }

    /**
     * The field is transient and may be null, for example after deserialization, so the meta-class
     * is rebuilt on demand and cached again.
     */
    public MetaClass getMetaClass() {
        MetaClass current = this.metaClass;
        if (current != null) {
            return current;
        }
        this.metaClass = $getStaticMetaClass();
        return this.metaClass;
    }

    public final DirectoryProperty getSymbolFileOutputDir() {
        return this.directoryProperty;
    }

    /**
     * Only the provider is stored, so the directory is not resolved until the action calls get().
     */
    public void setSymbolFileOutputDir(Provider<Directory> directory) {
        this.directoryProperty.set(directory);
    }

    /** The output folder of the variant's strip task, or null when the project has no such task. */
    public static File resolveStrippedNativeLibsPathHelper(Object project, Object variant) {
        // The strip task name is built as "strip" + capitalized variant name + "DebugSymbols", so
        // variant "release" looks up stripReleaseDebugSymbols. findByName returns null rather than
        // throwing when the task is absent.
        org.gradle.api.Task stripTask = ((org.gradle.api.Project) project).getTasks().findByName("strip" + org.codehaus.groovy.runtime.StringGroovyMethods.capitalize((String) InvokerHelper.getProperty(variant, "name")) + "DebugSymbols");
        // When the strip task declares several output files, only the first one from the file
        // set's iterator is used.
        return stripTask == null || stripTask.getOutputs().getFiles().isEmpty() ? null : stripTask.getOutputs().getFiles().getFiles().iterator().next();
    }
}

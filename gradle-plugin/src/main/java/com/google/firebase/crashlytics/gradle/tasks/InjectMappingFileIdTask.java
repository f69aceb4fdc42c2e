/*
 * Registers a Gradle task that writes a mapping-file id into an Android values resource file by
 * calling CrashlyticsLogger's injectMappingFileIdIntoResource. The constructor gets the project
 * and variant from the provider's variant state and asks CrashlyticsPlugin.getTargetResDir for the
 * resource directory. It then points resourceFile at values/<BuildIdFile.GRADLE_BUILD_ID_FILE>
 * under that directory. It also attaches a MappingFileUpToDateCheck closure, which reads the file
 * back through XmlStringProvider, so Gradle can skip the write while the stored build id already
 * equals this task's id.
 */
package com.google.firebase.crashlytics.gradle.tasks;

import com.google.firebase.crashlytics.support.CrashlyticsLogger;
import com.google.firebase.crashlytics.internal.buildid.BuildIdFile;
import com.google.firebase.crashlytics.internal.buildid.ValueProvider;
import com.google.firebase.crashlytics.internal.buildid.XmlStringProvider;
import com.google.firebase.crashlytics.gradle.CrashlyticsPlugin;
import com.google.firebase.crashlytics.gradle.ProjectVariantState;

import groovy.lang.Closure;
import groovy.lang.GroovyObject;
import groovy.lang.MetaClass;
import groovy.lang.Reference;

import java.io.File;

import javax.inject.Inject;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GStringImpl;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;

public class InjectMappingFileIdTask extends DefaultTask implements GroovyObject {
    private static ClassInfo staticClassInfo;
    private File resourceFile;
    private String id;
    private transient MetaClass metaClass = $getStaticMetaClass();

    /**
     * Holds the id in the same Reference the constructor created, so the id is fixed at
     * construction and is not read from the task's field.
     */
    public class MappingFileUpToDateCheck extends Closure<Object> implements GeneratedClosure {
        private Reference<String> id;

        public MappingFileUpToDateCheck(Object _outerInstance, Object _thisObject, Reference<String> id) {
            super(_outerInstance, _thisObject);
            this.id = id;
        }

        // Up to date while the resource file already carries this id
        public Object doCall(Object it) {
            // The file is read anew on every check, so an edit made to it outside this task is
            // noticed on the next build.
            ValueProvider valueProvider = (ValueProvider) InvokerHelper.invokeStaticMethod(XmlStringProvider.class, "create", new Object[]{this.getProperty("resourceFile")});
            // compareEqual uses Groovy equality, so the task counts as up to date only when the
            // stored build id equals the constructor's id; a different or missing value makes the
            // action run.
            Object isUpToDate = ScriptBytecodeAdapter.compareEqual(this.id.get(), InvokerHelper.invokeMethod(valueProvider, "getBuildId", new Object[0]));
            InvokerHelper.invokeStaticMethod(CrashlyticsLogger.class, "logD", new Object[]{new GStringImpl(new Object[]{this.getProperty("name"), this.id.get(), isUpToDate}, new String[]{"Checking UP-TO-DATE for ", " with ", ": ", ""})});
            return isUpToDate;
        }

        public Object doCall() {
            // A call with no arguments forwards null, which doCall(Object) never reads.
            return doCall((Object) null);
        }

        public String getId() {
            return this.id.get();
        }
    }

    /**
     * "injectCrashlyticsMappingFileId" is followed directly by the build type, so "Debug" gives
     * injectCrashlyticsMappingFileIdDebug.
     */
    public static String getTaskName(String buildType) {
        return new GStringImpl(new Object[]{buildType}, new String[]{"injectCrashlyticsMappingFileId", ""}).toString();
    }

    @Inject
    public InjectMappingFileIdTask(ProjectVariantState.VariantStateProvider provider, String id) {
        // The id is wrapped in a Reference so that it can be shared with the up-to-date closure;
        // the field takes the same value.
        Reference id2 = new Reference(id);
        this.setGroup(CrashlyticsPlugin.CRASHLYTICS_TASK_GROUP);
        this.setDescription("Injects a mapping file id into the app, used by Crashlytics for deobfuscation.");
        this.id = (String) id2.get();
        ProjectVariantState state = (ProjectVariantState) InvokerHelper.invokeMethod(provider, "obtainVariantState", new Object[0]);
        File targetResDir = (File) InvokerHelper.invokeStaticMethod(CrashlyticsPlugin.class, "getTargetResDir", new Object[]{InvokerHelper.getProperty(state, "project"), InvokerHelper.getProperty(state, "variant")});
        // project.file resolves the path against the project directory when targetResDir is
        // relative.
        this.resourceFile = this.getProject().file(new File(targetResDir, "values" + File.separator + BuildIdFile.GRADLE_BUILD_ID_FILE));
        InvokerHelper.invokeStaticMethod(CrashlyticsLogger.class, "logD", new Object[]{new GStringImpl(new Object[]{this.getName(), this.resourceFile}, new String[]{"Crashlytics resource file for ", ": ", ""})});
        // The closure takes this task as both owner and this-object, so property lookups inside it
        // such as resourceFile and name resolve against this task.
        this.getOutputs().upToDateWhen(new MappingFileUpToDateCheck(this, this, id2));
    }

    @TaskAction
    public Object injectMappingFileIdIntoResource() {
        // The id written here is what the up-to-date closure reads back and compares on later
        // builds.
        return InvokerHelper.invokeMethod(CrashlyticsLogger.getInstance(), "injectMappingFileIdIntoResource", new Object[]{this.resourceFile, this.id});
    }

    protected MetaClass $getStaticMetaClass() {
        if (this.getClass() != InjectMappingFileIdTask.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo classInfo = staticClassInfo;
        if (classInfo == null) {
            classInfo = ClassInfo.getClassInfo(InjectMappingFileIdTask.class);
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

    public MetaClass getMetaClass() {
        MetaClass current = this.metaClass;
        if (current != null) {
            return current;
        }
        this.metaClass = $getStaticMetaClass();
        return this.metaClass;
    }

    /**
     * Changing the file here redirects both the action and the up-to-date check, but it does not
     * change the id they compare.
     */
    public void setResourceFile(File resourceFile) {
        this.resourceFile = resourceFile;
    }

    public File getResourceFile() {
        return this.resourceFile;
    }
}

package com.fenvelia.mobilock.nuovo.sdk;

import android.webkit.URLUtil;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\0&\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0010\u000e\n\u0002\b\u0005\u0018\u00002\u00020\u0001:\u0001\u000eB\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\b\u0010\u000b\u001a\u0004\u0018\u00010\u0006J\u0006\u0010\f\u001a\u00020\bJ\b\u0010\r\u001a\u0004\u0018\u00010\nR\u0010\u0010\u0005\u001a\u0004\u0018\u00010\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\bX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\t\u001a\u0004\u0018\u00010\nX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u000f", d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/NuovoConfiguration;", "", "builder", "Lcom/fenvelia/mobilock/nuovo/sdk/NuovoConfiguration$Builder;", "(Lcom/fenvelia/mobilock/nuovo/sdk/NuovoConfiguration$Builder;)V", "mEventListener", "Lcom/fenvelia/mobilock/nuovo/sdk/NuovoEventListener;", "mLogToConsole", "", "mURL", "", "eventListener", "logToConsole", "url", "Builder", "app_fullsdkRelease"}, k = 1, mv = {1, 1, 16})
public final class NuovoConfiguration {
  private final NuovoEventListener mEventListener;
  
  private boolean mLogToConsole;
  
  private String mURL;
  
  public NuovoConfiguration(@NotNull Builder builder) {
    this.mEventListener = builder.getEventListener$app_fullsdkRelease();
    this.mLogToConsole = builder.getLogToConsole$app_fullsdkRelease();
    this.mURL = builder.getUrl$app_fullsdkRelease();
  }
  
  @Nullable
  public final NuovoEventListener eventListener() {
    return this.mEventListener;
  }
  
  public final boolean logToConsole() {
    return this.mLogToConsole;
  }
  
  @Nullable
  public final String url() {
    return this.mURL;
  }
  
  @Metadata(bv = {1, 0, 3}, d1 = "\0,\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u000b\n\u0002\b\u0005\n\u0002\u0010\u000e\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0006\u0010\u0015\u001a\u00020\u0016J\u000e\u0010\u0003\u001a\u00020\u00002\u0006\u0010\u0017\u001a\u00020\u0004J\u000e\u0010\t\u001a\u00020\u00002\u0006\u0010\t\u001a\u00020\nJ\u000e\u0010\u000f\u001a\u00020\u00002\u0006\u0010\u000f\u001a\u00020\u0010R\u001c\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0080\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010\bR\u001a\u0010\t\u001a\u00020\nX\u0080\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000b\u0010\f\"\u0004\b\r\u0010\u000eR\u001c\u0010\u000f\u001a\u0004\u0018\u00010\u0010X\u0080\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0011\u0010\u0012\"\u0004\b\u0013\u0010\u0014\u00a8\u0006\u0018", d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/NuovoConfiguration$Builder;", "", "()V", "eventListener", "Lcom/fenvelia/mobilock/nuovo/sdk/NuovoEventListener;", "getEventListener$app_fullsdkRelease", "()Lcom/fenvelia/mobilock/nuovo/sdk/NuovoEventListener;", "setEventListener$app_fullsdkRelease", "(Lcom/fenvelia/mobilock/nuovo/sdk/NuovoEventListener;)V", "logToConsole", "", "getLogToConsole$app_fullsdkRelease", "()Z", "setLogToConsole$app_fullsdkRelease", "(Z)V", "url", "", "getUrl$app_fullsdkRelease", "()Ljava/lang/String;", "setUrl$app_fullsdkRelease", "(Ljava/lang/String;)V", "build", "Lcom/fenvelia/mobilock/nuovo/sdk/NuovoConfiguration;", "listener", "app_fullsdkRelease"}, k = 1, mv = {1, 1, 16})
  public static final class Builder {
    @Nullable
    private NuovoEventListener eventListener;
    
    private boolean logToConsole;
    
    @Nullable
    private String url;
    
    @NotNull
    public final NuovoConfiguration build() {
      if (this.eventListener != null)
        return new NuovoConfiguration(this); 
      throw new ExceptionInInitializerError("Did you forget to provide a NuovoEventListener?");
    }
    
    @NotNull
    public final Builder eventListener(@NotNull NuovoEventListener eventListener) {
      this.eventListener = eventListener;
      return this;
    }
    
    @Nullable
    public final NuovoEventListener getEventListener$app_fullsdkRelease() {
      return this.eventListener;
    }
    
    public final boolean getLogToConsole$app_fullsdkRelease() {
      return this.logToConsole;
    }
    
    @Nullable
    public final String getUrl$app_fullsdkRelease() {
      return this.url;
    }
    
    @NotNull
    public final Builder logToConsole(boolean logToConsole) {
      this.logToConsole = logToConsole;
      return this;
    }
    
    public final void setEventListener$app_fullsdkRelease(@Nullable NuovoEventListener eventListener) {
      this.eventListener = eventListener;
    }
    
    public final void setLogToConsole$app_fullsdkRelease(boolean logToConsole) {
      this.logToConsole = logToConsole;
    }
    
    public final void setUrl$app_fullsdkRelease(@Nullable String url) {
      this.url = url;
    }
    
    @NotNull
    public final Builder url(@NotNull String url) {
      try {
        if (URLUtil.isHttpsUrl(url)) {
          this.url = url;
          return this;
        } 
        throw new ExceptionInInitializerError("Please provide a valid https URL!!");
      } catch (Exception exception) {
        throw new ExceptionInInitializerError("Please provide a valid  https URL!!");
      } 
    }
  }
}

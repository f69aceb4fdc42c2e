package com.fenvelia.mobilock.nuovo.sdk.internal.event;

/**
 * Posted by the launcher when it resumes; the home screen subscribes to it, and when nothing does
 * the launcher relaunches the home screen.
 */
public final class HomeScreenIsResumed {}

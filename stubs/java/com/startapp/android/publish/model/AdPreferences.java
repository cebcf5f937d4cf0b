package com.startapp.android.publish.model;

/**
 * Stand-in for the StartApp SDK's ad request settings (an ad service; not rebuilt).
 */
public class AdPreferences {
}

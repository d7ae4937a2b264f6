package com.lorretor.android.dialogs;

/**
 * Theme options DialogWrapper applies to a dialog once it is shown. The default options, which the
 * app sets as the global theme, keep the platform's alert look unchanged.
 */
public class AlertThemeOptions {
}

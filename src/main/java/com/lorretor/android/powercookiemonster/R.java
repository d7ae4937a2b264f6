package com.lorretor.android.powercookiemonster;

public final class R {
    private R() { }
}

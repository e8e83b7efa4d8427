package com.torrinia.downtownnyc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.cysavo.locale;

public final class R {

    private R() {
    }
}

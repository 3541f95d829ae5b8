package com.galvenia.librarysecurityengine;

public final class R {
    private R() {
    }
}

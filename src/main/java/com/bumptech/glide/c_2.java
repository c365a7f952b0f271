package com.bumptech.glide;

/** Hands on the {@link Glide} that a module is given, under the short name the app's module API uses. */
public final class c_2 {
    private final Glide glide;

    public c_2(Glide glide) {
        this.glide = glide;
    }

    public Glide get() {
        return glide;
    }
}

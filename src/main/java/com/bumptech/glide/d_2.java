package com.bumptech.glide;

/** Hands on the {@link GlideBuilder} that a module is given, under the short name the app's module API uses. */
public final class d_2 {
    private final GlideBuilder builder;

    public d_2(GlideBuilder builder) {
        this.builder = builder;
    }

    public GlideBuilder get() {
        return builder;
    }
}

package com.bumptech.glide;

/** Hands on the {@link Registry} that a module is given, under the short name the app's module API uses. */
public final class j_2 {
    private final Registry registry;

    public j_2(Registry registry) {
        this.registry = registry;
    }

    public Registry get() {
        return registry;
    }
}

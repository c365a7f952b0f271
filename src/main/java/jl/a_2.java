package jl;

import javax.inject.Provider;

/** javax.inject.Provider under the short name the app's generated Dagger code uses. */
public interface a_2<T> extends Provider<T> {
}

/*
 * Base fragment that gives the host-music fragment a Hilt context and attaches it to its
 * presenter. Either onAttach overload builds a component-aware ContextWrapper around the host
 * context and then calls inject. inject takes this fragment's generated component as a
 * HostMusicPresenter and attaches the fragment to it as the HostMusicView. getContext and
 * onGetLayoutInflater hand out the wrapped context, so views inflated here resolve through the
 * same component.
 */
package com.app.hero.ui.page.live.compere.hostMusic;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import music.BaseFragment;
import music.HostMusicPresenter;
import music.HostMusicView;

/**
 * 主持人音乐 Fragment 的 Hilt 基类
 * 提供 Hilt 依赖注入支持
 */
public abstract class HostMusicHiltFragment extends BaseFragment {
    private ContextWrapper contextWrapper;
    private boolean contextNeedsInit;
    private boolean injected = false;

    @Override
    public Context getContext() {
        // After detach super.getContext is null; the wrapper is still returned only when
        // FragmentGetContextFix reports the fix disabled, otherwise the result is null.
        if (super.getContext() == null && !this.contextNeedsInit) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater plainInflater = super.onGetLayoutInflater(savedInstanceState);
        return plainInflater.cloneInContext(FragmentComponentManager.createContextWrapper(plainInflater, this));
    }

    private void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.contextNeedsInit = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    protected void inject() {
        // Both onAttach overloads call inject, so this flag keeps the presenter from attaching the
        // view more than once.
        if (!this.injected) {
            this.injected = true;
            ((HostMusicPresenter) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent())
                .attachView((HostMusicView) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // A wrapper left from an earlier attach must belong to the same activity; attaching to a
        // different activity makes checkState throw.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }
}

/*
 * Base fragment that connects a live bottom sheet fragment to a Hilt component. On attach it wraps
 * the host context in a Hilt context wrapper and builds the fragment component manager once. It
 * also injects dependencies once, casting the generated component to RoomInfo and the fragment to
 * HuaweiVolFragment. getContext, the layout inflater and the view model factory all go through the
 * wrapper or Hilt factories, so views and view models reach the fragment's component.
 */
package app.live.gift3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.live.event.LiveBottomSheetDialog;

import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class HiltFragmentBase extends LiveBottomSheetDialog.BaseFragment implements GeneratedComponentManager<Object> {
  private volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;

  // 用于确保每个Fragment只创建一个ComponentManager实例，并且使ComponentManager的创建过程线程安全
  private final Object componentManagerLock = new Object();

  // onAttach可能被重复调用，而inject的部分逻辑只需要执行一次, 所以维护一个变量：injected
  private boolean injected = false;

  // 缓存包装后的Context
  private android.content.ContextWrapper componentContext;
  /**
   * Recorded together with the wrapper. When true, getContext keeps returning the wrapper even
   * after the host context is gone.
   */
  private boolean hasBaseContext;

  /**
   * Returns null only when there is no host context and the flag is false. Otherwise it makes sure
   * the wrapper exists and returns it.
   */
  @Override
  public Context getContext() {
    if (super.getContext() == null && !hasBaseContext) {
      return null;
    }
    ensureComponentManager();
    return componentContext;
  }

  /**
   * The wrapper is built from the first host context seen and cached, and later calls reuse it.
   */
  private void ensureComponentManager() {
    if (componentContext == null) {
      componentContext =
              dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hasBaseContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  // 只在第一次调用时执行注入
  protected void injectOnce() {
    if (!injected) {
      // 先修改injected，避免重复注入
      injected = true;

      // 创建依赖并注入到成员变量里面
      ((RoomInfo) generatedComponent()).inject((HuaweiVolFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  /**
   * Injection runs here so fields are set before onCreate; even if both onAttach overloads run,
   * injection happens once.
   */
  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    ensureComponentManager();
    injectOnce();
  }

  @Override
  public void onAttach(@NonNull Activity activity) {
    super.onAttach(activity);
    android.content.ContextWrapper wrapperContext = componentContext;
    // A retained fragment attached again to another activity would keep a wrapper bound to the old
    // one, so this check throws instead.
    Preconditions.checkState(
            wrapperContext == null
                    || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapperContext) == activity,
            "onAttach called multiple times with different Context! "
                    + "Hilt Fragments should not be retained.");
    ensureComponentManager();
    injectOnce();
  }

  @NonNull
  @Override
  public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
    // The inflater is cloned with a wrapper around it, so views inflated by this fragment can
    // reach the fragment's component.
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    return layoutInflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  public final Object generatedComponent() {
    // Goes through getComponentManager, so the first call also builds the manager.
    return getComponentManager().generatedComponent();
  }

  @Override
  @Nullable
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the default factory in Hilt's fragment factory, so view models built for this fragment
    // come through Hilt.
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(
            this, super.getDefaultViewModelProviderFactory());
  }

  // ComponentManager只创建一次（双重检查锁）
  public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }
  /**
   * Called once from getComponentManager under the lock. It is not final, so a subclass can supply
   * another manager.
   */
  protected dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
  }
}

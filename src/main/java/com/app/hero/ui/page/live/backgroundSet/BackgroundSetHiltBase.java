/*
 * Base activity that adds Hilt injection to the background-setting screen. The constructor
 * registers a context-available listener. When the activity's context becomes ready, the listener
 * calls inject. inject fetches the generated component through the lazily built component manager
 * and has it inject the concrete LiveBackgroundSetActivity. generatedComponent uses the same
 * manager, and the default ViewModel factory is wrapped so view models come from Hilt.
 */
package com.app.hero.ui.page.live.backgroundSet;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.app.hero.ui.page.live.HostActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * 背景设置页面 Hilt 基类
 * 
 * 提供依赖注入能力
 */
public abstract class BackgroundSetHiltBase<B extends ViewBinding> extends HostActivity<B>
        implements dagger.hilt.internal.GeneratedComponentManager {

    // Hilt组件管理相关
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    /**
     * Lock for the double-checked creation in getComponentManager; because the field is volatile,
     * a manager built by one thread is seen complete by others.
     */
    private final Object componentLock = new Object();
    /**
     * Lets inject run its body at most once even if the listener fires again; the cast inside
     * requires the runtime object to be a LiveBackgroundSetActivity.
     */
    private boolean injected = false;

    BackgroundSetHiltBase() {
        registerInjectListener();
    }

    /**
     * 获取组件管理器（双重检查懒加载）
     */
    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * 执行注入操作，只执行一次
     */
    protected void inject() {
        if (!injected) {
            injected = true;
            ((LiveBackgroundSetInjector) generatedComponent()).inject(
                    (LiveBackgroundSetActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * 注册注入监听器
     */
    private void registerInjectListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    /**
     * 创建组件管理器
     */
    protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    /**
     * 获取生成的组件
     */
    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    /**
     * 自定义ViewModelProvider.Factory
     */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The activity's own default factory is passed as the delegate that Hilt's activity
        // factory falls back on.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}

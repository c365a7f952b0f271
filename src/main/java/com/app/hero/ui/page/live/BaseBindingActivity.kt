/*
 * Base activity that holds a binding of type B and, on creation, makes the navigation bar
 * transparent without dark status bar font.
 */
package com.app.hero.ui.page.live

import android.os.Bundle
import m3.PageBinding
import com.app.hero.ui.context.SwipeBackActivity
import com.gyf.immersionbar.ImmersionBar

/**
 * 视图绑定Activity基类
 */
abstract class BaseBindingActivity<B : PageBinding> : SwipeBackActivity() {

    /**
     * Never assigned here, so subclasses must set it before reading it.
     */
    protected lateinit var binding: B

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersionBar
            .with(this)
            .statusBarDarkFont(false)
            .transparentNavigationBar() // 底部导航栏透明色
            .init()
    }
}

/*
 * Declares the fragment-level Hilt component type. It implements FragmentComponent and the default
 * ViewModel factories entry point for fragments. It also implements the listed live, song, page,
 * panel, music, gift, guide-package and sing injector interfaces plus LiveEvent and RoomInfo, so
 * one generated component serves all of them. The body is empty.
 */
package com.app.hero.ui.context;

import com.app.hero.ui.page.live.audience.LiveSongHomeInjector;
import com.app.hero.ui.page.live.audience.WebSongBookInjector;
import com.app.hero.ui.live.list.LiveListInjector;

import app.ktv.guide.ComponentInjector;

import dagger.hilt.android.components.FragmentComponent;

import gift.GiftListInjector;
import gift.GiftPanelInjector;
import gift.GiftRecordInjector;
import app.live.gift3.RoomInfo;

import dagger.hilt.internal.GeneratedComponent;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import music.LiveEvent;
import music.MusicFragmentInjector;
import music.MusicListInjector;

import page.PageFragmentInjector;

import panel.PanelFragmentInjector;

import sing.SingFragmentInjector;

public abstract class LiveComponentBase implements LiveListInjector, WebSongBookInjector, LiveSongHomeInjector,
        PageFragmentInjector, PanelFragmentInjector, MusicFragmentInjector, MusicListInjector, LiveEvent
        , GiftPanelInjector, RoomInfo, GiftListInjector, GiftRecordInjector, ComponentInjector, SingFragmentInjector,
        FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent {
}

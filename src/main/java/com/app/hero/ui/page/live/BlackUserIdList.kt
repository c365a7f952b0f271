/*
 * Lets code refer to LiveRoomDataSource.BlackUserIdList by a shorter name.
 */
package com.app.hero.ui.page.live

typealias BlackUserIdList = LiveRoomDataSource.BlackUserIdList

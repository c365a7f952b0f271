/*
 * Gives the room components the name LmAdapter for MicSeatAdapter.
 */
package com.app.hero.ui.page.live.components

import app.live.gift3.MicSeatAdapter

typealias LmAdapter = MicSeatAdapter

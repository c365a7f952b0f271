package com.app.hero.ui.live.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.app.hero.ui.live.view.LiveRoomView

/** The box-room tab of the K-room list: the box page (LiveRoomView), which loads its list when it shows. */
class Song : Fragment() {
    private var page: LiveRoomView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LiveRoomView(requireContext()).also { page = it }
    }

    override fun onResume() {
        super.onResume()
        page?.onHostResume()
    }

    override fun onDestroyView() {
        page = null
        super.onDestroyView()
    }
}

package com.app.hero.ui.live.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.app.hero.ui.live.view.KLivePackageGateView

/** The box-room tab of the K-room list: the box rooms page, loaded again each time it shows. */
class Song : Fragment() {
    private var page: KLivePackageGateView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return KLivePackageGateView(requireContext()).also { page = it }
    }

    override fun onResume() {
        super.onResume()
        page?.refreshData()
    }

    override fun onDestroyView() {
        page = null
        super.onDestroyView()
    }
}

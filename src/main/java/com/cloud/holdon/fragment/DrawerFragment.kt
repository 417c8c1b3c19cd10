package com.cloud.holdon.fragment

import android.net.Uri
import android.support.v4.app.Fragment

/**
 * The drawer's fragment; nothing shows it yet.
 */
class DrawerFragment : Fragment() {

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}

/*
 * Adds a fragment to a container, unless an entry for its class is already on the back stack, in
 * which case the stack is popped back to that entry.
 */
package com.cloud.holdon.function

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import com.cloud.holdon.base.BaseActivity

fun BaseActivity.addFragment(fragment: Fragment, addToBackStack: Boolean, containerId: Int) {
    invalidateOptionsMenu()
    // The simple class name serves as both tag and back-stack name, so two instances of one class
    // share an entry.
    val backStackName = fragment.javaClass.simpleName
    val fragmentPopped = supportFragmentManager.popBackStackImmediate(backStackName, 0)

    if (!fragmentPopped) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(containerId, fragment, backStackName).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        if (addToBackStack)
            transaction.addToBackStack(backStackName)
        transaction.commit()
    }
}

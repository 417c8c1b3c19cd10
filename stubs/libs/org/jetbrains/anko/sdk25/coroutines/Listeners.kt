// Stand-in for the Anko library's onClick helper: a plain click listener (no coroutines needed).
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { v -> handler(v) }

package com.elberex.core.utils

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Asks for the permissions the activity lacks; the callback hears whether all are granted. */
fun FragmentActivity.requestPermissions(permissions: Array<String>, callback: (Boolean) -> Unit) {
    if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
        return callback(true)
    }
    val request = PermissionRequest()
    request.permissions = permissions
    request.callback = callback
    supportFragmentManager.beginTransaction().add(request, null).commitNow()
}

/** A fragment with no view that asks for permissions and removes itself with the answer. */
class PermissionRequest : Fragment() {
    var permissions: Array<String> = emptyArray()
    var callback: (Boolean) -> Unit = {}

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        requestPermissions(permissions, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        fragmentManager?.beginTransaction()?.remove(this)?.commit()
        callback(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}

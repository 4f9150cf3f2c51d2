package com.elberex.core.providers

import com.elberex.core.R

/** What an image shows when its own cannot be loaded. */
class ErrorDescProvider {
    val materialStub: Int
        get() = R.drawable.material_stub
}

package com.elberex.core.data.common

import com.elberex.core.data.common.dto.TestSettingDto
import java.io.Serializable

/** A test's settings; a setting that is not given falls back on its default. */
class TestSettings(private val dto: TestSettingDto = TestSettingDto()) : Serializable {
    val allowSeeDetails: Boolean get() = dto.allowSeeDetails ?: true

    /** These settings with those that [other] gives put over them. */
    fun merge(other: TestSettings?): TestSettings =
        TestSettings(TestSettingDto(other?.dto?.allowSeeDetails ?: dto.allowSeeDetails))
}

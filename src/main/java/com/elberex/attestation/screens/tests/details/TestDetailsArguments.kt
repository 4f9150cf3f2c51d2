/*
 * Carries the id of the test the details screen opens with.
 */
package com.elberex.attestation.screens.tests.details

import com.elberex.screens.ScreenArguments

class TestDetailsArguments(val id: Int) : ScreenArguments()

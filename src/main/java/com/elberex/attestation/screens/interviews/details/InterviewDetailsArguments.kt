/*
 * Carries the id of the interview the details screen opens with.
 */
package com.elberex.attestation.screens.interviews.details

import com.elberex.screens.ScreenArguments

class InterviewDetailsArguments(val id: Int) : ScreenArguments()

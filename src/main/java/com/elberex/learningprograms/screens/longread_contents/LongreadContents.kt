package com.elberex.learningprograms.screens.longread_contents

import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.ScreenArguments

/** The contents of the longread material id, its page uuid selected. */
class LongreadContentsArguments(val id: Int, val uuid: String) : ScreenArguments()

/** The page chosen in the contents, and its position. */
class LongreadContentsResultArgument(val uuid: String?, val position: Int) : ResultScreenArguments()

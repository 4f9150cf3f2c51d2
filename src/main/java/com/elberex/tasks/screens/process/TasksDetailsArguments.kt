package com.elberex.tasks.screens.process

import com.elberex.screens.ScreenArguments

/** The task to fill in, by its id. */
class TasksDetailsArguments(val id: Int) : ScreenArguments()

package com.elberex.core.events

/** The bus of the "my team" screens' events. */
class MyTeamEventBus : AppEventBus()

/** Asks the rewards screens to load their badges again. */
class RefreshRewards : AppEvent()

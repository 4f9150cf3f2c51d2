/*
 * Declares the application's events as nested subclasses of AppEvent, collected under one holder
 * class. Most carry no data and are told apart only by their class. Logout is the exception: it
 * carries either a deeplink or a user-action flag, depending on which constructor is used.
 * SyncError and SyncSuccess both extend the open SyncDone, so an `is SyncDone` check matches
 * either sync outcome.
 */
package com.elberex.core.events

class CoreEvents {

    class Logout : AppEvent {
        /**
         * Null unless the String constructor is used.
         */
        var deeplink: String? = null
        /**
         * Only the Boolean constructor sets this; the no-argument and deeplink constructors leave
         * it false.
         */
        var isUserAction = false
            private set

        constructor() : super()

        constructor(isUserAction: Boolean) : super() {
            this.isUserAction = isUserAction
        }

        constructor(deeplink: String) : super() {
            this.deeplink = deeplink
        }
    }

    class Login : AppEvent()
    class Maintenance : AppEvent()
    class DataDrop : AppEvent()
    class LocaleChanged : AppEvent()
    class ApplicationOpened : AppEvent()
    class ApplicationResumed : AppEvent()
    class ApplicationClosed : AppEvent()
    class UpdateDrawer : AppEvent()
    class ShowBlockingMessage : AppEvent()
    class RestartNeededWithDialog : AppEvent()
    class RestartNeeded : AppEvent()
    class ManagerAccessDenied : AppEvent()
    class UserIsNotManager : AppEvent()
    class ManagerDoesNotHaveInferior : AppEvent()
    class CompanyDisabled : AppEvent()
    class OutOfMemory : AppEvent()
    class IsRemoveOrder : AppEvent()
    class NeedUpdate : AppEvent()

    open class SyncDone : AppEvent()
    class SyncError : SyncDone()
    class SyncSuccess : SyncDone()

    open class IsNewChanged(moduleId: Int?) : AppEvent() {
        /**
         * A null moduleId is stored as -1, so the property is never null and -1 stands for no
         * module.
         */
        val moduleId: Int = moduleId ?: -1
    }

    class AccessCodeNeeded(val errorLog: Any) : AppEvent()
    class AccessCodeEntered : AppEvent()
    class AccessCodeScreenExit : AppEvent()
    class ProfileChanged : AppEvent()
    class PhoneStateChangedEvent(val state: State) : AppEvent() {
        /**
         * Only two phone states exist, so any other telephony state has to be mapped to one of
         * these or dropped.
         */
        enum class State {
            IDLE,
            RINGING
        }
    }

    class AuthAccessBlockedByIpEvent: AppEvent()

    class NeedUpdateApplication : AppEvent()

    class FinishUpdateApplication : AppEvent()
}

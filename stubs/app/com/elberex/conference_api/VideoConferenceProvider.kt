// Stand-in for the video conference SDK, which has no served package: no conference is ever running.
package com.elberex.conference_api

open class VideoConferenceProvider {
    open fun getVideoConference() = VideoConference(false)
}

class VideoConference(val isConferenceRunning: Boolean)

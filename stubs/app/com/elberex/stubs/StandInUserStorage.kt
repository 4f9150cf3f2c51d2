// Stand-in for the signed-in user, as sign-in cannot be had here: user 1 of the server stand-in's data.
package com.elberex.stubs

import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage

class StandInUserStorage : UserStorage {
    override val user = User(1)
}

package com.elberex.core.data.user

/** The signed-in user. */
class UserStorage {
    var user = User()
}

class User(val id: Int = 1)

package com.elberex.core.data.user

/** The signed-in user. */
interface UserStorage {
    val user: User
}

class User(val id: Int)

/*
 * The target address and title of a link material, stored with the material.
 */
package com.elberex.learningprograms.data.db.bean

import java.io.Serializable

class LinkObject(val url: String?, val title: String?) : Serializable

/*
 * Mutable record of title, exercise and content strings, Serializable for Java object
 * serialization.
 */
package com.oblenia.ieltsgrammar.model

import java.io.Serializable

class Chapter(var title: String, var exercise : String, var content : String) : Serializable

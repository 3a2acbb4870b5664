/*
 * Holds one answer choice's text, with selection and correct-answer flags that both default to
 * false.
 */
package com.oblenia.ieltsgrammar.model

class Option(var option : String, var isSelect : Boolean = false, var isAns : Boolean = false)

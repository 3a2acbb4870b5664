package com.oblenia.ieltsgrammar.model

import java.util.ArrayList

/*
* @param options : option and boolean value isAns
* */

class Exercise(var question : String, var options : ArrayList<Option>, var result: String, var explanation: String)

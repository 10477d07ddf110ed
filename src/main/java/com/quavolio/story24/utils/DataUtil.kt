/*
 * Converts nullable strings to ints, strings and booleans with fallbacks, checks ASCII
 * alphanumeric input, cuts known tail parameters off URLs, and splits a URL query into a key-value
 * map. The top-level parseSchema stands apart from DataUtil, and no function here keeps state
 * between calls.
 */
package com.quavolio.story24.utils

object DataUtil {
    fun changeInt(sInt: String?, defaultValue: Int): Int {
        // The default applies only to null; a non-null non-numeric string makes parseInt throw
        // NumberFormatException.
        return if (sInt != null) Integer.parseInt(sInt) else defaultValue
    }

    fun changeString(str: String?, defaultValue: String): String {
        return str ?: defaultValue
    }

    fun changeBoolean(sbool: String?, defaultValue: Boolean): Boolean {
        // Only "Y" in either case gives true; any other non-null text, such as "yes", gives false.
        return sbool?.equals("Y", ignoreCase = true) ?: defaultValue
    }

    fun checkInputOnlyNumberAndAlphabet(textInput: String): Boolean {
        // An empty string returns true, because all() holds when there are no characters.
        return textInput.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' }
    }

    fun urlRemoveDeleteTailParameters(url: String): String {
        var uriStr = url
        var leftStr = uriStr
        val paramList = arrayOf("&closeAction","&navBtn","&close","&afterAction")
        for(param in paramList){
            // Each marker cuts at its first occurrence and drops everything after it, so
            // "a?x=1&navBtn=Y&p=2" becomes "a?x=1".
            leftStr = uriStr.split(param)[0]
            uriStr = leftStr
            Logger.print("uriStr leftStr:$leftStr")
        }

        return leftStr
    }
}

fun parseSchema(schemaStr: String): HashMap<String, String> {
    var last = false
    val parameters = HashMap<String, String>()

    if (schemaStr.isEmpty()) {
        return parameters
    }
    val queryStart = schemaStr.indexOf("?")
    if (queryStart == -1) {
        return parameters
    }

    var rStr = schemaStr.substring(queryStart + 1, schemaStr.length)
    // A query starting with JSON in any case is stored as one entry: the key is the text before
    // the first '=', and the value is the text after it.
    if (rStr.uppercase().startsWith("JSON")) { // json type
        val jsonStr = rStr.substring(rStr.indexOf("=") + 1, rStr.length)
        parameters.put(rStr.replace("=$jsonStr", ""), jsonStr)
        return parameters
    }
    // Each pass takes one pair off the front until no '&' is left, so "?a=1&b" gives a→1 and b→b.
    // A later duplicate key overwrites an earlier one.
    do {
        val index = rStr.indexOf("&")
        if (index == -1) {
            last = true
            val tmp = rStr.substring(rStr.indexOf("=") + 1, rStr.length)
            parameters.put(rStr.replace("=$tmp", ""), tmp)
        } else {
            val left = rStr.substring(index + 1, rStr.length)
            var tmp = rStr.replace("&$left", "")
            tmp = tmp.substring(tmp.indexOf("=") + 1, tmp.length)
            val key = rStr.replace("&$left", "")
            parameters.put(key.replace("=$tmp", ""), tmp)
            rStr = left
        }
    } while (!last)

    return parameters
}

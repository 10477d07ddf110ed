package com.quavolio.story24.utils

object DataUtil {
    /**
     * Null gives defaultValue; non-numeric text throws NumberFormatException.
     */
    fun changeInt(sInt: String?, defaultValue: Int): Int {
        return if (sInt != null) Integer.parseInt(sInt) else defaultValue
    }

    fun changeString(str: String?, defaultValue: String): String {
        return str ?: defaultValue
    }

    fun changeBoolean(sbool: String?, defaultValue: Boolean): Boolean {
        // Only "Y" in any case is true; other text is false.
        return sbool?.equals("Y", ignoreCase = true) ?: defaultValue
    }

    fun checkInputOnlyNumberAndAlphabet(textInput: String): Boolean {
        // An empty string returns true.
        return textInput.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' }
    }

    /**
     * Cuts at each marker, e.g. "a?x=1&close=Y" becomes "a?x=1".
     */
    fun urlRemoveDeleteTailParameters(url: String): String {
        var uriStr = url
        var leftStr = uriStr
        val paramList = arrayOf("&closeAction","&navBtn","&close","&afterAction")
        for(param in paramList){
            leftStr = uriStr.split(param)[0]
            uriStr = leftStr
            Logger.print("uriStr leftStr:$leftStr")
        }

        return leftStr
    }
}

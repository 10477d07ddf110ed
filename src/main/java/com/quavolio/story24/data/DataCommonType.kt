/*
 * Plain mutable holders for server replies: JsonMsg is filled from a JSON object with keys Arg1,
 * Arg2, Flag and Msg, and MsgReturn is filled from a string map.
 */
package com.quavolio.story24.data

import org.json.JSONObject

class DataCommonType {
    class JsonMsg{
        var flag:Boolean = false
        var msg:String? = null
        var arg1:String? = null
        var arg2:String? = null

        /**
         * If the object is null, arg1 and arg2 become null and then a NullPointerException is
         * thrown. If a key is missing, getString or getBoolean throws and leaves the fields
         * already read in place.
         */
        fun CreateObject(ObjectJson:JSONObject?){
            var strKey = "Arg1"
            arg1 = if(ObjectJson!= null)ObjectJson.getString(strKey)else null
            strKey = "Arg2"
            arg2 = if (ObjectJson != null) ObjectJson.getString(strKey) else null
            strKey = "Flag"
            if(ObjectJson != null) {
                flag = ObjectJson.getBoolean(strKey)
            }else{
                throw NullPointerException()
            }
            strKey = "Msg"
            msg = ObjectJson.getString(strKey)
        }

        /**
         * Builds one "Name = value" line per field, and null fields print as "null".
         */
        override fun toString(): String {
            var str = String.format("Flag = %b \n", flag)
            str += String.format("Msg = %s \n", msg)
            str += String.format("Arg1 = %s \n", arg1)
            str += String.format("Arg2 = %s \n", arg2)
            return str
        }
    }

    class MsgReturn {
        var errorCode: String? = null
        var message: String? = null
        /**
         * The keys are lowercase and case-sensitive, and a missing key sets the field to null.
         */
        fun loadFromMap(map: HashMap<String, String>) {
            errorCode = map["errorcode"]
            message = map["message"]
        }
    }
}

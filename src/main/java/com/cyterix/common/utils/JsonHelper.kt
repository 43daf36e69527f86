package com.cyterix.common.utils

import org.json.JSONObject

object JsonHelper {

    /**
     * Returns json with every key of overwrite put over it; where both hold an object under the
     * same key the two objects are merged the same way.
     */
    fun overwriteJson(json: String, overwrite: String): String {
        // Either string not being a JSON object throws JSONException.
        return merge(JSONObject(json), JSONObject(overwrite)).toString()
    }

    private fun merge(target: JSONObject, source: JSONObject): JSONObject {
        for (key in source.keys()) {
            val value = source.get(key)
            val current = target.opt(key)
            // Any other value, arrays included, replaces the old one whole; e.g. {"a":{"x":1}}
            // with {"a":{"y":2}} gives {"a":{"x":1,"y":2}}.
            target.put(key, if (value is JSONObject && current is JSONObject) merge(current, value) else value)
        }
        return target
    }
}

/*
 * Expands dotted and indexed keys into nested JSON by mapping to a model and back.
 */
package ru.pelraro.utils.json.modifier

import org.json.JSONObject

class JsonFormatModifier {

    @Throws(DuplicateKeyException::class)
    fun modify(source: JSONObject): JSONObject {
        val model = JsonToModelMapper().toModel(source)
        return ModelToJsonMapper().toJson(model)
    }
}

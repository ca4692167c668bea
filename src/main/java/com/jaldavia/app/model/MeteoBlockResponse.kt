package com.jaldavia.app.model

import json.JsonField

/**
 * JsonField names the capitalised source keys; only forecast is declared nullable.
 */
class MeteoBlockResponse(
        @field:JsonField("Forecast") val forecast: Forecast?,
        @field:JsonField("Meteorologist") val meteorologist: Meteorologist
)
{
    class Forecast(@field:JsonField("Title") val title: String, @field:JsonField("Text") val text: String)
    class Meteorologist(@field:JsonField("Author") val author: String, @field:JsonField("Thumb") val thumb: String)
}

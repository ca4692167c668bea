package com.jaldavia.app.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName names the capitalised source keys; only forecast is declared nullable.
 */
class MeteoBlockResponse(
        @field:SerializedName("Forecast") val forecast: Forecast?,
        @field:SerializedName("Meteorologist") val meteorologist: Meteorologist
)
{
    class Forecast(@field:SerializedName("Title") val title: String, @field:SerializedName("Text") val text: String)
    class Meteorologist(@field:SerializedName("Author") val author: String, @field:SerializedName("Thumb") val thumb: String)
}

package app.pins.media

import android.content.Context
import app.api.BaseApi
import app.api.HtmlJsonApi

/** The parsed pin page that DownloadAction 5 reads the pin's media from. */
class PinterestPageState(
    context: Context,
    link: String,
    settings: (BaseApi) -> Unit
) : HtmlJsonApi(context, link, settings)

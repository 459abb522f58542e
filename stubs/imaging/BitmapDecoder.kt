// Stand-in for media3's DataSourceBitmapLoader as the asset-loader branch builds it.
package imaging

import android.graphics.BitmapFactory

class BitmapDecoder(val executor: Any?, val dataSourceFactory: Any?, val options: BitmapFactory.Options?)

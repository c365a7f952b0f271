// Stand-in for media3's RTMP data source (androidx.media3.datasource.rtmp.RtmpDataSource and its
// Factory, named c1.a_2 and a_3 by the app), which no served package provides. The real one reads the
// stream through native librtmp; this build has none, so opening a source fails with an IOException,
// which the player reports as a playback error.
package c1

import android.net.Uri
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import java.io.IOException

class a_2 : BaseDataSource(true) {

    private var uri: Uri? = null

    override fun open(dataSpec: DataSpec): Long {
        transferInitializing(dataSpec)
        uri = null
        throw IOException("RTMP is not available in this build: cannot open " + dataSpec.uri)
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        throw IOException("RTMP source is not open")
    }

    override fun getUri(): Uri? = uri

    override fun close() {
        uri = null
    }

    class a_3 : DataSource.Factory {
        override fun createDataSource(): DataSource = a_2()
    }
}

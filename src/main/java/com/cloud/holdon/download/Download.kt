package com.cloud.holdon.download

/**
 * Posted on RxBus by DownloadService: progress of the running download, 0 to 100.
 */
data class Download(val progress: Int)

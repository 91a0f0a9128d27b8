package com.evlelio.aaaai.ui

import java.io.File

/** No-op default for the `onDone` callback of `downloadReport`. */
internal object DownloadReportDoneNoOp : (File?) -> Unit {
    /**
     * Ignores the file, including the null that downloadReportTask passes on failure.
     */
    override fun invoke(file: File?) = Unit
}

/*
 * Downloads a wallet report, statement or letter into a reports folder in the app cache, then
 * passes the file to onDone, or null after setting an error.
 */
package com.evlelio.aaaai.ui

import android.app.Application
import java.io.File
import java.io.FileOutputStream

/** Download one statement/pack to the cache dir and hand it back to onDone. */
internal suspend fun downloadReportTask(docId: String?, model: AgiCardsViewModel, format: String, onDone: (File?) -> Unit) {
    try {
        // A non-blank docId wins over format; csv and letter pick their own endpoints, and any
        // other format gets the PDF statement for the saved date range.
        val res = when {
            !docId.isNullOrBlank() -> model.api().service.downloadWalletReport(docId)
            format == "csv" -> model.api().service.downloadWalletStatementCsv(model._reportsFrom.value, model._reportsTo.value)
            format == "letter" -> model.api().service.downloadWalletVerificationLetter()
            else -> model.api().service.downloadWalletStatementPdf(model._reportsFrom.value, model._reportsTo.value)
        }
        val body = res.body()
        if (!res.isSuccessful || body == null) {
            throw IllegalStateException(body?.string()?.take(200) ?: "Download failed (${res.code()})")
        }
        val cd = res.headers()["Content-Disposition"].orEmpty()
        val m = Regex("filename=\"?([^\";]+)").find(cd)
        // With no filename in Content-Disposition, csv format or a docId containing CSV gives the
        // CSV default name, else the PDF one.
        val fileName = m?.groupValues?.getOrNull(1) ?: (if (format == "csv" || docId?.contains("CSV") == true) "AAA-AI-statement.csv" else "AAA-AI-statement.pdf")
        val dir = File(model.getApplication<Application>().cacheDir, "reports").also { it.mkdirs() }
        // Slashes become dashes so the name cannot point into a subfolder.
        val f = File(dir, fileName.replace("/", "-"))
        body.use { FileOutputStream(f).use { out -> body.byteStream().copyTo(out) } }
        onDone(f)
    } catch (e: Exception) {
        model._error.value = model.friendly(e.message)
        onDone(null)
    }
}

/*
 * Pins a meeting server to one scheme, host and port and checks other URLs against it: any page,
 * the meeting page, blob navigation in subframes, and collab download paths. Instances come only
 * from from(), which rejects embedded credentials and non-HTTPS unless the host is local.
 */
package com.evlelio.aaaai.data

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Strict origin rule for meeting deployments. */
class MeetingOrigin private constructor(private val base: HttpUrl) {
  val rule: String =
    base.newBuilder().encodedPath("/").query(null).fragment(null).build().toString().trimEnd('/')
  val meetingUrl: String = "$rule/meet?native=android"

  fun contains(value: String?): Boolean {
    val url = value?.toHttpUrlOrNull() ?: return false
    return url.username.isEmpty() && url.password.isEmpty() &&
      url.scheme == base.scheme && url.host == base.host && url.port == base.port
  }

  fun isMeetingPage(value: String?): Boolean = contains(value) &&
    value?.toHttpUrlOrNull()?.encodedPath in setOf("/meet", "/meet/")

  fun allowsBlobNavigation(value: String?, isMainFrame: Boolean): Boolean =
    !isMainFrame && value != null && value.startsWith("blob:") &&
      contains(value.removePrefix("blob:"))

  /**
   * Relative values resolve against base, so "/api/collab/7/download" passes, while any other
   * origin or path gives null.
   */
  fun downloadUrl(value: String?): String? {
    val url = base.resolve(value ?: return null) ?: return null
    val text = url.toString()
    return text.takeIf {
      contains(it) && url.encodedPath.startsWith("/api/collab/") &&
        url.encodedPath.endsWith("/download")
    }
  }

  companion object {
    fun from(baseUrl: String): MeetingOrigin? {
      val url = baseUrl.toHttpUrlOrNull() ?: return null
      if (url.username.isNotEmpty() || url.password.isNotEmpty()) return null
      if (url.scheme != "https" && url.host !in setOf("localhost", "127.0.0.1", "::1", "10.0.2.2")) {
        return null
      }
      return MeetingOrigin(url)
    }
  }
}

package com.sysalor.aiservice.bucket.google

import kotlinx.coroutines.coroutineScope

// Uploading is left to the host app; no file address is produced here.
suspend fun uploadFileBlock(): String = coroutineScope {
    ""
}

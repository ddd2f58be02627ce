/*
 * Creates the project directory and any missing parents on the IO dispatcher; an existing folder
 * is left as it is.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun createProjectFolder(projectPath: String): Unit = withContext(Dispatchers.IO) {
    val dirTemplate = File(projectPath)
    if (!dirTemplate.exists()) dirTemplate.mkdirs()
}

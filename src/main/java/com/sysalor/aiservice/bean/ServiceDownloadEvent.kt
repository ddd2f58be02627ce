/*
 * Event that carries an api string and whether the download succeeded, true by default.
 */
package com.sysalor.aiservice.bean

class ServiceDownloadEvent(val api: String, val isSuccess: Boolean = true)

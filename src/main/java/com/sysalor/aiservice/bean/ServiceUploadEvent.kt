/*
 * Event that carries an api string and whether the upload succeeded, true by default.
 */
package com.sysalor.aiservice.bean

class ServiceUploadEvent(val api: String, val isSuccess: Boolean = true)

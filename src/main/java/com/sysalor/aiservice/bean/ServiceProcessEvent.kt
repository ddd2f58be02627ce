/*
 * Event that carries an api string and whether processing succeeded, true by default.
 */
package com.sysalor.aiservice.bean

class ServiceProcessEvent(val api: String, val isSuccess: Boolean = true)

/*
 * Key-value pair of remote configuration, where both the key and the value default to empty
 * strings.
 */
package com.sysalor.dazhi.mvvm.model.been

data class RemoteConfigBean(
    var key: String = "",
    var value: String = ""
)

package com.obsavel.libenjoystore.db

import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.LogCategory

/**
 * Log switch of the store's database part.
 */
object EnStoreDbManager : EnBaseLogSwitch() {
    override fun giveLogCategory(): LogCategory = LogCategory.LC_STORE_DB
}

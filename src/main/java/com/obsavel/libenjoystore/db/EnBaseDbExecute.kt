/*
 * Runs database calls on a caller's coroutine scope and reports the outcome through
 * EnDbIResultBack. Each queue method launches a coroutine and builds a JDK proxy of the Api
 * interface. The proxy's methods forward to the instance that EnBaseStoreDb.getService returns.
 * The suspend lambda runs on that proxy, and its result goes to the callback. A null result is
 * thrown as IllegalStateException, so the catch block logs it and the callback gets onError with a
 * fixed message. Exceptions that escape the try are only logged, by exceptionHandler.
 */
package com.obsavel.libenjoystore.db

import com.obsavel.libgeneral.log.EnToolLog
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * 操作数据库基础类
 */
open class EnBaseDbExecute<Api : Any>(var serviceApiClass: Class<Api>) {

    /**
     * 异常处理捕捉
     */
    val exceptionHandler: CoroutineExceptionHandler = object :
            AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
        // Installed on every launched coroutine; it only logs, using the coroutine context as the
        // message tag together with the exception's localized message.
        override fun handleException(
                context: CoroutineContext,
                exception: Throwable
        ) {
            EnToolLog.e(
                    EnStoreDbManager.logCategory,
                    context.toString(),
                    exception.localizedMessage
            )
        }
    }


    /**
     * Api must be an interface, because Proxy.newProxyInstance rejects classes; the real service
     * is looked up again on every proxied call.
     */
    private fun getObject(service: Class<Api>): Api {
        // Mock a service from jdk, restrict service to be interface
        val serviceIns = Proxy.newProxyInstance(
                service.classLoader,
                arrayOf<Class<*>>(service),
                object : InvocationHandler {
                    // reflect all methods in interface and call them on the real service instance
                    override fun invoke(
                            proxy: Any?,
                            method: Method?,
                            args: Array<out Any>?
                    ): Any? {
                        // Methods without parameters arrive with null args, so they are invoked
                        // with no argument array.
                        args ?: return method!!.invoke(
                                EnBaseStoreDb.getService(service)
                        )
                        return method!!.invoke(
                                EnBaseStoreDb.getService(service),
                                *args
                        )
                    }
                }
        ) as Api
        return serviceIns
    }


    fun <Data : EnBaseData> queueData(
            coroutine: CoroutineScope,
            apiFun: suspend Api.() -> Data,
            callback: EnDbIResultBack<Data>? = null
    ) {
        coroutine.launch(exceptionHandler) {
            // Stops before any work if the scope is already cancelled; this sits outside the try,
            // so cancellation is not reported as onError.
            ensureActive()
            try {
                val api = getObject(serviceApiClass)!!
                api.apiFun().let {
                    processResult(it, callback)
                }

            } catch (ex: Exception) {
                EnToolLog.e(
                        EnStoreDbManager.logCategory,
                        "数据库操作失败",
                        ex.message
                )
                // The callback sees only this fixed text, never the exception's message.
                callback?.onError("数据库操作失败")
            }

        }
    }

    /**
     * 执行列表数据查询
     */
   fun <Data : EnBaseData> queueListData(
            coroutine: CoroutineScope,
            apiFun: suspend Api.() -> List<Data>,
            callback: EnDbIResultBack<Data>? = null
    ) {
        coroutine.launch(exceptionHandler) {
            ensureActive()
            try {
                val api = getObject(serviceApiClass)!!
                val res =  api.apiFun()
                EnToolLog.d(
                        EnStoreDbManager.logCategory,
                        "执行成功",res
                )
                if (res != null) {
                    callback?.onSuccess(res)
                } else {
                    // Throwing here lands in the catch below, so a null list reaches the callback
                    // as onError.
                    throw IllegalStateException()
                }
                callback?.onSuccess()
            } catch (ex: Exception) {
                EnToolLog.e(
                        EnStoreDbManager.logCategory,
                        "查询列表数据失败",
                        ex.message
                )
                callback?.onError("数据库操作失败")
            }
        }
    }

    /**
     * 执行简单功能
     */
    fun <T> queueSimple(
            coroutine: CoroutineScope,
            apiFun: suspend Api.() -> T,
            callback: EnDbIResultBack<T>? = null
    ) {
        coroutine.launch(exceptionHandler) {
            ensureActive()
            try {
                val api = getObject(serviceApiClass)!!
                val res =  api.apiFun()
                processResult(res, callback)
            } catch (ex: Exception) {
                EnToolLog.e(
                        EnStoreDbManager.logCategory,
                        "数据库操作失败",
                        ex.message
                )
                callback?.onError("数据库操作失败")
            }

        }
    }


    /**
     * Shared by queueData and queueSimple. It logs the result; a non-null value gets
     * onSuccess(res) followed by the no-argument onSuccess(). A null value throws, which the
     * caller's catch reports as onError. Example: a call returning 0 or false counts as success;
     * only null fails.
     */
    private fun <T> processResult(res: T, callback: EnDbIResultBack<T>? = null) {
        EnToolLog.d(
                EnStoreDbManager.logCategory,
                "执行成功",res
        )

        if (res != null) {
            callback?.onSuccess(res)
        } else {
            throw IllegalStateException()
        }
        callback?.onSuccess()
    }
}

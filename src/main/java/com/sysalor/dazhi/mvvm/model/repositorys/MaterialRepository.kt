/*
 * Fetches theme packages from the server and lists local replacement material bundled in the app's
 * assets. Both network calls send the same parameters: type, page and page size merged with
 * ParamsManager's default map. One returns an RxJava Observable of whole packages; the other is a
 * suspend call that returns only the first package's themes. Callers share one lazily created
 * instance.
 */
package com.sysalor.dazhi.mvvm.model.repositorys

import com.sysalor.dazhi.App
import com.sysalor.dazhi.mvvm.model.been.ThemePkg
import com.sysalor.dazhi.mvvm.model.been.replace.ReplaceMaterial
import com.sysalor.dazhi.mvvm.model.server.api.ApiService
import com.sysalor.dazhi.mvvm.model.server.api.ParamsManager
import com.sysalor.dazhi.mvvm.model.server.api.RetrofitClient

import io.reactivex.Observable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.net.ConnectException
import java.util.HashMap

class MaterialRepository {

    companion object {
        val instance: MaterialRepository by lazy { MaterialRepository() }
    }

    fun getThemePkg104(
        apiType: String,
        pageNo: String = "1",
        pageSize: String = "100"
    ): Observable<List<ThemePkg.DataBean.ThemePackageListBean>> {
        val params = HashMap<String, String>()
        params["type"] = apiType
        params["currentPage"] = pageNo
        params["showCount"] = pageSize
        // The defaults are added after the paging fields, so a default entry with the same name
        // replaces type, currentPage or showCount.
        params.putAll(ParamsManager.getDefaultMap())
        val observable = RetrofitClient.instance.create(ApiService::class.java)
            .getThemePkg104(params)
            .map {
                // A null or empty package list becomes a new empty list, so subscribers get a list
                // rather than null from this step.
                return@map if (it.data.themePackageList.isNullOrEmpty())
                    arrayListOf()
                else
                    it.data.themePackageList
            }
        return observable
    }

    suspend fun getMaterialPackageList(
        apiType: String,
        pageNo: String = "1",
        pageSize: String = "100"
    ): MutableList<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean>? {
        return kotlin.runCatching {
            val params = HashMap<String, String>()
            params["type"] = apiType
            params["currentPage"] = pageNo
            params["showCount"] = pageSize
            params.putAll(ParamsManager.getDefaultMap())
            val retrofitService = RetrofitClient.instance.create(ApiService::class.java)
            val themePkgBean = retrofitService.getThemePackage104(params)
            // Only the first package's themeList is returned. A missing or empty package list
            // gives an empty list, so an empty result alone does not mean the request failed.
            return@runCatching if (themePkgBean.data.themePackageList.isNullOrEmpty()) {
                arrayListOf()
            } else {
                themePkgBean.data.themePackageList[0].themeList
            }
        }.getOrElse {
            // A connection failure yields null, any other failure an empty list
            return if (it is ConnectException) {
                null
            } else {
                arrayListOf<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean>()
            }
        }
    }

    suspend fun getAssetsReplaceMaterial(): MutableList<ReplaceMaterial> = withContext(Dispatchers.IO) {
        val resultList = arrayListOf<ReplaceMaterial>()
        val dirName = "replace"
        // If the listing is null, no paths are added and the result is an empty list.
        val dirs = App.app.applicationContext.assets.list(dirName)?.toList()
        val paths = arrayListOf<String>()
        dirs?.forEach {
            paths.add("$dirName/$it")
        }
        // Each entry under replace becomes one material, e.g. entry blue gives icon
        // replace/blue/icon.jpg and path replace/blue/backdrop.jpg. The code does not check that
        // either file exists.
        paths.forEachIndexed { index, root ->
            val icon = "$root/icon.jpg"
            val backdrop = "$root/backdrop.jpg"
            val replaceMaterial = ReplaceMaterial(
                icon = icon,
                path = backdrop
            )
            resultList.add(replaceMaterial)
        }
        return@withContext resultList
    }
}

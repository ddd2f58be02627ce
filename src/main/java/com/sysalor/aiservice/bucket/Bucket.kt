/*
 * Uploads bytes or an existing file to a remote storage bucket and returns the string that
 * Aws.uploadFile produces, or an empty string when the upload gives up. Every overload switches to
 * the IO dispatcher and asks ServiceApis.getBucketInfo for credentials, bucket name, region and
 * file key for the given function tag. It then calls Aws.uploadFile when the bucket type matches
 * BUCKET_TYPE_AMAZON. An empty result leads to a one-second pause and a recursive call with retry
 * lowered by one, so the default of 3 allows at most three attempts. The overloads that take
 * options report start, success and fail events through analysis().
 */
package com.sysalor.aiservice.bucket

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ServiceApis
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.aws.Aws
import com.sysalor.aiservice.extensions.analysis
import com.sysalor.aiservice.util.FileUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object Bucket {
    /**
     * Compared with the bucketType string from the bucket info. Any other value leaves the result
     * empty, so the call falls through to the retry path.
     */
    private const val BUCKET_TYPE_AMAZON = "1"
    private const val BUCKET_TYPE_GOOGLE = "2"

    /**
     * This overload reports no events. A disabled bucket, exhausted retries or null bytes all
     * return an empty string at once.
     */
    suspend fun uploadFile(functionTag: String, bytes: ByteArray?, retry: Int = 3): String {
        return withContext(Dispatchers.IO) {
            if (!AIServiceLib.isBucketEnable || retry <= 0 || bytes == null) {
                return@withContext ""
            }

            // The timestamp is read again on every recursive attempt, so each retry writes a new
            // temp file rather than reusing the earlier one.
            val name = "${System.currentTimeMillis()}.webp"
            val srcFilePath = "${AIServiceLib.getTempFolder()}${File.separator}$name"
            val success = FileUtil.byteArrayToFile(bytes, srcFilePath)
            if (!success) {
                return@withContext ""
            }

            var filePath = ""
            val bucketInfoBean = ServiceApis.getBucketInfo(functionTag)
            if (bucketInfoBean != null) {
                if (bucketInfoBean.bucketType == BUCKET_TYPE_AMAZON) {
                    filePath = Aws.uploadFile(
                        bucketInfoBean.accessKey,
                        bucketInfoBean.secretKey,
                        bucketInfoBean.bucketName,
                        bucketInfoBean.region,
                        File(srcFilePath),
                        bucketInfoBean.fileKey
                    )
                } else if (bucketInfoBean.bucketType == BUCKET_TYPE_GOOGLE) {
                    //TODO 暂未实现
                }
            } else {
                return@withContext ""
            }

            if (filePath.isNotEmpty()) {
                return@withContext filePath
            }

            delay(1000L)
            // Trace with the default retry of 3: the attempts run with retry 3, 2 and 1, and the
            // call with 0 returns an empty string.
            return@withContext uploadFile(functionTag, bytes, retry - 1)
        }
    }

    const val BUCKET_ERROR_UPLOAD_FAIL = "bucket upload fail"

    /**
     * Same flow as the first overload, with event reporting added. The cancel flag is checked
     * first on every attempt, so a cancel during the retry delay stops the next attempt without a
     * fail event.
     */
    suspend fun uploadFile(
        functionTag: String,
        bytes: ByteArray?,
        options: AiServiceOptions,
        retry: Int = 3
    ): String {
        return withContext(Dispatchers.IO) {
            if (ServiceApis.isCancelRequest) {
                return@withContext ""
            }
            if (!AIServiceLib.isBucketEnable) {
                return@withContext ""
            }
            if (retry <= 0) {
                // Reached only after the last attempt has failed. Three failed uploads report
                // start three times and fail once.
                options.bucketUploadFail.analysis()
                return@withContext ""
            }

            // Reported before the null check, so null bytes report a start event and then a fail
            // event.
            options.bucketUploadStart.analysis()

            if (bytes == null) {
                options.bucketUploadFail.analysis()
                return@withContext ""
            }

            // 上传到bucket
            val srcBitmapPath = "${AIServiceLib.getTempFolder()}${File.separator}${System.currentTimeMillis()}.webp"
            val success = FileUtil.byteArrayToFile(bytes, srcBitmapPath)

            if (!success) {
                options.bucketUploadFail.analysis()
                return@withContext ""
            }

            var filePath = ""
            // A null bucket info returns an empty string with no fail event, unlike a failed
            // temp-file write.
            val bucketInfoBean = ServiceApis.getBucketInfo(functionTag)
            if (bucketInfoBean != null) {
                if (bucketInfoBean.bucketType == BUCKET_TYPE_AMAZON) {
                    filePath = Aws.uploadFile(
                        bucketInfoBean.accessKey,
                        bucketInfoBean.secretKey,
                        bucketInfoBean.bucketName,
                        bucketInfoBean.region,
                        File(srcBitmapPath),
                        bucketInfoBean.fileKey
                    )
                } else if (bucketInfoBean.bucketType == BUCKET_TYPE_GOOGLE) {
                    //TODO 暂未实现
                }
            } else {
                return@withContext ""
            }

            if (filePath.isNotEmpty()) {
                options.bucketUploadSuccess.analysis()
                return@withContext filePath
            }

            delay(1000L)
            return@withContext uploadFile(functionTag, bytes, options, retry - 1)
        }
    }

    /**
     * Differs from the options overload in two ways: suffix becomes the temp file extension and is
     * passed to getBucketInfo. There is also no cancel check here.
     */
    suspend fun uploadFile(
        functionTag: String,
        bytes: ByteArray?,
        suffix: String,
        options: AiServiceOptions,
        retry: Int = 3
    ): String {
        return withContext(Dispatchers.IO) {
            if (!AIServiceLib.isBucketEnable) {
                return@withContext ""
            }
            if (retry <= 0) {
                options.bucketUploadFail.analysis()
                return@withContext ""
            }

            options.bucketUploadStart.analysis()

            if (bytes == null) {
                options.bucketUploadFail.analysis()
                return@withContext ""
            }

            // 上传到bucket
            val srcBitmapPath = "${AIServiceLib.getTempFolder()}${File.separator}${System.currentTimeMillis()}$suffix"
            // The suffix follows the millisecond timestamp with no separator added, so a suffix of
            // ".png" gives a name like "1700000000000.png".
            val success = FileUtil.byteArrayToFile(bytes, srcBitmapPath)

            if (!success) {
                options.bucketUploadFail.analysis()
                return@withContext ""
            }

            var filePath = ""
            val bucketInfoBean = ServiceApis.getBucketInfo(functionTag, suffix)
            if (bucketInfoBean != null) {
                if (bucketInfoBean.bucketType == BUCKET_TYPE_AMAZON) {
                    filePath = Aws.uploadFile(
                        bucketInfoBean.accessKey,
                        bucketInfoBean.secretKey,
                        bucketInfoBean.bucketName,
                        bucketInfoBean.region,
                        File(srcBitmapPath),
                        bucketInfoBean.fileKey
                    )
                } else if (bucketInfoBean.bucketType == BUCKET_TYPE_GOOGLE) {
                    //TODO 暂未实现
                }
            } else {
                return@withContext ""
            }

            if (filePath.isNotEmpty()) {
                options.bucketUploadSuccess.analysis()
                return@withContext filePath
            }

            delay(1000L)
            return@withContext uploadFile(functionTag, bytes, suffix, options, retry - 1)
        }
    }

    /**
     * Uploads a file that already exists at filePath, so no temp file is written. The empty-result
     * retry logic is the same as in the byte overloads.
     */
    suspend fun uploadFile(
        functionTag: String,
        filePath: String,
        suffix: String,
        options: AiServiceOptions,
        retry: Int = 3
    ): String {
        return withContext(Dispatchers.IO) {
            if (!AIServiceLib.isBucketEnable) {
                return@withContext ""
            }
            if (retry <= 0) {
                options.bucketUploadFail.analysis()
                return@withContext ""
            }

            options.bucketUploadStart.analysis()

            var filePathResult = ""
            val bucketInfoBean = ServiceApis.getBucketInfo(functionTag, suffix)
            if (bucketInfoBean != null) {
                if (bucketInfoBean.bucketType == BUCKET_TYPE_AMAZON) {
                    // The caller's file is handed straight to the upload. Its contents are
                    // whatever is on disk at each attempt.
                    filePathResult = Aws.uploadFile(
                        bucketInfoBean.accessKey,
                        bucketInfoBean.secretKey,
                        bucketInfoBean.bucketName,
                        bucketInfoBean.region,
                        File(filePath),
                        bucketInfoBean.fileKey
                    )
                } else if (bucketInfoBean.bucketType == BUCKET_TYPE_GOOGLE) {
                    //TODO 暂未实现
                }
            } else {
                return@withContext ""
            }

            if (filePathResult.isNotEmpty()) {
                options.bucketUploadSuccess.analysis()
                return@withContext filePathResult
            }

            delay(1000L)
            // Retries pass the original filePath again, not the empty result held in
            // filePathResult.
            return@withContext uploadFile(functionTag, filePath, suffix, options, retry - 1)
        }
    }
}

/*
 * Uploads a file to an S3 bucket on the IO dispatcher and returns the object's URL. Each call
 * builds a new client from the credentials and region it is given, so no client state is shared
 * between calls.
 */
package com.sysalor.aiservice.bucket.aws

import android.util.Log
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.services.s3.model.PutObjectRequest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Aws {

    /**
     * Uploads [file] as a public-read object and returns its URL, or an empty string on failure.
     */
    suspend fun uploadFile(
        accessKey: String,
        secretKey: String,
        bucketName: String,
        region: String,
        file: File,
        fileKey: String
    ): String = withContext(Dispatchers.IO) {
        return@withContext try {
            val awsCredentials = BasicAWSCredentials(accessKey, secretKey)
            val s3Client = AmazonS3Client(awsCredentials, Region.getRegion(region))

            val putObjectRequest = PutObjectRequest(bucketName, fileKey, file)
            putObjectRequest.cannedAcl = CannedAccessControlList.PublicRead

            s3Client.putObject(putObjectRequest)
            // The URL is built only after putObject returns without throwing, so a non-empty
            // result means the put went through.
            val url = s3Client.getUrl(bucketName, fileKey).toString()
            url
        } catch (e: Throwable) {
            // Every Throwable is caught and logged here rather than rethrown, so callers must
            // treat the empty-string result as the only sign of failure.
            e.printStackTrace()
            e.message?.let {
                Log.e("aiservice", "error : $it")
            }
            e.localizedMessage?.let {
                Log.e("aiservice", "error : $it")
            }
            ""
        }
    }
}

/*
 * Uploads a local image or video file to an S3 bucket and returns the public address of the stored
 * object. Bucket and credentials come from the AWS argument. Each call builds its own client, sets
 * the US East 1 region, and switches to the endpoint in the s3.endpoint system property when that
 * property is set. Objects are stored public-read under a key made from the current time in
 * milliseconds followed by the file name. Any failure is logged and turned into an empty string
 * rather than thrown, so callers must check the result before using it.
 */
package academy.secretentourage.utils;

import academy.secretentourage.model.AWS;

import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;

public class Uploader {

    private static final String TAG = "UPLOADER";

    public static int userID;

    public static String uploadToS3(AWS aws, File img) {
        try {
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType("image/jpeg");
            // The millisecond prefix keeps repeated uploads of a file with the same name apart,
            // e.g. time 1234 and a.jpg give the key 1234a.jpg.
            String key = System.currentTimeMillis() + img.getName();

            BasicAWSCredentials creds =
                    new BasicAWSCredentials(aws.getAccessKey(), aws.getSecretKey());
            // The client is built per call and holds no state between uploads, so concurrent calls
            // do not share it.
            AmazonS3 s3 = new AmazonS3Client(creds);
            s3.setRegion(Region.getRegion(Regions.US_EAST_1));
            // A local S3 stand-in, when given, replaces Amazon's endpoint
            if (System.getProperty("s3.endpoint") != null) {
                s3.setEndpoint(System.getProperty("s3.endpoint"));
            }

            PutObjectRequest putObjectRequest = new PutObjectRequest(aws.getBucket(), key, img);
            // Public-read lets anyone fetch the object by the returned address without signing the
            // request.
            putObjectRequest.setCannedAcl(CannedAccessControlList.PublicRead);
            putObjectRequest.setMetadata(metadata);

            s3.putObject(putObjectRequest);

            // The address is always built in path style on the global host from bucket and key,
            // whatever endpoint the client was set to, e.g. bucket b and key 1234a.jpg give
            // /b/1234a.jpg on that host.
            String url = "https://s3.amazonaws.com/" + aws.getBucket() + "/" + key;

            Log.d(TAG, url);
            return url;

        } catch (AmazonServiceException e) {

            Log.d(TAG, "UPLOAD FAILED 1");
            e.printStackTrace();
            return "";

        } catch (AmazonClientException e) {
            Log.d(TAG, "UPLOAD FAILED 2");
            e.printStackTrace();
            return "";

        } catch (Exception e) {
            // The last catch also covers runtime errors such as a null AWS argument, so this
            // method never throws.
            Log.d(TAG, "UPLOAD FAILED 3");
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Follows the same steps as uploadToS3 with a video content type; the request is built before
     * the client, which does not change the result since putObject is the only network call.
     */
    public static String uploadVideoToS3(AWS aws, File vid) {
        try {
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType("video/*");
            String key = System.currentTimeMillis() + vid.getName();


            PutObjectRequest putObjectRequest = new PutObjectRequest(aws.getBucket(), key, vid);
            putObjectRequest.setCannedAcl(CannedAccessControlList.PublicRead);
            putObjectRequest.setMetadata(metadata);
            BasicAWSCredentials creds = new BasicAWSCredentials(aws.getAccessKey(), aws.getSecretKey());
            AmazonS3 s3 = new AmazonS3Client(creds);
            s3.setRegion(Region.getRegion(Regions.US_EAST_1));
            // A local S3 stand-in, when given, replaces Amazon's endpoint
            if (System.getProperty("s3.endpoint") != null) {
                s3.setEndpoint(System.getProperty("s3.endpoint"));
            }
            s3.putObject(putObjectRequest);

            String url = "https://s3.amazonaws.com/" + aws.getBucket() + "/" + key;

            Log.d(TAG, url);
            return url;

        } catch (AmazonServiceException e) {
            Log.d(TAG, "UPLOAD FAILED 1");
            e.printStackTrace();
            return "";

        } catch (AmazonClientException e) {
            Log.d(TAG, "UPLOAD FAILED 2");
            e.printStackTrace();
            return "";

        } catch (Exception e) {
            Log.d(TAG, "UPLOAD FAILED 3");
            e.printStackTrace();
            return "";
        }
    }
}

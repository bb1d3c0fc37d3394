/*
 * Builds Amazon S3 access objects. Temporary session credentials are fetched as JSON through the
 * ServerProxy singleton. Any credentials can then be used to build a client pinned to a named
 * region, which is returned directly or wrapped in a TransferUtility bound to an Android Context.
 * getCredentialsProvider returns null on failure, so check its result before passing it to the
 * other two methods.
 */
package com.dalledor.apps.iform.core.util;

import android.content.Context;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.dalledor.apps.iform.core.server.ServerProxy;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlrpc.android.XMLRPCException;

/**
 * Helpers to build Amazon S3 clients and transfer utilities.
 */
public class AmazonS3Util {
    public static final String REGION_US_EAST_1 = "us-east-1";

    /**
     * Get an S3 client for the given region.
     *
     * @return amazon s3 client
     */
    public static AmazonS3Client getAwsS3Client(String region, AWSCredentials credentialsProvider) {
        AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
        // Regions.fromName expects a region name such as REGION_US_EAST_1 and throws
        // IllegalArgumentException for an unknown one, so region must not be null or misspelled.
        s3Client.setRegion(Region.getRegion(Regions.fromName(region)));
        return s3Client;
    }

    /**
     * This will get the 3 different aws key to authenitcate a s3 request
     *
     * @return BasicSessionCredentials object
     */
    public static BasicSessionCredentials getCredentialsProvider() {
        String jsonResponseString;
        String awsAccessKeyId;
        String awsSecretKey, awsSecurityToken;
        ServerProxy iServerProxy = ServerProxy.getInstance();
        JSONObject jsonObject;
        try {
            // The reply must be a JSON object with AccessKeyId, SecretAccessKey and SessionToken
            // string keys; a missing key makes getString throw JSONException.
            jsonResponseString = iServerProxy.getAwsCredentials();
            jsonObject = new JSONObject(jsonResponseString);
            awsAccessKeyId = jsonObject.getString("AccessKeyId");
            awsSecretKey = jsonObject.getString("SecretAccessKey");
            awsSecurityToken = jsonObject.getString("SessionToken"); 

            return new BasicSessionCredentials(awsAccessKeyId, awsSecretKey, awsSecurityToken);
        } catch (XMLRPCException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the server call or the JSON parsing failed; the exception is printed
        // and null is returned instead.
        return null;
    }

    public static TransferUtility getTransferUtility(Context context, String region, AWSCredentials credentialsProvider){
        // A new S3 client is built on each call rather than reused.
        TransferUtility transferUtility =
                TransferUtility.builder()
                        .s3Client(getAwsS3Client(region, credentialsProvider))
                        .context(context)
                        .build();

        return transferUtility;
    }
}

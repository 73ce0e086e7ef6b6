/*
 * Holds the one S3 TransferManager and bucket name that the uploaders share. init builds both from
 * the given keys and the configured endpoint, and getClient and getBucket read them back
 * afterwards, so init has to run first.
 */
package app.core;

import android.content.Context;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerBuilder;

/**
 * The S3 client that recordings are uploaded with (MyApplication's AuthSdk): the AWS keys and the
 * bucket come from EnvironmentConfig, the endpoint from the setting engzo.aws.endpoint.
 */
public class OssClientProvider {

    private static OssClientProvider instance;

    private TransferManager client;
    /**
     * Stays empty until init stores the bucket passed to it.
     */
    private String bucket = "";

    private OssClientProvider() {
    }

    public static synchronized OssClientProvider getInstance() {
        if (instance == null) {
            instance = new OssClientProvider();
        }
        return instance;
    }

    public static void init(Context context, String accessKey, String secretKey, String bucket) {
        String endpoint = EnvironmentConfig.getInstance().getProperty("engzo.aws.endpoint");
        getInstance().bucket = bucket;
        // Requests go to the configured endpoint and are signed for region us-east-1. The bucket
        // goes in the path (endpoint/bucket/key) rather than in the host name, and the key pair
        // stays fixed for the client's life.
        getInstance().client = TransferManagerBuilder.standard()
                .withS3Client(AmazonS3ClientBuilder.standard()
                        .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, "us-east-1"))
                        .withPathStyleAccessEnabled(true)
                        .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(accessKey, secretKey)))
                        .build())
                .build();
    }

    /**
     * Null until init has run.
     */
    public TransferManager getClient() {
        return client;
    }

    public String getBucket() {
        return bucket;
    }
}

/*
 * Uploads a local file to S3 using the session credentials, bucket and region carried by an
 * UploadBucketInfo. upload copies these into fields, then createTransferUtility builds a fresh
 * AmazonS3Client from those fields and starts a public-read transfer whose progress goes to the
 * caller's TransferListener. The client reads the fields, so upload must set them before the
 * client is built.
 */
package app.media;

import android.content.Context;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import model.UploadBucketInfo;

import java.io.File;

public class S3Uploader {
  public static final String ENDPOINT_PROPERTY = "fala.s3.url";
  private AmazonS3Client s3Client;
  private TransferUtility transferUtility;
  private Context context;
  private String bucket = "";
  private String region = "";
  private String accessKey = "";
  private String secretKey = "";
  private String sessionToken = "";

  public S3Uploader(Context context) {
    this.context = context;
  }

  /**
   * Builds the client from whatever credential and region fields hold at the time of the call.
   */
  public AmazonS3Client createS3Client(){
    s3Client = new AmazonS3Client(new BasicSessionCredentials(accessKey, secretKey, sessionToken));
    s3Client.setRegion(Region.getRegion(Regions.fromName(region)));
    // The storage endpoint, read like AppConfig's settings; without it the region's S3 is used.
    String endpoint = System.getProperty(ENDPOINT_PROPERTY);
    if (endpoint != null) {
      s3Client.setEndpoint(endpoint);
      // Path-style access puts the bucket name in the URL path rather than in the host name.
      s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
    }
    return s3Client;
  }

  public TransferUtility createTransferUtility() {
    transferUtility = TransferUtility.builder().context(context)
        .s3Client(createS3Client())
        .build();
    return transferUtility;
  }

  public void upload(UploadBucketInfo uploadBucketInfo, String path, TransferListener listener){
    // Returns without calling the listener when there is no path or no object key.
    if(path == null || uploadBucketInfo.getKeys() == null || uploadBucketInfo.getKeys().size() == 0) {
      return;
    }

    // When the info carries no credentials, the fields keep the values from the previous upload.
    if (uploadBucketInfo.getCredentials() != null) {
      accessKey = uploadBucketInfo.getCredentials().getKey();
      secretKey = uploadBucketInfo.getCredentials().getSecret();
      sessionToken = uploadBucketInfo.getCredentials().getToken();
    }
    bucket = uploadBucketInfo.getBucketName();
    region = uploadBucketInfo.getBucketRegion();

    // Every upload builds a new client and TransferUtility from the fields just set. Exceptions
    // are logged and passed to the listener.
    try {
      File selectedFile = new File(path);
      TransferObserver uploadObserver =
              createTransferUtility().upload(bucket, uploadBucketInfo.getKeys().get(0), selectedFile, CannedAccessControlList.PublicRead);
      uploadObserver.setTransferListener(listener);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
      if (listener != null) {
        // -1 stands in for the transfer id because no transfer was started.
        listener.onError(-1, e);
      }
    }
    
  }
}

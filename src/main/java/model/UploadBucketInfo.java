/*
 * Holds an upload bucket description read from JSON. Gson binds each field to the JSON name in its
 * @SerializedName, and the getters and setters only read and write those fields. Credentials
 * arrive as a nested object mapped onto the inner UploadCredentials class.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadBucketInfo {

    @SerializedName("bucket_region")
    private String bucketRegion;

    @SerializedName("bucket_name")
    private String bucketName;

    @SerializedName("url_prefix")
    private String urlPrefix;

    @SerializedName("credentials")
    private UploadCredentials credentials;

    /**
     * The JSON name "key" is bound to a list here but to a single string inside UploadCredentials.
     * The two never clash because they belong to different objects.
     */
    @SerializedName("key")
    private List<String> keys;

    public String getBucketRegion() {
        return bucketRegion;
    }

    public void setBucketRegion(String bucketRegion) {
        this.bucketRegion = bucketRegion;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public UploadCredentials getCredentials() {
        return credentials;
    }

    public void setCredentials(UploadCredentials credentials) {
        this.credentials = credentials;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    /**
     * Being a non-static inner class, creating it in code needs an enclosing instance, as in
     * outer.new UploadCredentials().
     */
    public class UploadCredentials {
        @SerializedName("key")
        private String key;

        @SerializedName("secret")
        private String secret;

        @SerializedName("token")
        private String token;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getSecret() {
            return secret;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}

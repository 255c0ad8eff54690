package academy.secretentourage.model;

/**
 * Upload credentials: the server's aws_key, secret_key and bucket. Filled field by field from the
 * v1/aws answer.
 */
public class AWS {

    private String accessKey;
    private String secretKey;
    private String bucket;

    public String getAccessKey() {
        return accessKey;
    }
    public String getSecretKey() {
        return secretKey;
    }
    public String getBucket() {
        return bucket;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

}

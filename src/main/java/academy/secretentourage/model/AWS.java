package academy.secretentourage.model;

/**
 * Upload credentials: k is the server's aws_key, s its secret_key. Filled field by field from the
 * v1/aws answer.
 */
public class AWS {

    private String k;
    private String s;
    private String bucket;

    public String getK() {
        return k;
    }
    public String getS() {
        return s;
    }
    public String getBucket() {
        return bucket;
    }

    public void setK(String k) {
        this.k = k;
    }
    public void setS(String s) {
        this.s = s;
    }
    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

}

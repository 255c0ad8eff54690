/*
 * Read-only step record with a sequence number, header, detail, web_asset_id and vid_asset_id,
 * exposed through getters only.
 */
package academy.secretentourage.model;

import java.io.Serializable;

public class StartStepItem implements Serializable{

    private static final long serialVersionUID = 1234567890L;

    private int sequence;
    private String header;
    private String detail;
    private int web_asset_id;
    private int vid_asset_id;

    public int getSequence() {
        return sequence;
    }
    public String getHeader() {
        return header;
    }
    public String getDetail() {
        return detail;
    }
    public int getWebAssetID() {
        return web_asset_id;
    }
    public int getVidAssetID() {
        return vid_asset_id;
    }

}

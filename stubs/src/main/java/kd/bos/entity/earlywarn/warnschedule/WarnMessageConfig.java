// Stand-in for the platform's class kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig: the message templates of a
// warning schedule (one per row, or one merged message).
package kd.bos.entity.earlywarn.warnschedule;

public class WarnMessageConfig {
    private String singleContent;
    private String mergeContent;
    private boolean mergeSendMessage;

    public WarnMessageConfig() {
    }

    public WarnMessageConfig(String singleContent, String mergeContent, boolean mergeSendMessage) {
        this.singleContent = singleContent;
        this.mergeContent = mergeContent;
        this.mergeSendMessage = mergeSendMessage;
    }

    public String getSingleContent() {
        return singleContent;
    }

    public void setSingleContent(String singleContent) {
        this.singleContent = singleContent;
    }

    public String getMergeContent() {
        return mergeContent;
    }

    public void setMergeContent(String mergeContent) {
        this.mergeContent = mergeContent;
    }

    public boolean isMergeSendMessage() {
        return mergeSendMessage;
    }

    public void setMergeSendMessage(boolean mergeSendMessage) {
        this.mergeSendMessage = mergeSendMessage;
    }
}

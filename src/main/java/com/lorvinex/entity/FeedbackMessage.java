package com.lorvinex.entity;

/**
 * One message of the customer-service chat. fromuid 10000 is the service side; time is in
 * seconds.
 */
public class FeedbackMessage {

    int id;
    long fromuid;
    int time;
    DetailMessage msg;

    public int getId() {
        return id;
    }

    public long getFromuid() {
        return fromuid;
    }

    public void setFromuid(long fromuid) {
        this.fromuid = fromuid;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public DetailMessage getMsg() {
        return msg;
    }

    public void setMsg(DetailMessage msg) {
        this.msg = msg;
    }

    /**
     * The body of a message: type 1 text, 2 image (content is then its URL).
     */
    public static class DetailMessage {

        int type;
        String content;

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public DetailMessage(int type, String content) {
            this.type = type;
            this.content = content;
        }
    }
}

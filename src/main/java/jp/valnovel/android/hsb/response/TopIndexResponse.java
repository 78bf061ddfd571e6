package jp.valnovel.android.hsb.response;

/**
 * Holds one int per section named by its field, on top of the common Response fields; an unset
 * field reads 0, so 0 cannot be told apart from missing.
 */
public class TopIndexResponse extends Response {
    private int mphoto;
    private int store;
    private int blog;
    private int video;
    private int news;
    private int schedule;
    private int music;
    private int radio;

    public int getMphoto() {
        return mphoto;
    }

    public void setMphoto(int mphoto1) {
        this.mphoto = mphoto1;
    }

    public int getStore() {
        return store;
    }

    public void setStore(int store1) {
        this.store = store1;
    }

    public int getBlog() {
        return blog;
    }

    public void setBlog(int blog1) {
        this.blog = blog1;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video1) {
        this.video = video1;
    }

    public int getNews() {
        return news;
    }

    public void setNews(int news1) {
        this.news = news1;
    }

    public int getSchedule() {
        return schedule;
    }

    public void setSchedule(int schedule1) {
        this.schedule = schedule1;
    }

    public int getMusic() {
        return music;
    }

    public void setMusic(int music1) {
        this.music = music1;
    }

    public int getRadio() {
        return radio;
    }

    public void setRadio(int radio1) {
        this.radio = radio1;
    }
}

/*
 * Extends the common Response with eight int values, one for each of mphoto, store, blog, video,
 * news, schedule, music and radio. Each value is read and written only through its own matching
 * getter and setter pair.
 */
package jp.valnovel.android.hsb.response;

public class TopIndexResponse extends Response {
    /**
     * Each value is a primitive int, so a section the reply never sets reads as 0 rather than
     * null. Callers cannot tell an absent value from a real zero.
     */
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

    public void setMphoto(int mphoto) {
        this.mphoto = mphoto;
    }

    public int getStore() {
        return store;
    }

    public void setStore(int store) {
        this.store = store;
    }

    public int getBlog() {
        return blog;
    }

    public void setBlog(int blog) {
        this.blog = blog;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public int getNews() {
        return news;
    }

    public void setNews(int news) {
        this.news = news;
    }

    public int getSchedule() {
        return schedule;
    }

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public int getMusic() {
        return music;
    }

    public void setMusic(int music) {
        this.music = music;
    }

    public int getRadio() {
        return radio;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }
}

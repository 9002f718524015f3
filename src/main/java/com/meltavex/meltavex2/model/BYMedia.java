package com.meltavex.meltavex2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A media file (image, video, audio or font) of a filecard or lesson; the binary is stored
 * encrypted on disk under its filename.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BYMedia extends BYContentObject {

    private Long mediaId;
    private Long cloudId;
    private long filecardId;
    private Long filecardCloudId;
    private long lessonId;
    private String filename;
    private String type;
    private String originalName;
    private Long lobbyId;

    public Long getMediaId() {
        return mediaId;
    }

    public void setMediaId(Long mediaId) {
        this.mediaId = mediaId;
    }

    public Long getCloudId() {
        return cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

    public long getFilecardId() {
        return filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public Long getFilecardCloudId() {
        return filecardCloudId;
    }

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public Long getLobbyId() {
        return lobbyId;
    }

    public void setLobbyId(Long lobbyId) {
        this.lobbyId = lobbyId;
    }

    // Compares what the server sends, so a stored game media list can be matched with a received one.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BYMedia)) {
            return false;
        }
        BYMedia other = (BYMedia) o;
        return eq(cloudId, other.cloudId) && eq(filename, other.filename)
                && eq(type, other.type) && eq(originalName, other.originalName)
                && getLastModified() == other.getLastModified();
    }

    @Override
    public int hashCode() {
        return filename != null ? filename.hashCode() : 0;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}

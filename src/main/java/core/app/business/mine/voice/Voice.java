package core.app.business.mine.voice;

/**
 * One saved voice (a file in the favourites folder) and whether it is playing.
 */
public class Voice {
    private final String fileName;
    private boolean playing;

    public Voice(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}

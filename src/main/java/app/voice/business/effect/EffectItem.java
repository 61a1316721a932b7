package app.voice.business.effect;

/**
 * One voice effect or background sound of a grid: its name, icon, pitch and tempo (0..100, 50
 * unchanged), the background file it plays, and the clip it was last applied to.
 */
public class EffectItem {

    protected int id;
    protected String name;
    protected int icon;
    protected String description = "";
    protected boolean vipLocked;
    protected boolean selected;
    protected boolean professional;
    protected int tempo;
    protected int pitch;
    protected String backgroundPath;
    protected String type = "";
    protected String recordPath;
    protected String outputName;
    protected String processedPath;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    /** The grid the item belongs to ("male", "female", "background"). */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** Only VIP users may use it. */
    public boolean isVipLocked() {
        return vipLocked;
    }

    /** Processed on the server. */
    public boolean isProfessional() {
        return professional;
    }

    public int getTempo() {
        return tempo;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    /** The clip bound by setRecordPath. */
    public String getFileName() {
        return recordPath;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public String getProcessedPath() {
        return processedPath;
    }

    public void setProcessedPath(String processedPath) {
        this.processedPath = processedPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Selected while some owner holds it; null clears it. */
    public void setSelectedBy(Object owner) {
        selected = owner != null;
    }
}

package wang.buxiang.process.data.model;

/**
 * A process of the view version (Gson model); steps is a JSON list of {"step", "icon"} maps and
 * id is -1 while the process is not on the server.
 */
public class Process {
    /**
     * Field names are the JSON keys Gson maps, so renaming one breaks parsing.
     */
    String title;
    String steps;
    long id = -1;
    boolean share;
    boolean once;

    public String getTitle() {
        return title;
    }

    public String getSteps() {
        return steps;
    }

    public long getId() {
        return id;
    }

    public boolean isShare() {
        return share;
    }

    public boolean isOnce() {
        return once;
    }
}
